/*
 * Lists the themes packed inside another installed package, whose name arrives as the "packName"
 * intent extra, and applies the user's pick to the keyboard. onCreate reads the folder names under
 * that package's "themes" assets, turns them into paths for a list adapter, and restores a
 * select-all toggle from shared preferences. A row tap stores that theme, reads its colours from
 * the package's resources by list position and broadcasts KEYBOARD_THEME_CHANGED. The toggle
 * stores the whole pack starting at index 0 when on, or falls back to theme 0 when off. Before
 * saving, both paths check four static AppSettings background flags: with none set, an AsyncTask
 * resets transparency; otherwise a dialog asks whether to drop the custom background.
 */
package fancy.keyboard.app.animekeyboard.online;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import fancy.keyboard.app.animekeyboard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.ThemeAdapter;

/**
 * The activity is its own row-click and toggle listener; onCreate registers it on the list and on
 * the toggle. The UI thread and each AsyncTask started here share one preferences editor and the
 * static AppSettings fields.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OnlineSubThemeActivity extends Activity implements
        OnItemClickListener, OnCheckedChangeListener {
    /**
     * Folder names listed from the pack's "themes" asset directory, in the order AssetManager.list
     * returns them. They stay null when the pack cannot be opened or listing throws IOException,
     * and onCreate then closes the screen.
     */
    String[] themeNames;
    /**
     * One "themes/<folder>" entry per name in themeNames, in the same order. A row's list position
     * indexes this list and also builds the "colorCode<n>" and "swipeColorCode<n>" resource names,
     * so this order must match the pack's colour numbering.
     */
    ArrayList<String> themePaths = new ArrayList<String>();
    /**
     * Created once in onCreate from themePaths. The click handlers later change its highlighted
     * theme and its select-all state through setSelectedTheme and setSelectAll.
     */
    ThemeAdapter themeAdapter;
    /**
     * Mirrors the toggle. It is saved under "isSelectedAll", is reset to false by a row tap, and
     * is restored in onCreate only when the stored pack matches this one.
     */
    boolean selectedAll;
    /**
     * Shows one row per entry in themePaths; a row's position is passed straight to onItemClick.
     */
    ListView gridView;
    /**
     * The select-all switch. onCreate sets its starting state before it attaches the listener, so
     * that first setChecked never reaches onCheckedChanged.
     */
    ToggleButton settingToggle;
    /**
     * Read from the "fromDialog" intent extra, which defaults to false when the extra is absent.
     */
    boolean fromDialog;
    /**
     * Opened with AppSettings.PREFS_NAME in private mode. It supplies the stored pack, theme and
     * select-all state when the screen starts.
     */
    SharedPreferences prefs;
    /**
     * A single editor created once in onCreate. Every put from the UI thread or from a background
     * task joins the same pending batch, and whichever apply or commit runs next writes everything
     * queued so far.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Package name of the theme pack. It opens that package's resources and assets, and it is
     * stored under "packName", "folderName" and related keys whenever a theme is chosen.
     */
    String packName;
    // Set while the toggle is changed from code, so onCheckedChanged ignores it
    boolean suppressCheckEvents;

    /**
     * Undoes the keep-screen-on flag that onCreate added, then hands over to the framework.
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only asks the runtime to collect garbage; the call neither waits for a collection nor
        // makes one certain.
        System.gc();
        super.onDestroy();
    }

    /**
     * Setup order matters here. The intent extras and preferences are read first, the toggle state
     * is set before its listener, and the theme folders are listed before the adapter is built.
     * Any failure to list them closes the screen before the list exists.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sub_theme);
        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        packName = getIntent().getStringExtra("packName");

        View backBtn = findViewById(R.id.BackButton);
        // The on-screen back button goes through onBackPressed, so it dismisses the popup and sets
        // the same result code as the system back key.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A static reference to the running instance, assigned on each onCreate; a later instance
        // replaces the earlier one.
        currentInstance = this;
        // Falls back to false when the launching intent has no "fromDialog" extra.
        fromDialog = getIntent().getBooleanExtra("fromDialog", false);

        settingToggle = (ToggleButton) findViewById(R.id.btnkeyboardSetting);

        // Shared Preferences
        prefs = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);
        // The editor is created once here and reused for the life of the activity by both
        // listeners and by every task they start.
        prefsEditor = prefs.edit();

        selectedAll = prefs.getBoolean("isSelectedAll", false);
        // "1galaxy" is only the default used when no folder name has been stored. It matters only
        // in the comparison below.
        String folderName = prefs.getString("folderName", "1galaxy");

        // The saved select-all state is shown only when it still applies to this pack. For
        // example, if prefs hold isSelectedAll=true and folderName "packA" but this screen was
        // opened for "packB", the toggle starts off. It also starts off when
        // AppSettings.selectAllDisabled is set.
        if (!selectedAll || !packName.equals(folderName) || AppSettings.selectAllDisabled)
            selectedAll = false;
        // Calling setChecked before setOnCheckedChangeListener keeps this restore from triggering
        // onCheckedChanged. Swapping the two lines would re-save prefs and start background work
        // each time the screen opens.
        settingToggle.setChecked(selectedAll);
        settingToggle.setOnCheckedChangeListener(this);

        try {
            // The pack's own asset manager is used, so these are folders inside the pack's APK
            // rather than this app's. If it throws IOException, the stack trace is printed and
            // themeNames stays null.
            themeNames = listThemeFolders("themes");

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // listThemeFolders returns null when the pack is not installed: the screen closes.
        if (themeNames == null) {
            finish();
            return;
        }
        // Builds one path per folder. For example, folders "a" and "b" become "themes/a" at
        // position 0 and "themes/b" at position 1. An empty folder list leaves themePaths empty
        // and shows an empty list.
        for (int i = 0; i < themeNames.length; i++) {
            themePaths.add("themes/" + themeNames[i]);
        }

        gridView = (ListView) findViewById(R.id.gridView1);
        // An empty string is the default when no theme has been chosen yet. It is passed to the
        // adapter as the currently selected path.
        String selectedTheme = prefs.getString("selectedTheme", "");

        // The adapter receives the paths, the saved theme path, the corrected select-all flag and
        // the pack name, so it can mark the current choice when it first draws.
        themeAdapter = new ThemeAdapter(this, themePaths, selectedTheme,
                selectedAll, packName);

        gridView.setAdapter(themeAdapter);
        gridView.setOnItemClickListener(this);

        // Looks for a keyboard_image.png in this app's internal files directory. It is decoded
        // only when that file exists, and both fields otherwise stay null.
        File file = new File(getFilesDir().getAbsolutePath()
                + "/keyboard_image.png");
        if (file.exists()) {
            backgroundImagePath = getFilesDir().getAbsolutePath()
                    + "/keyboard_image.png";
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder for 32-bit ARGB pixels, which keeps the alpha channel. decodeFile
            // returns null if the file cannot be decoded.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            backgroundBitmap = BitmapFactory.decodeFile(backgroundImagePath,
                    options);
        }

        // The popup is posted 100 ms after onCreate. A delay is needed because showAtLocation
        // needs the toggle's window to be attached, which it is not while onCreate is still
        // running. Any exception from showing it is swallowed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    showPopupWindow();
                } catch (Exception e) {
                }
                // "popupflg" is saved as true even when showPopupWindow threw. It is committed at
                // once on this UI-thread callback.
                prefsEditor.putBoolean("popupflg", true);
                prefsEditor.commit();
            }
        }, 100);

        // Hides the popup ten seconds after onCreate. The empty catch also absorbs the
        // NullPointerException when popupWindow was never created because the earlier show failed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
            }
        }, 10000);
    }

    /**
     * Set by showPopupWindow and read by the close button, onBackPressed and the ten-second timer.
     * Until the popup is created it is null.
     */
    PopupWindow popupWindow = null;

    /**
     * Inflates the hint layout into a PopupWindow, wires its close button and shows it near the
     * top-right of the window that holds the toggle. Each call replaces popupWindow with a new
     * instance.
     */
    private void showPopupWindow() {

        // The application context is used only to get the layout inflater. The popup is still
        // shown in this activity's window through the anchor view passed to showAtLocation.
        final Context context = getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = layoutInflater.inflate(
                R.layout.popupwindowscreen, null);
        // The constructor requests focus, but the next line turns it off again. Keys and back
        // presses therefore still reach the activity while the popup is up.
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(false);
        // With outside touches enabled, tapping anywhere outside the popup dismisses it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PausePopupAnimation);

        ImageButton close = (ImageButton) popupView
                .findViewById(R.id.imageButton1);
        // The close button dismisses the window stored in the field, which is the one just
        // created.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // The toggle only supplies the window token. The position is the window's top-right
        // corner, pushed down by the checkbox_popup_y dimension converted to pixels, with no
        // horizontal offset.
        popupWindow.showAtLocation(settingToggle, Gravity.TOP | Gravity.RIGHT,
                0, (int) getResources().getDimension(R.dimen.checkbox_popup_y));
    }

    /**
     * Dismisses any popup first, so it cannot outlive the finishing activity. It then reports
     * result code 125 to the caller and finishes. The back button in the layout also ends up here.
     */
    public void onBackPressed() {
        if (popupWindow != null)
            popupWindow.dismiss();
        // An activity that started this one for a result receives 125 in onActivityResult.
        setResult(125);
        finish();
    }

    /**
     * Filled by onCreate only when keyboard_image.png exists in the files directory. The path and
     * the decoded bitmap are kept together.
     */
    Bitmap backgroundBitmap = null;
    String backgroundImagePath = null;

    /**
     * Lists entry names directly under the given asset path of the theme pack. It returns null
     * when the package is not installed and lets an IOException from AssetManager.list propagate.
     * An existing but empty directory yields an empty array.
     */
    private String[] listThemeFolders(String path) throws IOException {
        String[] list = null;
        try {
            // getResourcesForApplication loads the other package's Resources. Its AssetManager
            // then lists that APK's assets, not this app's.
            list = getPackageManager().getResourcesForApplication(packName)
                    .getAssets().list(path);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return list;
    };

    /**
     * Assigned in onCreate to the newest instance. Other code can reach the screen through it
     * without holding an Intent or context.
     */
    public static OnlineSubThemeActivity currentInstance;

    /**
     * Applies the tapped theme: it turns select-all off, saves the pack and path, and builds a
     * KEYBOARD_THEME_CHANGED intent with colours read by position. The intent is sent from a
     * background task, either at once or after the dialog, depending on the background flags. The
     * index and the highlight are updated on the UI thread before any of that work finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, long id) {

        // If the pack was uninstalled meanwhile, the tap does nothing.
        Resources res = null;
        try {
            res = getPackageManager().getResourcesForApplication(packName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        // A single pick cancels select-all. suppressCheckEvents is raised around setChecked so
        // that onCheckedChanged returns early and does not run its own save-and-broadcast path.
        selectedAll = false;
        suppressCheckEvents = true;
        settingToggle.setChecked(selectedAll);
        suppressCheckEvents = false;

        // These puts are staged before AppSettings.cancelAllRepeat and saved together by the apply
        // or commit below.
        prefsEditor.putBoolean("isColorCodeChange", false);
        prefsEditor.putBoolean("isSelectedAll", selectedAll);
        AppSettings.cancelAllRepeat(this);
        prefsEditor.putBoolean("staticTheme", false);
        prefsEditor.putString("packName", packName);
        prefsEditor.putString("folderName", packName);
        // The stored theme is the full asset path. Position 2 with folders a, b, c stores
        // "themes/c".
        prefsEditor.putString("selectedTheme", themePaths.get(position));
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // commit() writes synchronously and returns a success flag, which is ignored here.
        if (AppSettings.useParallelExecutor)
            prefsEditor.apply();
        else
            prefsEditor.commit();

        // The intent is final so the anonymous tasks and dialog handlers below can capture it. It
        // is built fully here on the UI thread and only sent later.
        final Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
        intent.putExtra("isOnline", true);
        intent.putExtra("isSelectAll", false);
        intent.putExtra("onlineSelectedPackageName", packName);
        intent.putExtra("packName", packName);
        intent.putExtra("folderName", packName);
        // The raw list position goes out as the theme number. Receivers therefore depend on the
        // order of themePaths matching the pack's colour numbering.
        intent.putExtra("onlineSelectedThemeNo", position);
        // The colour resource name is built from the list position; position 3 looks up
        // "colorCode3" in the theme pack. This lookup has no catch, while the swipe colour below
        // is optional and falls back to white.
        intent.putExtra("textColorCode", res.getColor(res.getIdentifier(
                "colorCode" + (position), "color", packName)));
        // A pack may omit "swipeColorCode<n>". When the identifier is missing, getColor throws,
        // and white is stored and sent instead.
        try {
            AppSettings.swipeColor = res.getColor(res.getIdentifier("swipeColorCode"
                    + (position), "color", packName));
        } catch (Exception e) {
            AppSettings.swipeColor = Color.WHITE;
        }
        // Receivers get either the pack's swipe colour or white. The same value stays in the
        // static AppSettings.swipeColor.
        intent.putExtra("swipeColorCode", AppSettings.swipeColor);

        // With no portrait or landscape photo or background colour set, there is nothing to ask
        // about, so the work starts at once. If any of the four flags is set, the dialog on the
        // else branch decides first.
        if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged
                && !AppSettings.landscapeBgColorChanged)
            if (AppSettings.useParallelExecutor) {
                // Sets both transparencies to 255 and clears the photo and colour flags. It marks
                // "photochange", saves, broadcasts, and calls AppSettings.reloadKeyboard, all on a
                // pool thread so that several such tasks may run at once.
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {

                        // Full opacity: 255 is the top of the 0–255 alpha range. The static fields
                        // and the "KeyTrans" and "transparentTopbg" keys get the same value.
                        AppSettings.keyTransparency = 255;
                        AppSettings.topBgTransparency = 255;
                        prefsEditor.putInt("KeyTrans", 255);
                        prefsEditor.putInt("transparentTopbg", 255);
                        // The four static flags are read again on the worker thread. When all are
                        // still false, the first branch writes false to every matching key, so the
                        // stored values agree with the in-memory ones.
                        if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged
                                && !AppSettings.landscapeBgColorChanged) {
                            AppSettings.portraitPhotoSet = false;
                            AppSettings.landscapePhotoSet = false;
                            prefsEditor.putBoolean("isPhotoSet", false);
                            prefsEditor.putBoolean("isLandScapePhotoSet",
                                    false);
                            AppSettings.portraitBgColorChanged = false;
                            prefsEditor.putBoolean("ispotraitbgcolorchange",
                                    false);
                            AppSettings.landscapeBgColorChanged = false;
                            prefsEditor.putBoolean("islandscapebgcolorchange",
                                    false);
                        } else if (!AppSettings.landscapePhotoSet && !AppSettings.landscapeBgColorChanged) {
                            AppSettings.landscapePhotoSet = false;
                            prefsEditor.putBoolean("isLandScapePhotoSet",
                                    false);
                            AppSettings.landscapeBgColorChanged = false;
                            prefsEditor.putBoolean("islandscapebgcolorchange",
                                    false);
                        } else if (!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged) {
                            AppSettings.portraitPhotoSet = false;
                            prefsEditor.putBoolean("isPhotoSet", false);
                            AppSettings.portraitBgColorChanged = false;
                            prefsEditor
                                    .putBoolean("ispotraitbgcolorchange", false);
                        }
                        // "photochange" is true on every path that clears the custom background.
                        // The No answers write false instead.
                        prefsEditor.putBoolean("photochange", true);
                        if (AppSettings.useParallelExecutor)
                            prefsEditor.apply();
                        else
                            prefsEditor.commit();
                        // The preferences are saved before the broadcast and the reload. Because
                        // apply() updates the in-memory map at once, a receiver in this process
                        // that reads these keys sees the new theme.
                        sendBroadcast(intent);
                        AppSettings
                                .reloadKeyboard(getApplicationContext());

                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Same work as the pool version. execute() queues it on the single serial
                // background thread that AsyncTask has used since API 11, so it waits behind any
                // earlier serial tasks.
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {

                        AppSettings.keyTransparency = 255;
                        AppSettings.topBgTransparency = 255;
                        prefsEditor.putInt("KeyTrans", 255);
                        prefsEditor.putInt("transparentTopbg", 255);
                        if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged
                                && !AppSettings.landscapeBgColorChanged) {
                            AppSettings.portraitPhotoSet = false;
                            AppSettings.landscapePhotoSet = false;
                            prefsEditor.putBoolean("isPhotoSet", false);
                            prefsEditor.putBoolean("isLandScapePhotoSet",
                                    false);
                            AppSettings.portraitBgColorChanged = false;
                            prefsEditor.putBoolean("ispotraitbgcolorchange",
                                    false);
                            AppSettings.landscapeBgColorChanged = false;
                            prefsEditor.putBoolean("islandscapebgcolorchange",
                                    false);
                        } else if (!AppSettings.landscapePhotoSet && !AppSettings.landscapeBgColorChanged) {
                            AppSettings.landscapePhotoSet = false;
                            prefsEditor.putBoolean("isLandScapePhotoSet",
                                    false);
                            AppSettings.landscapeBgColorChanged = false;
                            prefsEditor.putBoolean("islandscapebgcolorchange",
                                    false);
                        } else if (!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged) {
                            AppSettings.portraitPhotoSet = false;
                            prefsEditor.putBoolean("isPhotoSet", false);
                            AppSettings.portraitBgColorChanged = false;
                            prefsEditor
                                    .putBoolean("ispotraitbgcolorchange", false);
                        }
                        prefsEditor.putBoolean("photochange", true);
                        if (AppSettings.useParallelExecutor)
                            prefsEditor.apply();
                        else
                            prefsEditor.commit();
                        sendBroadcast(intent);
                        AppSettings
                                .reloadKeyboard(getApplicationContext());

                        return null;
                    }
                }.execute();
            }
        else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            // Back and outside touches cannot close the dialog, so it closes only through Yes or
            // No.
            adb.setCancelable(false);
            adb.setMessage(R.string.Alert_string)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Yes drops every custom background. Full opacity is staged on the UI
                        // thread, and then a task clears both photo flags and both colour flags,
                        // marks "photochange", saves, broadcasts and reloads.
                        public void onClick(DialogInterface dialog, int id) {
                            // These four writes happen on the UI thread before the task starts, so
                            // the puts are already in the shared editor when the task saves.
                            AppSettings.keyTransparency = 255;
                            AppSettings.topBgTransparency = 255;
                            prefsEditor.putInt("KeyTrans", 255);
                            prefsEditor.putInt("transparentTopbg", 255);

                            // The branch only picks the executor. The pool and serial tasks below
                            // write the same keys in the same order.
                            if (AppSettings.useParallelExecutor)
                                new AsyncTask<Void, Void, Void>() {
                                    protected Void doInBackground(
                                            Void... params) {

                                        AppSettings.portraitPhotoSet = false;
                                        AppSettings.landscapePhotoSet = false;
                                        prefsEditor
                                                .putBoolean("isPhotoSet", false);
                                        prefsEditor.putBoolean(
                                                "isLandScapePhotoSet", false);
                                        // True here because the custom photos are cleared, in line
                                        // with the flag-free path above.
                                        prefsEditor
                                                .putBoolean("photochange", true);
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor.putBoolean(
                                                "ispotraitbgcolorchange", false);
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "islandscapebgcolorchange",
                                                        false);
                                        if (AppSettings.useParallelExecutor)
                                            prefsEditor.apply();
                                        else
                                            prefsEditor.commit();
                                        // The captured intent holds the colours read when the row
                                        // was tapped, not when Yes was pressed.
                                        sendBroadcast(intent);
                                        AppSettings
                                                .reloadKeyboard(getApplicationContext());

                                        return null;
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                new AsyncTask<Void, Void, Void>() {
                                    // Serial twin of the task above, used when
                                    // AppSettings.useParallelExecutor is false.
                                    protected Void doInBackground(
                                            Void... params) {

                                        AppSettings.portraitPhotoSet = false;
                                        AppSettings.landscapePhotoSet = false;
                                        prefsEditor
                                                .putBoolean("isPhotoSet", false);
                                        prefsEditor.putBoolean(
                                                "isLandScapePhotoSet", false);
                                        prefsEditor
                                                .putBoolean("photochange", true);
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor.putBoolean(
                                                "ispotraitbgcolorchange", false);
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "islandscapebgcolorchange",
                                                        false);
                                        if (AppSettings.useParallelExecutor)
                                            prefsEditor.apply();
                                        else
                                            prefsEditor.commit();
                                        sendBroadcast(intent);
                                        AppSettings
                                                .reloadKeyboard(getApplicationContext());

                                        return null;
                                    }
                                }.execute();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                // No keeps the custom background. Only the orientations with neither photo nor
                // colour get their backgrounds refreshed, and then the theme is broadcast and the
                // keyboard reloaded.
                public void onClick(DialogInterface dialog, int id) {
                    if (AppSettings.useParallelExecutor)
                        new AsyncTask<Void, Void, Void>() {
                            protected Void doInBackground(Void... params) {

                                // False marks that the photo was kept. Transparency is left as it
                                // was, unlike the other answers.
                                prefsEditor.putBoolean("photochange", false);
                                // Picks what to refresh from the flags. For example, with
                                // portraitPhotoSet true and both landscape flags false, the first
                                // test fails and the second matches. That refreshes only the
                                // landscape background and stores islandscapebgcolorchange as
                                // false.
                                if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet
                                        && !AppSettings.portraitBgColorChanged
                                        && !AppSettings.landscapeBgColorChanged) {
                                    AppSettings
                                            .updateBackground(getApplicationContext());
                                    AppSettings.portraitBgColorChanged = false;
                                    prefsEditor.putBoolean("ispotraitbgcolorchange",
                                            false);
                                    AppSettings.landscapeBgColorChanged = false;
                                    prefsEditor
                                            .putBoolean(
                                                    "islandscapebgcolorchange",
                                                    false);
                                } else if (!AppSettings.landscapePhotoSet
                                        && !AppSettings.landscapeBgColorChanged) {
                                    // This case keeps the portrait photo or colour and refreshes
                                    // only landscape.
                                    AppSettings
                                            .updateLandscapeBackground(getApplicationContext());
                                    AppSettings.landscapeBgColorChanged = false;
                                    prefsEditor.putBoolean(
                                            "islandscapebgcolorchange", false);
                                } else if (!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged) {
                                    AppSettings.portraitBgColorChanged = false;
                                    prefsEditor
                                            .putBoolean("ispotraitbgcolorchange",
                                                    false);
                                    // Example: landscapePhotoSet true with both portrait flags
                                    // false. The first two tests fail and this one matches, so
                                    // only the portrait background is refreshed. When both
                                    // orientations have a custom photo or colour, no branch runs.
                                    AppSettings
                                            .updatePortraitBackground(getApplicationContext());
                                }

                                if (AppSettings.useParallelExecutor)
                                    prefsEditor.apply();
                                else
                                    prefsEditor.commit();
                                // As in the other paths, the save comes before the broadcast and
                                // the reload.
                                sendBroadcast(intent);
                                AppSettings
                                        .reloadKeyboard(getApplicationContext());

                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new AsyncTask<Void, Void, Void>() {
                            // Serial copy of the No task above, with the same branches and writes.
                            protected Void doInBackground(Void... params) {

                                prefsEditor.putBoolean("photochange", false);
                                if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet
                                        && !AppSettings.portraitBgColorChanged
                                        && !AppSettings.landscapeBgColorChanged) {
                                    AppSettings
                                            .updateBackground(getApplicationContext());
                                    AppSettings.portraitBgColorChanged = false;
                                    prefsEditor.putBoolean("ispotraitbgcolorchange",
                                            false);
                                    AppSettings.landscapeBgColorChanged = false;
                                    prefsEditor
                                            .putBoolean(
                                                    "islandscapebgcolorchange",
                                                    false);
                                } else if (!AppSettings.landscapePhotoSet
                                        && !AppSettings.landscapeBgColorChanged) {
                                    AppSettings
                                            .updateLandscapeBackground(getApplicationContext());
                                    AppSettings.landscapeBgColorChanged = false;
                                    prefsEditor.putBoolean(
                                            "islandscapebgcolorchange", false);
                                } else if (!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged) {
                                    AppSettings.portraitBgColorChanged = false;
                                    prefsEditor
                                            .putBoolean("ispotraitbgcolorchange",
                                                    false);
                                    AppSettings
                                            .updatePortraitBackground(getApplicationContext());
                                }

                                if (AppSettings.useParallelExecutor)
                                    prefsEditor.apply();
                                else
                                    prefsEditor.commit();
                                sendBroadcast(intent);
                                AppSettings
                                        .reloadKeyboard(getApplicationContext());

                                return null;
                            }
                        }.execute();
                }
            }).show();
        }
        // Both lines run on the UI thread right after the task is started or the dialog is shown.
        // The highlight and index therefore change before the user answers or the broadcast is
        // sent.
        AppSettings.onlineThemeIndex = position;
        themeAdapter.setSelectedTheme(themePaths.get(position));
    }

    /**
     * Handles a user change of the select-all toggle. On, it stores the whole pack with theme 0
     * and starts background and repeat work, then broadcasts colour 0. Off, it cancels the repeat
     * and applies theme 0 like a row tap. Changes made from code while suppressCheckEvents is set
     * are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stays null until one of the branches below looks up the pack's resources.
        Resources res = null;
        // The flag is raised only by onItemClick around its own setChecked, so a row tap does not
        // re-enter this handler.
        if (suppressCheckEvents)
            return;
        prefsEditor.putBoolean("isColorCodeChange", false);
        selectedAll = isChecked;
        prefsEditor.putBoolean("isSelectedAll", selectedAll);
        prefsEditor.putBoolean("staticTheme", false);
        prefsEditor.putBoolean("onlineThemeSelected", true);
        // Theme 0 is stored in both branches. This needs at least one theme: with an empty
        // themePaths, get(0) throws IndexOutOfBoundsException.
        prefsEditor.putString("selectedTheme", themePaths.get(0));
        // The adapter is told right away, before any background work or dialog answer.
        themeAdapter.setSelectAll(selectedAll);
        prefsEditor.putString("folderName", packName);
        prefsEditor.putString("packName", packName);
        prefsEditor.putString("onlineSelectedThemePackageName", packName);
        // The pack size is saved and also mirrored in AppSettings.onlineThemeCount. A pack with
        // five folders stores 5 and starts at index 0.
        prefsEditor.putInt("totalOnlineThemes", themePaths.size());
        AppSettings.onlineThemePackageName = packName;
        // The static fields are updated before the save so that AppSettings code running in the
        // tasks below already sees the new pack, count and index.
        AppSettings.onlineThemeIndex = 0;
        AppSettings.onlineThemeCount = themePaths.size();
        AppSettings.isOnlineTheme = true;
        if (AppSettings.useParallelExecutor)
            prefsEditor.apply();
        else
            prefsEditor.commit();

        // Checked on: the background work and the repeat setup run in tasks, while the colour of
        // theme 0 is read and broadcast on the UI thread further down.
        if (selectedAll) {
            if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged
                    && !AppSettings.landscapeBgColorChanged)
                if (AppSettings.useParallelExecutor) {
                    // Full opacity, cleared flags, "isAllRepeat" true, then save, then
                    // updateBackground and applyAllRepeat. Unlike the row-tap tasks it neither
                    // broadcasts nor reloads; that broadcast is sent from the UI thread below.
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {

                            AppSettings.keyTransparency = 255;
                            AppSettings.topBgTransparency = 255;
                            prefsEditor.putInt("KeyTrans", 255);
                            prefsEditor.putInt("transparentTopbg", 255);
                            if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet
                                    && !AppSettings.portraitBgColorChanged
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.landscapePhotoSet
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.portraitPhotoSet && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                            }
                            // Turned on together with the flag resets. The save below therefore
                            // writes both in the same batch before AppSettings.applyAllRepeat
                            // runs.
                            prefsEditor.putBoolean("isAllRepeat", true);
                            if (AppSettings.useParallelExecutor)
                                prefsEditor.apply();
                            else
                                prefsEditor.commit();
                            // updateBackground runs after the save, so it works from preferences
                            // that already hold the cleared flags.
                            AppSettings
                                    .updateBackground(getApplicationContext());
                            // applyAllRepeat is called from the worker thread in every
                            // select-all branch, including the "No" answer.
                            AppSettings
                                    .applyAllRepeat(getApplicationContext());
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Serial version of the task above, chosen when useParallelExecutor is false.
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {

                            AppSettings.keyTransparency = 255;
                            AppSettings.topBgTransparency = 255;
                            prefsEditor.putInt("KeyTrans", 255);
                            prefsEditor.putInt("transparentTopbg", 255);
                            if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet
                                    && !AppSettings.portraitBgColorChanged
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.landscapePhotoSet
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.portraitPhotoSet && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                            }
                            prefsEditor.putBoolean("isAllRepeat", true);
                            if (AppSettings.useParallelExecutor)
                                prefsEditor.apply();
                            else
                                prefsEditor.commit();
                            AppSettings
                                    .updateBackground(getApplicationContext());
                            AppSettings
                                    .applyAllRepeat(getApplicationContext());
                            return null;
                        }
                    }.execute();
                }
            else {
                // Same non-cancelable Yes/No question as the row tap. Here, though, the UI-thread
                // code after this block runs immediately, without waiting for the answer.
                AlertDialog.Builder adb = new AlertDialog.Builder(this);

                adb.setCancelable(false);
                adb.setMessage(R.string.Alert_string)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Yes clears all four background flags, stores full opacity and sets
                            // "isAllRepeat". It then saves, refreshes the background and calls
                            // applyAllRepeat. The transparency writes run inside the task here,
                            // not in onClick.
                            public void onClick(DialogInterface dialog, int id) {
                                if (AppSettings.useParallelExecutor)
                                    new AsyncTask<Void, Void, Void>() {
                                        protected Void doInBackground(
                                                Void... params) {

                                            AppSettings.keyTransparency = 255;
                                            AppSettings.topBgTransparency = 255;
                                            prefsEditor.putInt("KeyTrans",
                                                    255);
                                            prefsEditor.putInt(
                                                    "transparentTopbg", 255);
                                            AppSettings.portraitPhotoSet = false;
                                            AppSettings.landscapePhotoSet = false;
                                            prefsEditor.putBoolean(
                                                    "isPhotoSet", false);
                                            prefsEditor.putBoolean(
                                                    "isLandScapePhotoSet",
                                                    false);
                                            // Yes stores "isAllRepeat" as true, while No stores
                                            // false. Both answers then call applyAllRepeat.
                                            prefsEditor.putBoolean(
                                                    "isAllRepeat", true);
                                            AppSettings.portraitBgColorChanged = false;
                                            prefsEditor.putBoolean(
                                                    "ispotraitbgcolorchange",
                                                    false);
                                            AppSettings.landscapeBgColorChanged = false;
                                            prefsEditor
                                                    .putBoolean(
                                                            "islandscapebgcolorchange",
                                                            false);
                                            if (AppSettings.useParallelExecutor)
                                                prefsEditor.apply();
                                            else
                                                prefsEditor.commit();
                                            AppSettings
                                                    .updateBackground(getApplicationContext());
                                            AppSettings
                                                    .applyAllRepeat(getApplicationContext());
                                            return null;
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    new AsyncTask<Void, Void, Void>() {
                                        // Serial copy of the Yes task, with the same writes in the
                                        // same order.
                                        protected Void doInBackground(
                                                Void... params) {

                                            AppSettings.keyTransparency = 255;
                                            AppSettings.topBgTransparency = 255;
                                            prefsEditor.putInt("KeyTrans",
                                                    255);
                                            prefsEditor.putInt(
                                                    "transparentTopbg", 255);
                                            AppSettings.portraitPhotoSet = false;
                                            AppSettings.landscapePhotoSet = false;
                                            prefsEditor.putBoolean(
                                                    "isPhotoSet", false);
                                            prefsEditor.putBoolean(
                                                    "isLandScapePhotoSet",
                                                    false);
                                            prefsEditor.putBoolean(
                                                    "isAllRepeat", true);
                                            AppSettings.portraitBgColorChanged = false;
                                            prefsEditor.putBoolean(
                                                    "ispotraitbgcolorchange",
                                                    false);
                                            AppSettings.landscapeBgColorChanged = false;
                                            prefsEditor
                                                    .putBoolean(
                                                            "islandscapebgcolorchange",
                                                            false);
                                            if (AppSettings.useParallelExecutor)
                                                prefsEditor.apply();
                                            else
                                                prefsEditor.commit();
                                            AppSettings
                                                    .updateBackground(getApplicationContext());
                                            AppSettings
                                                    .applyAllRepeat(getApplicationContext());
                                            return null;
                                        }
                                    }.execute();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // No keeps the custom photo or colour. Only the orientations without one get a
                    // background refresh, the same choice as in onItemClick. "photochange" is not
                    // written here.
                    public void onClick(DialogInterface dialog, int id) {
                        if (AppSettings.useParallelExecutor)
                            new AsyncTask<Void, Void, Void>() {
                                protected Void doInBackground(Void... params) {

                                    // Example: landscapeBgColorChanged true with both portrait
                                    // flags false. The third test matches, so only the portrait
                                    // background is refreshed and ispotraitbgcolorchange is stored
                                    // as false.
                                    if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.landscapePhotoSet
                                            && !AppSettings.portraitBgColorChanged
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "ispotraitbgcolorchange",
                                                        false);
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "islandscapebgcolorchange",
                                                        false);
                                    } else if (!AppSettings.landscapePhotoSet
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateLandscapeBackground(getApplicationContext());
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor.putBoolean(
                                                "islandscapebgcolorchange",
                                                false);
                                    } else if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.portraitBgColorChanged) {
                                        AppSettings
                                                .updatePortraitBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean("ispotraitbgcolorchange",
                                                        false);
                                    }
                                    // Staged together with the branch writes and saved in the same
                                    // batch just before applyAllRepeat.
                                    prefsEditor.putBoolean("isAllRepeat",
                                            false);
                                    if (AppSettings.useParallelExecutor)
                                        prefsEditor.apply();
                                    else
                                        prefsEditor.commit();
                                    AppSettings
                                            .applyAllRepeat(getApplicationContext());
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            new AsyncTask<Void, Void, Void>() {
                                // Serial copy of the No task above.
                                protected Void doInBackground(Void... params) {

                                    if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.landscapePhotoSet
                                            && !AppSettings.portraitBgColorChanged
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "ispotraitbgcolorchange",
                                                        false);
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "islandscapebgcolorchange",
                                                        false);
                                    } else if (!AppSettings.landscapePhotoSet
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateLandscapeBackground(getApplicationContext());
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor.putBoolean(
                                                "islandscapebgcolorchange",
                                                false);
                                    } else if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.portraitBgColorChanged) {
                                        AppSettings
                                                .updatePortraitBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean("ispotraitbgcolorchange",
                                                        false);
                                    }
                                    prefsEditor.putBoolean("isAllRepeat",
                                            false);
                                    if (AppSettings.useParallelExecutor)
                                        prefsEditor.apply();
                                    else
                                        prefsEditor.commit();
                                    AppSettings
                                            .applyAllRepeat(getApplicationContext());
                                    return null;
                                }
                            }.execute();
                    }
                }).show();
            }

            // The dialog is non-blocking, so execution reaches here as soon as it is shown or the
            // task is started. Returning on a missing pack does not stop the task or the dialog
            // started above.
            try {
                // If the pack cannot be found, its colours are not read or sent.
                res = getPackageManager().getResourcesForApplication(packName);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                return;
            }

            // Text and hint colours both come from "colorCode0". There is no catch, so a pack
            // without that colour throws here before anything is broadcast.
            AppSettings.textColor = AppSettings.hintColor = res.getColor(res
                    .getIdentifier("colorCode" + (0), "color", packName));

            try {
                AppSettings.swipeColor = res.getColor(res.getIdentifier(
                        "swipeColorCode" + (0), "color", packName));
            } catch (Exception e) {
                AppSettings.swipeColor = Color.WHITE;
            }

            // These colour puts join the shared editor's pending batch. They are written by the
            // save at the end of this branch, or by any earlier save from a running task.
            prefsEditor.putInt("swipeColorCode", AppSettings.swipeColor);
            prefsEditor.putInt("textColorCode", AppSettings.textColor);
            prefsEditor.putInt("hintColorCode", AppSettings.hintColor);

            // A static flag set on the UI thread before the broadcast, so code that reacts to the
            // broadcast can read it.
            AppSettings.themeChanged = true;

            // Unlike the row-tap intent, this one carries only "fromAlarm" and "isOnline".
            // Receivers get the colours from the preferences and static fields, not from extras.
            Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
            intent.putExtra("fromAlarm", true);
            intent.putExtra("isOnline", AppSettings.isOnlineTheme);
            sendBroadcast(intent);

            // The colours staged above are saved here, after the broadcast has already gone out.
            if (AppSettings.useParallelExecutor)
                prefsEditor.apply();
            else
                prefsEditor.commit();
        } else {
            // Checked off: theme 0 is highlighted and then applied much as a tap on row 0 would
            // be.
            themeAdapter.setSelectedTheme(themePaths.get(0));

            // A missing pack does not return here, so the select-all reset below is still saved.
            // The later null check stops only the colour broadcast.
            try {
                res = getPackageManager().getResourcesForApplication(packName);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            selectedAll = false;
            prefsEditor.putBoolean("isSelectedAll", selectedAll);
            // Runs before the save below. It uses the application context, unlike onItemClick,
            // which passes the activity.
            AppSettings.cancelAllRepeat(getApplicationContext());

            if (AppSettings.useParallelExecutor)
                prefsEditor.apply();
            else
                prefsEditor.commit();
            // Without the pack (uninstalled meanwhile) there are no colours to send.
            if (res == null)
                return;

            // Differs from the row-tap intent: the theme number is always 0, and a "hintColorCode"
            // extra is added. There are no "packName" or "folderName" extras.
            final Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
            intent.putExtra("isOnline", true);
            intent.putExtra("isSelectAll", false);
            intent.putExtra("onlineSelectedPackageName", packName);
            intent.putExtra("onlineSelectedThemeNo", 0);
            // Text and hint both use "colorCode0". This lookup has no catch, so a pack missing
            // that colour throws here after the preferences are already saved.
            intent.putExtra("textColorCode", res.getColor(res.getIdentifier(
                    "colorCode" + (0), "color", packName)));
            intent.putExtra("hintColorCode", res.getColor(res.getIdentifier(
                    "colorCode" + (0), "color", packName)));
            // Same white fallback as the row tap, but fixed to theme 0 whatever row was
            // highlighted before.
            try {
                AppSettings.swipeColor = res.getColor(res.getIdentifier(
                        "swipeColorCode0", "color", packName));
            } catch (Exception e) {
                AppSettings.swipeColor = Color.WHITE;
            }
            intent.putExtra("swipeColorCode", AppSettings.swipeColor);
            // Same choice as onItemClick: with none of the four custom flags set, the task runs at
            // once; otherwise the dialog asks first.
            if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet && !AppSettings.portraitBgColorChanged
                    && !AppSettings.landscapeBgColorChanged)
                if (AppSettings.useParallelExecutor) {
                    // Mirrors the row-tap task. It also sets onlineThemeIndex to 0 after the
                    // broadcast and before reloadKeyboard, from the worker thread.
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {

                            AppSettings.keyTransparency = 255;
                            AppSettings.topBgTransparency = 255;
                            prefsEditor.putInt("KeyTrans", 255);
                            prefsEditor.putInt("transparentTopbg", 255);
                            if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet
                                    && !AppSettings.portraitBgColorChanged
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.landscapePhotoSet
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                            }
                            prefsEditor.putBoolean("photochange", true);
                            if (AppSettings.useParallelExecutor)
                                prefsEditor.apply();
                            else
                                prefsEditor.commit();
                            sendBroadcast(intent);
                            // Set after the broadcast and before the reload, so the index is 0 by
                            // the time AppSettings.reloadKeyboard runs.
                            AppSettings.onlineThemeIndex = 0;
                            AppSettings
                                    .reloadKeyboard(getApplicationContext());
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Serial copy of the task above.
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {

                            AppSettings.keyTransparency = 255;
                            AppSettings.topBgTransparency = 255;
                            prefsEditor.putInt("KeyTrans", 255);
                            prefsEditor.putInt("transparentTopbg", 255);
                            if (!AppSettings.portraitPhotoSet && !AppSettings.landscapePhotoSet
                                    && !AppSettings.portraitBgColorChanged
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.landscapePhotoSet
                                    && !AppSettings.landscapeBgColorChanged) {
                                AppSettings.landscapePhotoSet = false;
                                prefsEditor.putBoolean("isLandScapePhotoSet",
                                        false);
                                AppSettings.landscapeBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "islandscapebgcolorchange", false);
                            } else if (!AppSettings.portraitPhotoSet && !AppSettings.portraitBgColorChanged) {
                                AppSettings.portraitPhotoSet = false;
                                prefsEditor.putBoolean("isPhotoSet", false);
                                AppSettings.portraitBgColorChanged = false;
                                prefsEditor.putBoolean(
                                        "ispotraitbgcolorchange", false);
                            }
                            prefsEditor.putBoolean("photochange", true);
                            if (AppSettings.useParallelExecutor)
                                prefsEditor.apply();
                            else
                                prefsEditor.commit();
                            sendBroadcast(intent);
                            AppSettings.onlineThemeIndex = 0;
                            AppSettings
                                    .reloadKeyboard(getApplicationContext());
                            return null;
                        }
                    }.execute();
                }
            else {
                // Non-cancelable Yes/No question, shown because a custom photo or colour is set
                // while a theme is being applied.
                AlertDialog.Builder adb = new AlertDialog.Builder(this);

                adb.setCancelable(false);
                adb.setMessage(R.string.Alert_string)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Yes clears both photos and both colours and sets full opacity and
                            // "photochange". It then saves, broadcasts theme 0, sets the index and
                            // reloads, all in one task.
                            public void onClick(DialogInterface dialog, int id) {
                                if (AppSettings.useParallelExecutor)
                                    new AsyncTask<Void, Void, Void>() {
                                        protected Void doInBackground(
                                                Void... params) {

                                            // Here the transparency is reset inside the task, not
                                            // in onClick as on the row-tap Yes path.
                                            AppSettings.keyTransparency = 255;
                                            AppSettings.topBgTransparency = 255;
                                            prefsEditor.putInt("KeyTrans",
                                                    255);
                                            prefsEditor.putInt(
                                                    "transparentTopbg", 255);
                                            AppSettings.portraitPhotoSet = false;
                                            AppSettings.landscapePhotoSet = false;
                                            prefsEditor.putBoolean(
                                                    "isPhotoSet", false);
                                            prefsEditor.putBoolean(
                                                    "isLandScapePhotoSet",
                                                    false);
                                            prefsEditor.putBoolean(
                                                    "photochange", true);
                                            AppSettings.portraitBgColorChanged = false;
                                            prefsEditor.putBoolean(
                                                    "ispotraitbgcolorchange",
                                                    false);
                                            AppSettings.landscapeBgColorChanged = false;
                                            prefsEditor
                                                    .putBoolean(
                                                            "islandscapebgcolorchange",
                                                            false);
                                            if (AppSettings.useParallelExecutor)
                                                prefsEditor.apply();
                                            else
                                                prefsEditor.commit();
                                            sendBroadcast(intent);
                                            AppSettings.onlineThemeIndex = 0;
                                            AppSettings
                                                    .reloadKeyboard(getApplicationContext());
                                            return null;
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    new AsyncTask<Void, Void, Void>() {
                                        // Serial copy of the Yes task.
                                        protected Void doInBackground(
                                                Void... params) {

                                            AppSettings.keyTransparency = 255;
                                            AppSettings.topBgTransparency = 255;
                                            prefsEditor.putInt("KeyTrans",
                                                    255);
                                            prefsEditor.putInt(
                                                    "transparentTopbg", 255);
                                            AppSettings.portraitPhotoSet = false;
                                            AppSettings.landscapePhotoSet = false;
                                            prefsEditor.putBoolean(
                                                    "isPhotoSet", false);
                                            prefsEditor.putBoolean(
                                                    "isLandScapePhotoSet",
                                                    false);
                                            prefsEditor.putBoolean(
                                                    "photochange", true);
                                            AppSettings.portraitBgColorChanged = false;
                                            prefsEditor.putBoolean(
                                                    "ispotraitbgcolorchange",
                                                    false);
                                            AppSettings.landscapeBgColorChanged = false;
                                            prefsEditor
                                                    .putBoolean(
                                                            "islandscapebgcolorchange",
                                                            false);
                                            if (AppSettings.useParallelExecutor)
                                                prefsEditor.apply();
                                            else
                                                prefsEditor.commit();
                                            sendBroadcast(intent);
                                            AppSettings.onlineThemeIndex = 0;
                                            AppSettings
                                                    .reloadKeyboard(getApplicationContext());
                                            return null;
                                        }
                                    }.execute();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // No keeps the custom background and refreshes only the orientations without
                    // one. It stores "photochange" as false, saves, broadcasts theme 0, sets the
                    // index and reloads.
                    public void onClick(DialogInterface dialog, int id) {
                        if (AppSettings.useParallelExecutor)
                            new AsyncTask<Void, Void, Void>() {
                                protected Void doInBackground(Void... params) {

                                    // Same three-way choice as the other No paths. When both
                                    // orientations have a custom photo or colour, no branch runs,
                                    // and only the later steps happen.
                                    if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.landscapePhotoSet
                                            && !AppSettings.portraitBgColorChanged
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "ispotraitbgcolorchange",
                                                        false);
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "islandscapebgcolorchange",
                                                        false);
                                    } else if (!AppSettings.landscapePhotoSet
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateLandscapeBackground(getApplicationContext());
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor.putBoolean(
                                                "islandscapebgcolorchange",
                                                false);
                                    } else if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.portraitBgColorChanged) {
                                        AppSettings
                                                .updatePortraitBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean("ispotraitbgcolorchange",
                                                        false);
                                    }
                                    // False records that the custom photo was kept. The save
                                    // follows so receivers of the broadcast see it.
                                    prefsEditor.putBoolean("photochange",
                                            false);
                                    if (AppSettings.useParallelExecutor)
                                        prefsEditor.apply();
                                    else
                                        prefsEditor.commit();
                                    // The captured intent carries the theme 0 colours read on the
                                    // UI thread before the dialog appeared.
                                    sendBroadcast(intent);
                                    AppSettings.onlineThemeIndex = 0;
                                    AppSettings
                                            .reloadKeyboard(getApplicationContext());
                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            new AsyncTask<Void, Void, Void>() {
                                // Serial copy of the No task above.
                                protected Void doInBackground(Void... params) {

                                    if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.landscapePhotoSet
                                            && !AppSettings.portraitBgColorChanged
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "ispotraitbgcolorchange",
                                                        false);
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean(
                                                        "islandscapebgcolorchange",
                                                        false);
                                    } else if (!AppSettings.landscapePhotoSet
                                            && !AppSettings.landscapeBgColorChanged) {
                                        AppSettings
                                                .updateLandscapeBackground(getApplicationContext());
                                        AppSettings.landscapeBgColorChanged = false;
                                        prefsEditor.putBoolean(
                                                "islandscapebgcolorchange",
                                                false);
                                    } else if (!AppSettings.portraitPhotoSet
                                            && !AppSettings.portraitBgColorChanged) {
                                        AppSettings
                                                .updatePortraitBackground(getApplicationContext());
                                        AppSettings.portraitBgColorChanged = false;
                                        prefsEditor
                                                .putBoolean("ispotraitbgcolorchange",
                                                        false);
                                    }
                                    prefsEditor.putBoolean("photochange",
                                            false);
                                    if (AppSettings.useParallelExecutor)
                                        prefsEditor.apply();
                                    else
                                        prefsEditor.commit();
                                    sendBroadcast(intent);
                                    // The index is set after the broadcast, as in the other theme
                                    // 0 tasks, and before the keyboard reload that follows.
                                    AppSettings.onlineThemeIndex = 0;
                                    AppSettings
                                            .reloadKeyboard(getApplicationContext());
                                    return null;
                                }
                            }.execute();
                    }
                }).show();
            }
        }
    }

}
