/*
 * Holds app-wide static state: fetched app names, an ad helper, retry and status flags, shared
 * preferences and the package id.
 */
package unnamed;

public class AppConfig {

    public static String[] appNames = null;
    public static AdHelper adHelper;

    public static int retryCount = 0;
    public static boolean isReady = false;
    public static boolean isEnabled = false;

    public static Preferences preferences = Preferences.getInstance();

    public static String packageId = "com.example.photokeyboard";
}
