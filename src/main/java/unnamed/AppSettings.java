package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.StartBootActivity;

import fancy.keyboard.app.animekeyboard.SimpleIME;
import fancy.keyboard.app.animekeyboard.receivers.MyNewNotifReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONArray;

/**
 * The app's shared state: one static field per setting, filled from the preferences by
 * loadSettings under the keys the screens write.
 */
public class AppSettings {

    public static final String PREFS_NAME = "AnimeKeyboardPrefs";
    /**
     * apply() and executeOnExecutor need API 9 and 11; below that the callers commit and run
     * tasks serially.
     */
    public static final boolean useParallelExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** Root of the app's downloaded data: dictionaries/, fontFiles/, gif/, video/, sticker/. */
    public static String dataDir;
    /** Folder of the user's own word lists; ends with a separator. */
    public static String userDictDir;
    public static boolean appReady = false;

    // keyboard and screen sizes in pixels; -1 until measured
    public static int screenWidth, screenHeight;
    public static int portraitWidth, portraitHeight = -1;
    public static int landscapeWidth, landscapeHeight = -1;

    // background photo and colour, per orientation
    public static boolean portraitPhotoSet, landscapePhotoSet;
    public static boolean portraitBgColorChanged, landscapeBgColorChanged;
    public static int bgColor = Color.BLACK;

    // colours, transparency and font of the keys
    public static int textColor = Color.WHITE, hintColor = Color.WHITE, swipeColor = Color.WHITE;
    public static boolean textColorChanged;
    public static float hintTextSize = 18;
    public static int keyTransparency = 255, topBgTransparency = 255;
    public static int currentFontStyle = 0;
    public static int fontMode = 0;
    /** Font file of each font index: 0 is Default, 1 to 26 fontAssets, then system font paths. */
    public static ArrayList<String> allFonts = new ArrayList<>();
    public static final String[] fontAssets = {"Default",
            "fonts/Closeup.ttf", "fonts/Panefresco.ttf", "fonts/AardvarkCafe.ttf", "fonts/Ultra.ttf",
            "fonts/Typewritter.ttf", "fonts/AYearWithoutRain.ttf", "fonts/AA-TypeWritter.ttf",
            "fonts/Abricos.ttf", "fonts/Texgy-Recursor.ttf", "fonts/King-Richard.ttf",
            "fonts/Alienoid-Flux.ttf", "fonts/Leander.ttf", "fonts/Maiden-Orange.ttf",
            "fonts/Marketing-Script.ttf", "fonts/Becker.ttf", "fonts/Podkova.ttf", "fonts/Renault.ttf",
            "fonts/X-Files.ttf", "fonts/Monitorica-Rg.ttf", "fonts/Johanna-Italic.ttf",
            "fonts/London.ttf", "fonts/Sofia.ttf", "fonts/Slot.ttf", "fonts/ShortStack.ttf",
            "fonts/Rousseau.ttf", "fonts/Twilight.ttf"};

    // built-in theme: tmpPos is the global theme index into the colour tables
    public static int themeIndex, themeNo;
    public static boolean staticTheme, selectAll, selectAllDisabled, themeChanged;
    public static boolean keyBgFirstDefault = true;
    public static boolean skipBackground, skipWallpaper, skipNextNotif;
    /** Swipe trail colour of each global theme index, beside SimpleIME.textColors. */
    public static int[] swipeColors = {
            0xFFFFDD32, 0xFFFFFF32, 0xFFDCFF32, 0xFFBBFF32, 0xFF99FF32, 0xFF76FF32, 0xFF54FF32, // 1galaxy
            0xFF8C0E38, 0xFF8C0E1C, 0xFF8C1C0E, 0xFF8C380E, 0xFF8C540E, 0xFF8C700E, 0xFF8C8C0E, // 2glass
            0xFF32FFFF, 0xFF32A0FF, 0xFF3242FF, 0xFF8132FF, 0xFFDF32FF, 0xFFFF32C0, 0xFFFF3262, // 3neon
            0xFFFF6232, 0xFFFFC032, 0xFFDFFF32, 0xFF81FF32, 0xFF32FF42, 0xFF32FFA0,
            0xFF0E8C4D, 0xFF0E8C62, 0xFF0E8C77}; // 4sakura

    // theme pack installed as another app
    public static boolean isOnlineTheme;
    public static String onlineThemePackageName;
    public static int onlineThemeIndex, onlineThemeCount;

    // languages and words
    /** Chosen languages as "Name.position" of LangActivity's list. */
    public static ArrayList<String> selectedLanguages = new ArrayList<>();
    public static int selectedLanguage, currentLang, langChangeFlag;
    public static String selectedLangName = "English";
    public static ArrayList<String> wordList = new ArrayList<>();
    public static ArrayList<String> wordCache = new ArrayList<>();
    public static boolean loaded;

