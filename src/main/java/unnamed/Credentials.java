package unnamed;

/**
 * What the app sends to the content server besides the package (AppConfig.packageId): the
 * account of its SOAP call and the server folders of its downloads.
 */
public class Credentials {

    /**
     * The account of the SOAP call; the user name and the password are the same value.
     */
    public static String userId = "animekeyboard";
    public static String password = "animekeyboard";
    /** Folder of the online fonts: /admin/apps/<package>/FontData/<file>. */
    public static String fontFolder = "FontData";
    /** Folder of the online GIFs: /admin/apps/<package>/GifData/<name>/<name>.gif and .mp4. */
    public static String gifFolder = "GifData";
}
