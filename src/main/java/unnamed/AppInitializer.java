package unnamed;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;

import fancy.keyboard.app.animekeyboard.MainActivity;
import fancy.keyboard.app.animekeyboard.MyReceiver;
import fancy.keyboard.app.animekeyboard.SimpleIME;

/**
 * Start-up work of the app process that nothing else does on a first launch: the saved settings,
 * the shared image loader (otherwise set up only by the boot broadcast) and whether this keyboard
 * is the default input method, which SplashScreenActivity reads to pick the next screen.
 */
public class AppInitializer {

    public static void init(Application application) {
        AppSettings.loadSettings(application);
        MyReceiver.initImageLoader(application);
        // MainActivity's own check: the default input method's component is SimpleIME; a missing
        // setting is not this keyboard.
        String defaultId = Settings.Secure.getString(application.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        MainActivity.keyboardDefault = defaultId != null && new ComponentName(application,
                SimpleIME.class).equals(ComponentName.unflattenFromString(defaultId));
    }
}
