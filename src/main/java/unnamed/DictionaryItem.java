package unnamed;

/** One dictionary of DictionaryActivity: its name and whether its word file is on the device. */
public class DictionaryItem {

    public String name;
    public boolean available;
    public boolean isDownloaded;

    public DictionaryItem(String name, boolean available) {
        this.name = name;
        this.available = available;
        // A dictionary whose word file is on the device starts out counted as downloaded.
        this.isDownloaded = available;
    }
}
