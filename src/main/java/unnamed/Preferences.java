package unnamed;

/**
 * The one shared preferences holder of the app's configuration (AppConfig.preferences).
 */
public class Preferences {

    private static Preferences instance;

    private Preferences() {
    }

    /**
     * Synchronized, so two threads calling this for the first time cannot create two instances.
     */
    public static synchronized Preferences getInstance() {
        if (instance == null)
            instance = new Preferences();
        return instance;
    }
}
