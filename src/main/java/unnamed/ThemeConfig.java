package unnamed;

/** The online theme packs: the server package that holds them and the last fetched folder. */
public class ThemeConfig {

    /** Server package whose folders, one per pack, hold the packs' theme previews. */
    public static String defaultPackName;
    /** Entries of the pack's folder, from RemoteSync.fetchThemeFolders. */
    public static String[] themeFolders;
}
