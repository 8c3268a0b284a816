/*
 * Drives the reminder feature end to end under Robolectric. boot() sends the boot broadcast,
 * reminder() finds the single alarm aimed at ShowNotification, and fire() runs that service as the
 * alarm would. The tests check the alarm times derived from the saved preferences and that the
 * notification opens the photo screen. They also check that leaving that screen reschedules, that
 * nothing posts when the keyboard isn't default, and that crop schedules an alarm that clear
 * cancels. Shared state lives in preferences and static fields, which are reset around each test.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppSettings;
import unnamed.NotificationSupport;

/** Boot, the reminder alarm, the notification and the photo screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BootReminderTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, 0);
    AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
    NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        // Preferences persist across tests in one process, so they are cleared and reloaded first;
        // alarmMinute is set afterwards so the load cannot overwrite the 30 that at830pm assumes.
        prefs.edit().clear().commit();
        AppSettings.loadSettings(app);
        AppSettings.alarmMinute = 30;
        Screens.keyboardState(true, true);
    }

    @After
    public void tearDown() {
        // Static fields outlive each test instance, so they are reset here for the next test.
        StartBootActivity.instance = null;
        AppSettings.alarmMinute = 0;
        StartActivity.tempPhotoFile = null;
    }

    /** Sends the boot broadcast and runs the screen the receiver starts. */
    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver's work runs on the main looper, and idling it lets the started activity be
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartBootActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("boot", false));
        assertTrue(Robolectric.buildActivity(StartBootActivity.class, start).setup().get().isFinishing());
    }

    /** The one reminder alarm, which starts ShowNotification. */
    ScheduledAlarm reminder() {
        ScheduledAlarm found = null;
        // Alarms without a PendingIntent are skipped, and a second match fails the test, so
        // duplicate scheduling is caught here.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            if (a.operation != null && ShowNotification.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                assertNull("one reminder alarm", found);
                found = a;
            }
        return found;
    }

    /** The alarm fires: the system starts the service it names. */
    ShowNotification fire(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // startCommand(0, 1) delivers the alarm's intent as the first start, with start id 1.
        return Robolectric.buildService(ShowNotification.class, intent).create().startCommand(0, 1).get();
    }

    /** The day of base plus the offset, at the configured reminder time (20:30:00 here). */
    static long at830pm(long base) {
        Calendar c = Calendar.getInstance();
        // The day is shifted before the time of day is replaced, so base at 09:00 or 23:00 on the
        // 1st both give 20:30 on the 2nd; milliseconds keep base's value.
        c.setTimeInMillis(base + DAY);
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void bootReminderNotificationOpensThePhotoScreen() throws Exception {
        prefs.edit().putBoolean("isSelectedAll", true).commit();
        long before = System.currentTimeMillis();
        boot();
        assertEquals("select all goes on rotating themes", 2, shadowOf(alarms).getScheduledAlarms().size());
        fire(reminder());
        // the service's timer posts the notification after two seconds
        for (int i = 0; i < 50 && shadowOf(notifications).size() == 0; i++)
            Thread.sleep(100);
        // The wait above polls at most 50 times every 100 ms, about five seconds, because the
        // service's java.util.Timer runs on its own thread, outside the looper.
        Notification n = shadowOf(notifications).getNotification(AppSettings.notificationId);
        assertNotNull(n);
        assertEquals(NotificationSupport.CHANNEL_ID, n.getChannelId());
        assertEquals(app.getString(R.string.photosetNotificationText), shadowOf(n).getContentText());
        // The clock is set to the notification's time before its content view is rendered and
        // drawn.
        SystemClock.setCurrentTimeMillis(n.when);
        View shown = Notification.Builder.recoverBuilder(app, n).createContentView().apply(app, new FrameLayout(app));
        Screens.draw(shown, "reminder_notification", 720, 300);

        ScheduledAlarm next = reminder();
        // The next trigger must lie one day after some moment between the test's start and now.
        assertTrue(next.triggerAtTime >= before + DAY && next.triggerAtTime <= System.currentTimeMillis() + DAY);
        assertEquals(DAY, next.interval);
        assertTrue(prefs.getBoolean("fiveMinNoti", false));
        assertEquals(ShowNotification.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The content intent is followed into the photo screen, and the screen must carry
        // NotificationFlg.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        ChoosePhotoActivity photo = Robolectric.buildActivity(ChoosePhotoActivity.class, open).setup().get();
        assertTrue(open.getBooleanExtra("NotificationFlg", false));
        // Four seconds of looper time run the messages posted up to then, before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        Screens.draw(photo, "reminder_photo_screen");
        long back = System.currentTimeMillis();
        photo.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Going back moves the reminder to 20:30 on the day after the back press, within one
        // second, and clears fiveMinNoti.
        assertEquals(at830pm(back), reminder().triggerAtTime, 1000);
        assertFalse(prefs.getBoolean("fiveMinNoti", true));
    }

    @Test
    public void keyboardNotDefaultPostsNothing() {
        Screens.keyboardState(true, false);
        ShowNotification service = Robolectric.buildService(ShowNotification.class).create().get();
        // The service's own timer is cancelled so its task runs once, directly on this thread.
        ReflectionHelpers.<Timer>getField(service, "timer").cancel();
        service.timerTask.run();
        assertEquals(0, shadowOf(notifications).size());
        assertNull(reminder());
    }

    @Test
    public void bootAlarmTimes() {
        // The last photo is three days back, so the expected trigger, 20:30 the day after it, is
        // already in the past.
        long saved = System.currentTimeMillis() - 3 * DAY;
        prefs.edit().putLong("CurrentMiliSeconds", saved).commit();
        boot();
        assertEquals("daily at 8.30 pm, the day after the last photo", at830pm(saved), reminder().triggerAtTime);
        assertEquals(DAY, reminder().interval);

        long tomorrow = System.currentTimeMillis() + DAY;
        // With fiveMinNoti set, boot uses tomorrowMili as is, although CurrentMiliSeconds is still
        // stored.
        prefs.edit().putBoolean("fiveMinNoti", true).putLong("tomorrowMili", tomorrow).commit();
        boot();
        assertEquals("after a reminder, the time it saved", tomorrow, reminder().triggerAtTime);
        assertEquals(DAY, reminder().interval);
    }

    @Test
    public void cropSchedulesAndClearCancelsTheSameAlarm() throws Exception {
        // AsyncTasks run inline, so the crop's save completes within performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartActivity.tempPhotoFile = new File(app.getCacheDir(), "temp_photo.jpeg");
        try (FileOutputStream out = new FileOutputStream(StartActivity.tempPhotoFile)) {
            // An 800×600 JPEG at tempPhotoFile gives CropActivity a real image to crop and save.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("flg", false)).setup().get();
        long now = System.currentTimeMillis();
        crop.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at830pm(now), reminder().triggerAtTime, 1000);
        // the time a later boot counts from is saved with the crop
        assertEquals(now, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getLong("CurrentMiliSeconds", 0), 1000);

        ChoosePhotoActivity photo = Robolectric.buildActivity(ChoosePhotoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        photo.findViewById(R.id.btnClearBg).performClick();
        // Clearing the background leaves no alarm aimed at ShowNotification.
        assertNull(reminder());
    }
}
