/*
 * Drives the keyboard's setup, splash and push-link handling under Robolectric, and checks where
 * each hands control next. Each test sets what the system reports about input methods through
 * Screens.keyboardState, builds MainActivity or SplashScreenActivity, and reads the next started
 * intent from the activity's or the application's shadow. The push test delivers one LinkEvent
 * twice, before and after its pack is installed, and counts the posted notifications. The polling
 * test runs on real time: it sleeps and polls with waitForStartedActivity rather than idling a
 * looper, so it takes a few seconds.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.LinkEvent;
import unnamed.LinkHandlerBuilder;

/** The setup flow (mApp, SplashScreenActivity, MainActivity, StatusTask) and the push link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupFlowTest {

    /**
     * The application every test reads system services, shadows and preferences from.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Enable in the system settings, come back by StatusTask, switch, finish to the home screen. */
    @Test
    public void setupWalksEnableSwitchFinish() throws Exception {
        AppStartTest.freshInstall();
        // Window focus is sent again after each change of keyboard state below, and only then is
        // button visibility checked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        MainActivity setup = controller.get();
        setup.enableButton.performClick();
        // Only the action is checked; the enable button must send the user to the system's
        // input-method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());

        // StatusTask polls every 500 ms: nothing while the keyboard is off, MainActivity back once it is on.
        ShadowApplication system = shadowOf(app);
        // 1200 ms spans more than two 500 ms polls; with the keyboard still disabled, none of them
        // may start an activity.
        Thread.sleep(1200);
        assertNull(system.getNextStartedActivity());
        // Enabled but not yet the default, so another keyboard stays the default.
        Screens.keyboardState(true, false);
        // The restart comes from the polling task on its own schedule, so the test waits in real
        // time, for up to 3 s, instead of idling a looper.
        Intent back = waitForStartedActivity(system, 3000);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // REORDER_TO_FRONT brings the existing MainActivity forward rather than stacking a new
        // one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        Thread.sleep(1200);
        // Another two poll periods with nothing started shows that the poll stopped after its one
        // restart.
        assertNull("StatusTask stops once the keyboard is enabled", system.getNextStartedActivity());

        // With focus back and the keyboard enabled, the enable button is hidden and the switch
        // button is shown.
        controller.windowFocusChanged(true);
        Screens.draw(setup, "setup-2-switch");
        assertEquals(View.GONE, setup.enableButton.getVisibility());
        assertEquals(View.VISIBLE, setup.switchButton.getVisibility());
        setup.switchButton.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Now also the default, which moves the screen on to its finish step.
        Screens.keyboardState(true, true);
        controller.windowFocusChanged(true);
        Screens.draw(setup, "setup-3-finish");
        assertEquals(View.GONE, setup.switchButton.getVisibility());
        assertEquals(View.VISIBLE, setup.finishButton.getVisibility());
        assertEquals("Select Anime Keyboard \n Language & Input Settings", setup.popupText.getText().toString());
        setup.finishButton.performClick();
        // Finish goes to StartActivity and closes the setup screen.
        assertEquals(StartActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    /** The push service hands mApp a store link: its notification goes once the linked pack is installed. */
    @Test
    public void pushLinkCancelsNotificationOnceThePackIsInstalled() {
        String pack = "fancy.keyboard.theme.cherry";
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 7, the id the LinkEvent carries; the count at the end drops to zero only
        // once that notification is gone.
        nm.notify(7, new Notification.Builder(app, "push").setSmallIcon(R.mipmap.ic_launcher).build());
        // The id parameter of the store link names the pack the handler looks for.
        LinkEvent event = new LinkEvent(Uri.parse("https://play.google.com/store/apps/details?id=" + pack), 7);

        // The event is accepted, but with the pack not installed its notification stays.
        assertTrue(LinkHandlerBuilder.deliver(event));
        assertEquals("not installed: kept", 1, shadowOf(nm).size());

        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        // Registering the package with the package-manager shadow makes it appear installed to
        // later lookups.
        shadowOf(app.getPackageManager()).installPackage(info);
        LinkHandlerBuilder.deliver(event);
        assertEquals(0, shadowOf(nm).size());
    }

    /** Where the splash goes: StartActivity when the keyboard is the default at start-up; Back stays put. */
    @Test
    public void splashRoutesOnTheDefaultKeyboardAndBackCancels() {
        Screens.keyboardState(true, true);
        // Only this second onCreate, run after the state is set, lets start-up see the keyboard as
        // the default.
        app.onCreate(); // the process starts with the keyboard already the default
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Three seconds of main-looper time run the splash's delayed routing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Back is pressed 1 s in; after 3 more seconds nothing has started, so the pending route
        // was dropped and the splash is finishing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /** Setup already done: MainActivity forwards to StartActivity and closes. */
    @Test
    public void setupScreenForwardsWhenEnabledAndDefault() {
        // Enabled and default from the start, so the forward happens within setup() itself.
        Screens.keyboardState(true, true);
        MainActivity setup = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StartActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    /** The usage-access dialog shows only while that access is not granted; Permissions opens its settings. */
    @Test
    public void usageAccessDialogOnlyWhenNotGranted() {
        // Disabled keyboard, yet no dialog: usage access counts as granted here.
        Screens.keyboardState(false, false); // Robolectric grants app ops by default
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After freshInstall the dialog does appear, so that state leaves usage access not
        // granted.
        AppStartTest.freshInstall();
        MainActivity setup = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so that anything the click posts has run before the intent and the dialog are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    /**
     * Polls the application's started activities every 50 ms until one arrives or millis pass, and
     * returns null if none came in time.
     */
    static Intent waitForStartedActivity(ShadowApplication system, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        // Each call takes one intent off the queue; the clock is read only when none came.
        while ((intent = system.getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        return intent;
    }
}
