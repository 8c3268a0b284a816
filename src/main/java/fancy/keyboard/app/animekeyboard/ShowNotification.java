/*
 * Runs as a background service that checks two seconds after creation, and then every 604800000 ms
 * (seven days), whether this app's keyboard is both enabled and the default input method, and
 * posts a reminder notification only when it is. After a post it vibrates, re-arms an AlarmManager
 * alarm that starts this same service again, saves the next trigger time to shared preferences,
 * reloads AppSettings, then stops itself and cancels its timer. If the keyboard checks fail,
 * nothing is posted and the timer stays scheduled.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.NotificationSupport;

public class ShowNotification extends Service {
    /**
     * Created in onCreate and cancelled in showNotification after a post; cancelling it is what
     * stops timerTask from firing again.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));
        this.timer = new Timer();
        // Waits 2000 ms, then repeats every 604800000 ms; run executes on the Timer's own
        // background thread, not the main thread.
        this.timer.schedule(this.timerTask, 2000, 604800000);
    }

    /**
     * Initialized as a field, so it already exists when onCreate schedules it.
     */
    TimerTask timerTask = new TimerTask() {
        public void run() {
            showNotification();
            Log.e("Log", "Running");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void showNotification() {
        // Both checks must pass; otherwise the call does nothing and the timer tries again on its
        // next period.
        if (isInputMethodEnabled() && isDefaultInputMethod()) {
            Intent intent = new Intent(this, ChoosePhotoActivity.class);
            intent.putExtra("NotificationFlg", true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationSupport.Builder builder = new NotificationSupport.Builder(this);
            builder.setAutoCancel(true);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for this
            // activity and refreshes its extras.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(getResources().getString(R.string.photosetNotificationText));
            builder.setPriority(Notification.PRIORITY_LOW);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker(getResources().getString(R.string.app_name));
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            // Posting under the fixed AppSettings.notificationId replaces any earlier notification
            // with that id instead of adding another.
            notificationManager.notify(AppSettings.notificationId, notification);
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);
            intent = new Intent(getApplicationContext(), ShowNotification.class);
            // Uses the same service intent and request code 0 as StartBootActivity's alarm, so
            // FLAG_CANCEL_CURRENT and the cancel below replace that alarm rather than adding a
            // second one.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            SharedPreferences sharedPreferences = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            AppSettings.nextAlarmTime = System.currentTimeMillis() + AppSettings.alarmInterval;
            // The first trigger is alarmInterval from now, but the repeat period is one day,
            // unlike the five-minute branch at boot, which repeats every alarmInterval.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, AppSettings.nextAlarmTime, AlarmManager.INTERVAL_DAY, pendingIntent);
            editor.putLong("tomorrowMili", System.currentTimeMillis() + AppSettings.alarmInterval);
            editor.putBoolean("fiveMinNoti", true);

            if (AppSettings.useParallelExecutor) {
                editor.apply();
            }
            editor.commit();
            // Reloads the static settings after the editor is saved, so they reflect the values
            // just written.
            AppSettings.loadSettings(getApplicationContext());
            // Stopping the service and cancelling the timer together mean no further posts happen
            // until the alarm starts the service again.
            stopService(new Intent(getApplicationContext(), ShowNotification.class));
            this.timer.cancel();
            Log.i("ShowNotification", "Notification created");
        }
    }

    private boolean isInputMethodEnabled() {
        // Searches the string form of the enabled input-method list for this package name, so any
        // enabled entry whose text contains the name counts as enabled.
        return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList()
                .toString()
                .contains(getApplicationContext().getPackageName());
    }

    private boolean isDefaultInputMethod() {
        // The setting holds the default input method as a flattened component name.
        final String defaultInputMethodId = android.provider.Settings.Secure
                .getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        // A string without a slash unflattens to null, and the comparison below then returns
        // false.
        final ComponentName defaultInputMethodComponentName = ComponentName.unflattenFromString(defaultInputMethodId);
        final ComponentName requiredInputMethodComponentName = new ComponentName(getApplicationContext(), SimpleIME.class);
        // True only when the default is exactly this package's SimpleIME component.
        return requiredInputMethodComponentName.equals(defaultInputMethodComponentName);
    }
}
