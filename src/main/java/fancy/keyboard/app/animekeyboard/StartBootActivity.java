/*
 * Runs a one-shot startup sequence with no layout and finishes at once. It loads settings and,
 * when saved, the full selection, re-arms the alarm that starts ShowNotification, gathers words
 * into the shared AppSettings.wordList, and starts background loaders for the cached and user
 * dictionary files of the selected language. The static instance points at the most recently
 * created activity. Any exception in the word and dictionary steps is swallowed, so the activity
 * still finishes.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.CacheLoader;
import unnamed.UserDictionaryLoader;

public class StartBootActivity extends Activity {

    public static StartBootActivity instance;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.appReady=false;
        instance = this;

        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        // Settings must be loaded first, because the selection check and the alarm scheduling both
        // read AppSettings values.
        AppSettings.loadSettings(StartBootActivity.this);

        final SharedPreferences prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        // isSelectedAll defaults to false, so when nothing is saved the selection is not loaded.
        if (prefs.getBoolean("isSelectedAll", false)){
            AppSettings.selectAll = true;
            AppSettings.loadSelection(StartBootActivity.this);
        }
        // Runs outside the try below, so a failure in word or dictionary loading cannot keep the
        // alarm from being set.
        scheduleNotifications();
        try {
            loadWordSuggestions();
            try {
                // The file stem is the text before the first '(' if the name has one, otherwise
                // before the first '.'; for example, English(US).dic and English.dic both give
                // English. A name with neither character makes substring throw, which the outer
                // catch drops, and then no loader starts.
                String dictionaryName = AppSettings.selectedLanguages
                        .get(AppSettings.selectedLanguage);
                String fileName = "";
                if (dictionaryName.contains("(")) {
                    fileName = dictionaryName.substring(0,
                            dictionaryName.indexOf("(", 0));
                } else {
                    fileName = dictionaryName.substring(0,
                            dictionaryName.indexOf(".", 0));
                }
                // The cache file is dataDir plus /dictionaries/ plus the stem and .txt, while the
                // user file below joins userDictDir directly to the stem, so userDictDir must end
                // with a path separator.
                File cacheDictionary = new File(AppSettings.dataDir
                        + "/dictionaries/" + fileName + ".txt");
                Log.d("main", "file exist? " + cacheDictionary.exists()
                        + "  FilePAth: " + cacheDictionary.getAbsolutePath());
                if (cacheDictionary.exists()) {
                    // With useParallelExecutor set, the loader runs on the shared thread pool
                    // beside the user-dictionary loader; otherwise plain execute is used.
                    if (AppSettings.useParallelExecutor) {
                        new CacheLoader(getApplicationContext())
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        cacheDictionary);
                    } else {
                        new CacheLoader(getApplicationContext())
                                .execute(cacheDictionary);
                    }
                }
                File userDictCheck = new File(AppSettings.userDictDir + fileName
                        + ".txt");
                if (userDictCheck.exists()) {
                    if (AppSettings.useParallelExecutor) {
                        new UserDictionaryLoader(getApplicationContext())
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        userDictCheck);
                    } else {
                        new UserDictionaryLoader(getApplicationContext())
                                .execute(userDictCheck);
                    }
                }
            } catch (NumberFormatException e) {
                Log.d("main", "Numberformat exception");
            }
        } catch (Exception ignored) {
        }
        // Finishes whether or not loading succeeded; the loaders hold the application context, not
        // this activity.
        finish();
    }

    /**
     * Appends words from contact display names and then from the user dictionary, each in its own
     * try, so a failure reading contacts does not skip the dictionary.
     */
    public void loadWordSuggestions() {
        try {
            Cursor cursor = getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // A name containing spaces is split on single spaces and each part is added, so New
            // York adds New and York.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (name.contains(" ")) {
                        String[] names = name.split(" ");
                        for (int i = 0; i < names.length; i++) {
                            // The contains check scans the whole list for each word and keeps it
                            // free of duplicates.
                            if (!AppSettings.wordList.contains(names[i]))
                                AppSettings.wordList.add(names[i]);
                        }
                    } else {
                        if (!AppSettings.wordList.contains(name))
                            AppSettings.wordList.add(name);
                    }
                }
            }
            cursor.close();
        } catch (Exception ignored) {
        }

        try {
            Cursor wordsCursor = getContentResolver().query(UserDictionary.Words.CONTENT_URI, null,
                    null, null, null);
            // Unlike the contacts read there is no count check; an empty cursor simply ends the
            // loop.
            while (wordsCursor.moveToNext()) {
                String name = wordsCursor
                        .getString(wordsCursor
                                .getColumnIndex(UserDictionary.Words.WORD));
                if (name.contains(" ")) {
                    String[] names = name.split(" ");
                    for (int i = 0; i < names.length; i++) {
                        if (!AppSettings.wordList.contains(names[i]))
                            AppSettings.wordList.add(names[i]);
                    }
                } else {
                    if (!AppSettings.wordList.contains(name))
                        AppSettings.wordList.add(name);
                }
            }
            wordsCursor.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition, so this invisible step shows no
        // enter or exit effect.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also suppresses the transition on resume.
        overridePendingTransition(0, 0);
    }

    /**
     * Re-arms the ShowNotification alarm only when fiveMinEnabled or sevenDayEnabled is set; both
     * branches clear notificationPending.
     */
    private void scheduleNotifications() {
        Log.v("SetAlaram", "Set notification");
        // fiveMinMode sets the alarm ShowNotification set after its last post: from nextAlarmTime,
        // every alarmInterval. Otherwise it sets a daily alarm at the configured hour and minute.
        if (AppSettings.fiveMinEnabled || AppSettings.sevenDayEnabled) {
            if (AppSettings.fiveMinMode) {
                AppSettings.notificationPending = false;
                Log.v("FiveMin", "Set notification");
                Intent alarmIntent = new Intent(getApplicationContext(),
                        ShowNotification.class);
                // Same service intent and request code 0 as ShowNotification uses, so
                // FLAG_CANCEL_CURRENT and cancel replace any existing alarm for that service.
                PendingIntent pendingIntent = PendingIntent.getService(
                        getApplicationContext(), 0, alarmIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                // If nextAlarmTime is already in the past, AlarmManager fires at once and then
                // repeats every alarmInterval.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, AppSettings.nextAlarmTime,
                        AppSettings.alarmInterval, pendingIntent);
            } else {
                Log.v("SevenDay", "Set notification");
                AppSettings.notificationPending = false;
                Intent iAlert = new Intent(getApplicationContext(),
                        ShowNotification.class);
                PendingIntent piAlert = PendingIntent.getService(
                        getApplicationContext(), 0, iAlert,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                manager.cancel(piAlert);
                Calendar calendar = Calendar.getInstance();
                // The day comes from baseTime plus timeOffset. The hour, minute and second are then
                // set; milliseconds are kept.
                calendar.setTimeInMillis(AppSettings.baseTime + AppSettings.alarmOffsetMillis);
                // Example: with alarmHour 9, alarmMinute 30 and alarmSecond 0, a base moment at
                // noon gives 09:30:00 that same day, which has already passed, so AlarmManager
                // fires promptly and then repeats daily.
                calendar.set(Calendar.HOUR_OF_DAY, AppSettings.alarmHour);
                calendar.set(Calendar.MINUTE, AppSettings.alarmMinute);
                calendar.set(Calendar.SECOND, AppSettings.alarmSecond);
                manager.setRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, piAlert);

            }
        }

    }

}
