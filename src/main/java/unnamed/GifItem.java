/*
 * Holds one GIF's name, selection flag, source type and download flag; the adapters treat
 * sourceType 1 as a downloaded file.
 */
package unnamed;

public class GifItem {

	public String name = "";
	public boolean selected = false;
	public int sourceType = 0;
	public boolean downloaded = false;

	public GifItem(String name, boolean isDownloaded, int type) {
		this.name = name;
		this.sourceType = type;
		this.downloaded = isDownloaded;
	}

}
