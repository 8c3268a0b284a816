/*
 * Applies the built-in themes from SubThemeActivity and checks them against the running SimpleIME,
 * the images written to the app's files directory and the saved preferences. openFolder, tap and
 * keyboard repeat a user's steps from StartActivity's grid down to one theme row. assetPixel and
 * filePixel read pixel (2,2) of the bundled assets and the written files, so expectations come
 * from the source images. The select-all tests follow the rotation that MyNewNotifReceiver's alarm
 * drives; alarmTimePasses, which fires every scheduled alarm, is shared with ThemePacksTest.
 * AsyncTasks run inline unless a test swaps in its own executor.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import fancy.keyboard.app.animekeyboard.receivers.MyNewNotifReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AppSettings;

/** Built-in themes from SubThemeActivity, and "select all" rotated by the alarm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

    Context app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs each AsyncTask inline so a tap's work is done once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(AppSettings.PREFS_NAME, 0);
        AppSettings.loadSettings(app);
        // Static flag reset so each rotation starts at the same step.
        AppSettings.skipNextNotif = false;
    }

    /** The home screen's folder at this position, opened as a tap there opens it. */
    SubThemeActivity openFolder(int position) {
        // A fresh home screen each time; the intent its grid tap starts carries the folder choice
        // into SubThemeActivity.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        GridView grid = start.findViewById(R.id.grid_themes);
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(start).getNextStartedActivity();
        SubThemeActivity sub = Robolectric.buildActivity(SubThemeActivity.class, intent).setup().get();
        // Idled so the folder's theme list is filled before rows are tapped.
        ShadowLooper.idleMainLooper();
        return sub;
    }

    void tap(SubThemeActivity sub, int position) {
        ((ListView) sub.findViewById(R.id.gridView1)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    SimpleIME keyboard() {
        SimpleIME ime = Robolectric.buildService(SimpleIME.class).create().get();
        ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        return ime;
    }

    int assetPixel(String folder, int index) throws Exception {
        // index counts the entries in the order AssetManager.list returns them, so
        // assetPixel("2glass", 2) reads the folder's third file.
        try (InputStream in = app.getAssets().open(folder + "/" + app.getAssets().list(folder)[index])) {
            return BitmapFactory.decodeStream(in).getPixel(2, 2);
        }
    }

    int filePixel(String name) {
        return BitmapFactory.decodeFile(new File(app.getFilesDir(), name).getPath()).getPixel(2, 2);
    }

    /** The running keyboard shows this theme: its background, key text colour and theme index. */
    void assertKeyboardShows(SimpleIME ime, String folder, int index, int themeIndex) throws Exception {
        int background = ((BitmapDrawable) ime.backgroundView.getDrawable()).getBitmap().getPixel(2, 2);
        assertEquals(assetPixel(folder, index), background);
        // Text colours are indexed by the overall theme index, not the folder position: glass row
        // 2 is index 9.
        assertEquals(SimpleIME.textColors[themeIndex], ime.letterLabels[0].getCurrentTextColor());
        assertEquals(themeIndex, prefs.getInt("tmpPos", -1));
    }

    /**
     * A 40 x 20 red image saved as the photo with isPhotoSet on, then reloaded so AppSettings sees
     * both.
     */
    void setPortraitPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "keyboard_image.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putBoolean("isPhotoSet", true).commit();
        AppSettings.loadSettings(app);
    }

    @Test
    public void tapAppliesTheThemeOfEachFolderToTheKeyboard() throws Exception {
        SimpleIME ime = keyboard();
        SubThemeActivity glass = openFolder(1);
        tap(glass, 2);
        Screens.draw(glass, "themes_glass_applied");
        ListView list = glass.findViewById(R.id.gridView1);
        // Only the tapped row shows its check mark.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.checkbox).getVisibility());
        assertKeyboardShows(ime, "2glass", 2, 9);
        // The tapped theme is also written to the landscape image file.
        assertEquals(assetPixel("2glass", 2), filePixel("keyboard_image_land.png"));
        Screens.draw(ime.inputView, "themes_kbd_glass3", 720, 1280);

        tap(openFolder(3), 1);
        // Sakura row 1 is overall index 28, and the folder name is saved with it.
        assertKeyboardShows(ime, "4sakura", 1, 28);
        assertEquals("4sakura", prefs.getString("folderName", null));
        Screens.draw(ime.inputView, "themes_kbd_sakura2", 720, 1280);
    }

    /** The alarm's time passes: each rotation alarm still scheduled fires. */
    static void alarmTimePasses(AlarmManager am) {
        // Fires every alarm still scheduled; with none, only the looper is idled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            shadowOf(am).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }

    /** "Select all" moves on at once (wrapping at the folder's end), skips the alarm's first run, then steps; one theme chosen stops it. */
    @Test
    public void selectAllRotatesTheFolderByAlarmUntilOneThemeIsChosen() throws Exception {
        SimpleIME ime = keyboard();
        SubThemeActivity neon = openFolder(2);
        // Row 12 is tapped first to show that select all ignores it.
        tap(neon, 12);
        neon.findViewById(R.id.btnkeyboardSetting).performClick();
        ShadowLooper.idleMainLooper();
        Screens.draw(neon, "themes_neon_all");
        ShadowLooper.idleMainLooper();
        Screens.draw(neon, "themes_neon_all");
        ListView list = neon.findViewById(R.id.gridView1);
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.checkbox).getVisibility());
        assertTrue(prefs.getBoolean("isSelectedAll", false));
        // Select all starts at theme_no 0, the first neon theme, overall index 14.
        assertEquals(0, prefs.getInt("theme_no", -1));
        assertKeyboardShows(ime, "3neon", 0, 14);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(am).peekNextScheduledAlarm().operation;
        // The rotation alarm targets MyNewNotifReceiver.
        assertEquals(MyNewNotifReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        alarm.send();
        ShadowLooper.idleMainLooper();
        // The first run changes nothing and clears the skip flag.
        assertKeyboardShows(ime, "3neon", 0, 14);
        assertFalse(AppSettings.skipNextNotif);
        alarm.send();
        ShadowLooper.idleMainLooper();
        // The second run steps to row 1, index 15, and saves swipeColors[15] with it.
        assertKeyboardShows(ime, "3neon", 1, 15);
        assertEquals(AppSettings.swipeColors[15], prefs.getInt("swipeColorCode", 0));
        Screens.draw(ime.inputView, "themes_kbd_neon_rotated", 720, 1280);

        tap(neon, 4);
        // Tapping one theme cancels the rotation; firing alarm time twice then leaves row 4 (index
        // 18) in place.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        alarmTimePasses(am);
        alarmTimePasses(am);
        assertKeyboardShows(ime, "3neon", 4, 18);
        neon.findViewById(R.id.btnkeyboardSetting).performClick();
        // Select all again schedules a new alarm.
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
    }

    /** With a photo set a tap asks first: No keeps the photo where it is set, Yes replaces it. */
    @Test
    public void photoSetAsksBeforeReplacingIt() throws Exception {
        setPortraitPhoto();
        SubThemeActivity galaxy = openFolder(0);
        tap(galaxy, 3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Screens.draw(dialog.getWindow().getDecorView(), "themes_photo_dialog", 720, 1280);
        // No keeps the red photo and the isPhotoSet flag, and writes the theme to the landscape
        // image only.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.RED, filePixel("keyboard_image.png"));
        assertEquals(assetPixel("1galaxy", 3), filePixel("keyboard_image_land.png"));
        assertTrue(prefs.getBoolean("isPhotoSet", false));

        tap(galaxy, 4);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Yes replaces the photo with row 4, clears isPhotoSet and saves index 4.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(assetPixel("1galaxy", 4), filePixel("keyboard_image.png"));
        assertFalse(prefs.getBoolean("isPhotoSet", true));
        assertEquals(4, prefs.getInt("tmpPos", -1));
    }

    /** "Select all" starts at the folder's first theme, whatever was tapped before; its No keeps a portrait colour. */
    @Test
    public void selectAllStartsAtTheFoldersFirstTheme() throws Exception {
        SubThemeActivity sakura = openFolder(3);
        tap(sakura, 2);
        sakura.findViewById(R.id.btnkeyboardSetting).performClick();
        // what the toggle applies, before its broadcast moves the rotation on
        assertEquals(27, prefs.getInt("tmpPos", -1));
        assertEquals(AppSettings.swipeColors[27], prefs.getInt("swipeColorCode", 0));
        assertEquals(assetPixel("4sakura", 0), filePixel("keyboard_image.png"));
        // Idled so the broadcast moves the rotation on.
        ShadowLooper.idleMainLooper();

        // With both flags set, select all in folder 0 asks first; No must keep the portrait colour
        // flag in AppSettings and in the preferences.
        prefs.edit().putBoolean("ispotraitbgcolorchange", true).putBoolean("isLandScapePhotoSet", true).commit();
        AppSettings.loadSettings(app);
        openFolder(0).findViewById(R.id.btnkeyboardSetting).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.portraitBgColorChanged && prefs.getBoolean("ispotraitbgcolorchange", false));
    }

    /** A tap's task that ends after the screen's own redraw (as on a device): the keyboard redraws from what it set. */
    @Test
    public void keyboardRedrawsWhenTheTapsTaskEnds() throws Exception {
        setPortraitPhoto();
        prefs.edit().putBoolean("isLandScapePhotoSet", true).putInt("KeyTrans", 100).commit();
        AppSettings.loadSettings(app);
        SimpleIME ime = keyboard();
        SubThemeActivity stat = openFolder(4);
        List<Runnable> running = new ArrayList<>();
        // Tasks are collected instead of run, so the tap's background work ends only after the
        // tap's own looper idle, the device's order.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        tap(stat, 1);
        running.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        // With KeyTrans at 100, the key background is expected at full alpha 255 once the task's
        // redraw has run.
        assertEquals(255, ime.inputView.findViewById(R.id.buttonq).getBackground().getCurrent().getAlpha());
    }

    /** A static theme pairs with a background of its own; with a photo set it shows the photo and applies unasked. */
    @Test
    public void staticThemeAppliesWithoutAskingAndKeepsThePhoto() throws Exception {
        setPortraitPhoto();
        SubThemeActivity stat = openFolder(4);
        Screens.draw(stat, "themes_static_with_photo");
        // A static theme applies with no dialog even though a photo is set.
        tap(stat, 1);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(prefs.getBoolean("staticTheme", false));
        assertEquals(1, prefs.getInt("tmpPos", -1));
        assertEquals(Color.RED, filePixel("keyboard_image.png"));
        // The red photo stays, and the landscape image comes from the background asset at the same
        // row.
        assertEquals(assetPixel("background", 1), filePixel("keyboard_image_land.png"));
    }
}