    // sounds, stickers, keyboard panels
    public static int selectedSoundId = 0;
    /** Key sounds; entry 0 stands for the system click. */
    public static int[] soundIds = {0, R.raw.key_sound1, R.raw.key_sound2, R.raw.key_sound3,
            R.raw.key_sound4, R.raw.key_sound5, R.raw.key_sound6};
    public static String selectedSticker = "";
    public static boolean searchVisible, contactListOpen, contactPermissionGranted;
    public static ArrayList<String> directSharePackages = new ArrayList<>();
    public static ArrayList<String> directSharePackagesAlt = new ArrayList<>();

    // reminder notification
    public static Timer timer = new Timer();
    public static int notificationId = 1;
    public static boolean notificationPending, fiveMinEnabled = true, sevenDayEnabled, fiveMinMode;
    public static int alarmHour = 20, alarmMinute = 0, alarmSecond = 0;
    public static long alarmOffsetMillis = 86400000L, alarmInterval = AlarmManager.INTERVAL_DAY;
    public static long nextAlarmTime, baseTime;

    /** Reads every saved setting back into the fields. */
    public static void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (dataDir == null) {
            dataDir = context.getFilesDir().getAbsolutePath();
            userDictDir = dataDir + "/userdictionaries/";
        }
        new File(dataDir, "dictionaries").mkdirs();
        new File(dataDir, "sticker").mkdirs();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        measureKeyboard(context);

        portraitPhotoSet = prefs.getBoolean("isPhotoSet", false);
        landscapePhotoSet = prefs.getBoolean("isLandScapePhotoSet", false);
        portraitBgColorChanged = prefs.getBoolean("ispotraitbgcolorchange", false);
        landscapeBgColorChanged = prefs.getBoolean("islandscapebgcolorchange", false);
        bgColor = prefs.getInt("defaultBgColor", Color.BLACK);
        textColorChanged = prefs.getBoolean("isColorCodeChange", false);
        textColor = prefs.getInt("textColorCode", Color.WHITE);
        hintColor = prefs.getInt("hintColorCode", textColor);
        swipeColor = prefs.getInt("swipeColorCode", Color.WHITE);
        keyTransparency = prefs.getInt("KeyTrans", 255);
        topBgTransparency = prefs.getInt("transparentTopbg", 255);
        currentFontStyle = prefs.getInt("CurrFontStyle", 0);
        allFonts = toList(prefs.getString("allfonts", null));

        themeNo = prefs.getInt("theme_no", 0);
        staticTheme = prefs.getBoolean("staticTheme", false);
        selectAll = prefs.getBoolean("isSelectedAll", false);
        isOnlineTheme = prefs.getBoolean("onlineThemeSelected", false);
        onlineThemePackageName = prefs.getString("onlineSelectedThemePackageName", null);
        onlineThemeIndex = prefs.getInt("onlineSelectedThemeNo", 0);
        onlineThemeCount = prefs.getInt("totalOnlineThemes", 0);

        selectedLanguages = toList(prefs.getString("SelectedLanguages", null));
        if (selectedLanguages.isEmpty())
            selectedLanguages.add("English.0");
        currentLang = prefs.getInt("CurrLang", 0);
        selectedLanguage = prefs.getInt("SelectLang", 0);
        selectedLangName = prefs.getString("SelectLangName", "English");
        langChangeFlag = prefs.getInt("flg_lang_change", 0);

