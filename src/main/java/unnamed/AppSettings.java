package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import fancy.keyboard.app.animekeyboard.R;

import java.util.ArrayList;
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
    public static int hintTextColor = Color.WHITE;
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
    public static int[] swipeColors = new int[0];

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
    public static int[] soundIds = {0};
    public static String selectedSticker = "";
    public static boolean searchVisible, contactListOpen, contactPermissionGranted;
    public static ArrayList<String> directSharePackages = new ArrayList<>();
    public static ArrayList<String> directSharePackagesAlt = new ArrayList<>();

    // reminder notification
    public static Timer timer = new Timer();
    public static int notificationId = 1;
    public static boolean notificationPending, fiveMinEnabled = true, sevenDayEnabled, fiveMinMode;
    public static int alarmHour = 20, alarmMinute = 0, alarmMinuteExtra = 0;
    public static long alarmOffsetMillis = 86400000L, alarmInterval = 86400000L;
    public static long nextAlarmTime, baseTime;

    /** Reads every saved setting back into the fields. */
    public static void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (dataDir == null) {
            dataDir = context.getFilesDir().getAbsolutePath();
            userDictDir = dataDir + "/userdictionaries/";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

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
        contactPermissionGranted = prefs.getBoolean("isContactReadPermission", false);
        fiveMinMode = prefs.getBoolean("fiveMinNoti", false);
        nextAlarmTime = prefs.getLong("tomorrowMili", System.currentTimeMillis() + alarmInterval);
        baseTime = prefs.getLong("CurrentMiliSeconds", System.currentTimeMillis());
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
}
