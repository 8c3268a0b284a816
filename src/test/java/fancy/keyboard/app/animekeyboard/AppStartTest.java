package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start command (README: mvn -q test -Dtest=AppStartTest). Robolectric creates mApp;
 * the launcher's SplashScreenActivity is started, its 3 s pass, the screen it opens is followed
 * (MainActivity, the setup screen, on a fresh install) and each screen is drawn to
 * target/screens/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsSplashThenSetupScreen() {
        // The state is set before the activity is built, since setup() takes it through onCreate
        // and onResume.
        freshInstall();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Screens.draw(splash, "start-1-splash");
        // Advances the main looper's clock by the splash's 3 s so its delayed start runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity setup = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true).get();
        Screens.draw(setup, "start-2-setup");
        assertEquals(View.VISIBLE, setup.enableButton.getVisibility());
        // The latest dialog is taken as the usage-access prompt, since freshInstall leaves that
        // access at MODE_DEFAULT.
        Dialog usageAccess = ShadowDialog.getLatestDialog();
        assertTrue(usageAccess.isShowing());
        Screens.draw(usageAccess.getWindow().getDecorView(), "start-3-usage-access", 720, 1280);
    }

    /** A fresh install: the keyboard is neither enabled nor the default, usage access not granted. */
    static void freshInstall() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.keyboardState(false, false);
        // MODE_DEFAULT, not MODE_ALLOWED, counts as not granted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
    }
}