        selectedSoundId = prefs.getInt("selectedSountID", 0);
        // ContactListActivity's ALLOW stores false: the key says whether to ask for contacts again
        contactPermissionGranted = !prefs.getBoolean("isContactReadPermission", true);
        fiveMinMode = prefs.getBoolean("fiveMinNoti", false);
        nextAlarmTime = prefs.getLong("tomorrowMili", System.currentTimeMillis() + alarmInterval);
        baseTime = prefs.getLong("CurrentMiliSeconds", System.currentTimeMillis());
    }

    /**
     * True when a dictionary load (CacheLoader), which clears wordList, has words of other sources
     * to put back: the boot screen's contact and user-dictionary words, or the selected language's
     * user dictionary file, which UserDictionaryLoader may have read before the clear.
     */
    public static boolean needsRefresh() {
        return StartBootActivity.instance != null || userWordsFile().exists();
    }

    /** Puts those words back into wordList. */
    public static void refresh(Context context) {
        if (StartBootActivity.instance != null)
            StartBootActivity.instance.loadWordSuggestions();
        File words = userWordsFile();
        if (words.exists())
            new UserDictionaryLoader(context).readWordList(words);
    }

    /** The selected language's user dictionary: userDictDir + its name up to "(" or "." + ".txt". */
    static File userWordsFile() {
        String name = selectedLanguages.isEmpty() ? ""
                : selectedLanguages.get(Math.min(selectedLanguage, selectedLanguages.size() - 1));
        int end = name.contains("(") ? name.indexOf('(') : name.indexOf('.');
        return new File(userDictDir + (end < 0 ? name : name.substring(0, end)) + ".txt");
    }

    /** Takes a newly seeded language list: its first entry becomes the current language. */
    public static void init(Context context) {
        selectedLanguage = 0;
        String first = selectedLanguages.get(0);
        currentLang = Integer.parseInt(first.substring(first.lastIndexOf(".") + 1));
        saveLanguages(context);
    }

    /** After the language list was edited: keeps the selected index inside it and saves it. */
    public static void reloadLanguages(Context context) {
        if (selectedLanguage >= selectedLanguages.size())
            selectedLanguage = selectedLanguages.size() - 1;
        saveLanguages(context);
    }

    static void saveLanguages(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("SelectedLanguages", new JSONArray(selectedLanguages).toString())
                .putInt("SelectLang", selectedLanguage)
                .putInt("CurrLang", currentLang)
                .commit();
    }

    static ArrayList<String> toList(String json) {
        ArrayList<String> list = new ArrayList<>();
        if (json == null)
            return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (Exception ignored) {
        }
        return list;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---- themes: applying one writes its background into the keyboard's image files ----

    /** Global theme index where each built-in folder starts, by folder position (0, 7, 14, 27). */
    static final int[] folderOffsets = {0, 7, 14, 27};
    /** How often "select all" moves on to the next theme. */
    public static long themeRotationInterval = AlarmManager.INTERVAL_DAY;

    /** The built-in theme of the global index as the background of both orientations. */
    public static void applyTheme(Context context, int index) {
        applyPortraitTheme(context, index);
        applyLandscapeTheme(context, index);
    }

    public static void applyPortraitTheme(Context context, int index) {
        writeBackground(context, builtinImage(context, index, staticTheme), false);
    }

    public static void applyLandscapeTheme(Context context, int index) {
        writeBackground(context, builtinImage(context, index, staticTheme), true);
    }

    /** Rotation step: the theme's text, hint and swipe colours replace any colour of the user's. */
    public static void applyThemeColor(Context context, int index) {
        if (SimpleIME.textColors != null && index < SimpleIME.textColors.length)
            textColor = hintColor = SimpleIME.textColors[index];
        swipeColor = swipeColors[index];
        textColorChanged = false;
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("isColorCodeChange", false).putInt("textColorCode", textColor)
                .putInt("hintColorCode", hintColor).putInt("swipeColorCode", swipeColor).apply();
    }

    /** Rotation step: the theme's background in each orientation that has no photo or colour. */
    public static void applyThemeBackground(Context context, int index) {
        boolean isStatic = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("staticTheme", staticTheme);
        Bitmap image = builtinImage(context, index, isStatic);
        if (!portraitPhotoSet && !portraitBgColorChanged)
            writeBackground(context, image, false);
        if (!landscapePhotoSet && !landscapeBgColorChanged)
            writeBackground(context, image, true);
    }

    /** Rotation step: the keys and top bar of the theme (tmpPos), then the keyboard redraws. */
    public static void applyThemeKeys(Context context, int index) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("tmpPos", index).apply();
        reloadKeyboard(context);
    }

    /**
     * The image of a built-in theme: background/ by position for static themes; otherwise the
     * file of the folder that holds the global index, in the order SubThemeActivity lists them.
     */
    static Bitmap builtinImage(Context context, int index, boolean isStatic) {
        try {
            AssetManager assets = context.getAssets();
            String folder = "background";
            int position = index;
            if (!isStatic) {
                int k = folderOffsets.length - 1;
                while (k > 0 && index < folderOffsets[k])
                    k--;
                String[] folders = assets.list("themes");
                Arrays.sort(folders); // in StartActivity's order
                folder = folders[k].replace(".png", "");
                position = index - folderOffsets[k];
            }
            InputStream in = assets.open(folder + "/" + assets.list(folder)[position]);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- theme packs: other installed apps with themes/ assets and colorCode<n> colours ----

    /** The pack of the online theme: the one the theme screens saved, else the one in use. */
    static String packName(Context context) {
        String pack = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("packName", null);
        return pack == null || pack.equals(context.getPackageName()) ? onlineThemePackageName : pack;
    }

    /** The pack theme onlineThemeIndex as the background of each orientation without a photo or colour. */
    public static void updateBackground(Context context) {
        if (!portraitPhotoSet && !portraitBgColorChanged)
            updatePortraitBackground(context);
        if (!landscapePhotoSet && !landscapeBgColorChanged)
            updateLandscapeBackground(context);
    }

    public static void updatePortraitBackground(Context context) {
        writeBackground(context, packImage(context), false);
    }

    public static void updateLandscapeBackground(Context context) {
        writeBackground(context, packImage(context), true);
    }

    /** Rotation step: the keyboard takes its keys and top bar from the pack's theme. */
    public static void applyOnlineKeys(Context context) {
        isOnlineTheme = true;
        onlineThemePackageName = packName(context);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("onlineThemeSelected", true)
                .putString("onlineSelectedThemePackageName", onlineThemePackageName)
                .putInt("onlineSelectedThemeNo", onlineThemeIndex).apply();
    }

    /** Rotation step: the pack theme's text and swipe colours, then the keyboard redraws. */
    public static void applyOnlineExtra(Context context) {
        try {
            String pack = packName(context);
            Resources res = context.getPackageManager().getResourcesForApplication(pack);
            textColor = hintColor = res.getColor(res.getIdentifier("colorCode" + onlineThemeIndex, "color", pack));
            int swipeId = res.getIdentifier("swipeColorCode" + onlineThemeIndex, "color", pack);
            if (swipeId != 0)
                swipeColor = res.getColor(swipeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reloadKeyboard(context);
    }

    /** Image onlineThemeIndex of the pack's themes/ assets, or null when the pack is gone. */
    static Bitmap packImage(Context context) {
        try {
            AssetManager assets = context.getPackageManager().getResourcesForApplication(packName(context)).getAssets();
            InputStream in = assets.open("themes/" + assets.list("themes")[onlineThemeIndex]);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- the keyboard's image files, its size, and the keyboard itself ----

    /** Sizes not measured yet: portrait a third of the long side high, landscape half the short side. */
    static void measureKeyboard(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        if (portraitWidth <= 0)
            portraitWidth = shortSide;
        if (portraitHeight <= 0)
            portraitHeight = longSide / 3;
        if (landscapeWidth <= 0)
            landscapeWidth = longSide;
        if (landscapeHeight <= 0)
            landscapeHeight = shortSide / 2;
    }

    /** Scales the image to the keyboard's size into keyboard_image.png or keyboard_image_land.png. */
    static void writeBackground(Context context, Bitmap image, boolean landscape) {
        if (image == null)
            return;
        measureKeyboard(context);
        File file = new File(context.getFilesDir(), landscape ? "keyboard_image_land.png" : "keyboard_image.png");
        Bitmap scaled = Bitmap.createScaledBitmap(image, landscape ? landscapeWidth : portraitWidth,
                landscape ? landscapeHeight : portraitHeight, true);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ImageRegistry.getInstance(context).register(file);
        reloadKeyboard(context);
    }

    /** Asks the running keyboard, if any, to redraw from the settings, on the main thread. */
    public static void reloadKeyboard(Context context) {
        themeChanged = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SimpleIME ime = SimpleIME.instance;
                if (ime != null)
                    ime.reloadTheme();
            }
        });
    }

    // ---- "select all": an alarm moves on to the next theme ----

    /**
     * Schedules the repeating alarm to MyNewNotifReceiver. Its first run comes at once and is
     * skipped, so the theme just applied stays for a whole interval.
     */
    public static void applyAllRepeat(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, MyNewNotifReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pending);
        skipNextNotif = true;
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), themeRotationInterval, pending);
    }

    /** Stops the rotation: a single theme was chosen, or "select all" switched off. */
    public static void cancelAllRepeat(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, 0,
                new Intent(context, MyNewNotifReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** At boot the alarms are gone: a saved "select all" is restored and scheduled again. */
    public static void loadSelection(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        selectAll = prefs.getBoolean("isSelectedAll", false);
        staticTheme = prefs.getBoolean("staticTheme", false);
        isOnlineTheme = prefs.getBoolean("onlineThemeSelected", false);
        if (selectAll)
            applyAllRepeat(context);
    }

    // ---- photos from the camera or the gallery ----

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        return sampleSize;
    }

    /** The file behind a gallery URI, from the media provider's DATA column; throws when there is none. */
    public static String getPathFromUri(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        String path = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } finally {
                cursor.close();
            }
        }
        if (path == null || !new File(path).canRead())
            throw new FileNotFoundException("no readable file for " + uri);
        return path;
    }

    /** Copies what the URI opens into the cache folder and gives that file's path. */
    public static String getPathFromUriFallback(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "picked_photo");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new FileNotFoundException(uri.toString());
        copy(in, file);
        return file.getAbsolutePath();
    }

    /** Writes what the stream gives into the file and closes both. */
    public static void copy(InputStream in, File to) throws IOException {
        try {
            FileOutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
