package unnamed;

/**
 * One sticker set: in the download list (status 2 downloadable, 1 downloaded) and in the
 * keyboard's sticker panels, which read the same number as type.
 */
public class StickerItem {

    public String name;
    /**
     * While this is true, the list row shows a spinner instead of the download icon.
     */
    public boolean downloaded;
    public boolean downloading;
    public int status;
    public int type;
    /** Size and date as the content server lists them, e.g. "120 KB" and "2024-05-01". */
    public String size;
    public String date;

    public StickerItem(String name, boolean downloaded, int type, String size, String date) {
        this.name = name;
        this.downloaded = downloaded;
        // status and type both start from the same argument. Changing one later does not change
        // the other.
        this.status = type;
        this.type = type;
        this.size = size;
        this.date = date;
    }
}
