package unnamed;

import android.app.Application;

import fancy.keyboard.app.animekeyboard.MyReceiver;

/**
 * Start-up work of the app process that nothing else does on a first launch: the saved settings
 * and the shared image loader (otherwise set up only by the boot broadcast).
 */
public class AppInitializer {

    public static void init(Application application) {
        AppSettings.loadSettings(application);
        MyReceiver.initImageLoader(application);
    }
}
