/*
 * An input method service that builds its keyboard view from a layout and repaints it from
 * AppSettings values whenever input starts. Key clicks become text committed through the current
 * InputConnection. Typing, deleting and selection changes all end in updateHints, which scans
 * AppSettings.wordList for words that start with the letters before the cursor and then rebuilds
 * the suggestion strip. Top-bar buttons either start activities or swap the key rows for a panel
 * in panelContainer. openPanel tracks which panel is open, and only onCreateInputView, showPanel
 * and showKeys set it. The panels call back into the public methods to change the language, apply
 * a built-in theme, or share GIFs and stickers into the editor's app.
 */
package fancy.keyboard.app.animekeyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.branolin.emojilib.emoji.EmojiKeyboardView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppSettings;
import unnamed.CacheLoader;
import unnamed.ColorGridAdapter;
import unnamed.EmojiData;
import unnamed.GifAdapter;
import unnamed.StickerGridAdapter;
import unnamed.GifItem;
import unnamed.HintAdapter;
import unnamed.LanguageAdapter;
import unnamed.SharedFileProvider;
import unnamed.StickerAdapter;
import unnamed.StickerItem;
import unnamed.UserDictionaryLoader;

/**
 * The keyboard: types into the editor the system binds it to, drawn from the saved theme settings
 * the way ChoosePhotoActivity previews them, with key sounds, word suggestions and the top bar's
 * panels (emoji, GIFs, stickers, the menu with layouts, languages and contacts, search).
 */
public class SimpleIME extends InputMethodService implements EmojiKeyboardView.EmojiListener {

    /** The running keyboard, set when it is created. */
    public static SimpleIME instance;
    /** Key text colour of each global theme index (tmpPos, see SubThemeActivity). */
    public static int[] textColors = {0xFFE0E5FF, 0xFFE0E0FF, 0xFFE5E0FF, 0xFFEAE0FF, 0xFFEFE0FF, 0xFFF4E0FF, 0xFFF9E0FF, 0xFF083828, 0xFF083832, 0xFF083238, 0xFF082838, 0xFF081D38, 0xFF081338, 0xFF080838, 0xFFFFE0E0, 0xFFFFEEE0, 0xFFFFFCE0, 0xFFF3FFE0, 0xFFE5FFE0, 0xFFE0FFE9, 0xFFE0FFF7, 0xFFE0F7FF, 0xFFE0E9FF, 0xFFE5E0FF, 0xFFF3E0FF, 0xFFFFE0FC, 0xFFFFE0EE, 0xFFFFE0F0, 0xFFFFE0E8, 0xFFFFE0E0};

    /** What the 26 letter keys (buttonq to buttonm, in QWERTY order) type, per row set. */
    static final String QWERTY = "qwertyuiopasdfghjklzxcvbnm";
    /**
     * Each row string is index-aligned with LETTER_KEY_IDS: character i is typed by key i, so
     * every string must hold exactly 26 characters. Under AZERTY, index 10 (buttona) types 'q'.
     */
    static final String AZERTY = "azertyuiopqsdfghjklwxcvbnm";
    static final String QWERTZ = "qwertzuiopasdfghjklyxcvbnm";
    /**
     * Replaces the letters by position while numbers is on. buttonq (index 0) types '1' and
     * buttona (index 10) types '@'.
     */
    static final String SYMBOLS = "1234567890@#$%&-+()*\"':;!?";
    /**
     * Caps both the matches collected by updateHints and the count given to HintAdapter.
     */
    static final int MAX_HINTS = 20;

    /**
     * Must stay in the same order as the row strings and LETTER_LABEL_IDS. keyListener turns a
     * clicked id into its index here, and typeKey reads that index in the row string.
     */
    static final int[] LETTER_KEY_IDS = {R.id.buttonq, R.id.buttonw, R.id.buttone, R.id.buttonr,
            R.id.buttont, R.id.buttony, R.id.buttonu, R.id.buttoni, R.id.buttono, R.id.buttonp,
            R.id.buttona, R.id.buttons, R.id.buttond, R.id.buttonf, R.id.buttong, R.id.buttonh,
            R.id.buttonj, R.id.buttonk, R.id.buttonl, R.id.buttonz, R.id.buttonx, R.id.buttonc,
            R.id.buttonv, R.id.buttonb, R.id.buttonn, R.id.buttonm};
    static final int[] LETTER_LABEL_IDS = {R.id.textViewq, R.id.textVieww, R.id.textViewe,
            R.id.textViewr, R.id.textViewt, R.id.textViewy, R.id.textViewu, R.id.textViewi,
            R.id.textViewo, R.id.textViewp, R.id.textViewa, R.id.textViews, R.id.textViewd,
            R.id.textViewf, R.id.textViewg, R.id.textViewh, R.id.textViewj, R.id.textViewk,
            R.id.textViewl, R.id.textViewz, R.id.textViewx, R.id.textViewc, R.id.textViewv,
            R.id.textViewb, R.id.textViewn, R.id.textViewm};
    /**
     * These keys share keyListener and the themed key background, but the listener dispatches each
     * one by its id.
     */
    static final int[] OTHER_KEY_IDS = {R.id.buttoncomma, R.id.buttondot, R.id.buttonshift,
            R.id.buttonDel, R.id.buttonSpace1, R.id.buttonENter, R.id.buttonnum};
    /**
     * These labels are styled at the smaller size in reloadTheme.
     */
    static final int[] OTHER_LABEL_IDS = {R.id.textViewcomma, R.id.textViewdot, R.id.textViewnum};
    /**
     * Paired by index with TOP_ICON_IDS. reloadTheme gives button i the icon i, tinted with the
     * text colour.
     */
    static final int[] TOP_BUTTON_IDS = {R.id.MenuButton, R.id.emojiButton, R.id.artButton,
            R.id.gifButton, R.id.soundButton, R.id.searchButton, R.id.closeButton};
    static final int[] TOP_ICON_IDS = {R.drawable.menu_unpresed10, R.drawable.emoji_unpresed10,
            R.drawable.art_unpresed10, R.drawable.gif_unpresed10, R.drawable.sound_unpress10,
            R.drawable.search_unpresed10, R.drawable.close_unpresed10};
    /**
     * Paired by index with KEY_ICON_IDS in the same way as the top-bar buttons.
     */
    static final int[] KEY_ICON_VIEW_IDS = {R.id.shiftIcon, R.id.delIcon, R.id.spaceIcon, R.id.enterIcon};
    static final int[] KEY_ICON_IDS = {R.drawable.btn_shift_off10, R.drawable.btn_back10,
            R.drawable.btn_space10, R.drawable.btn_enter10};

    View inputView;
    FrameLayout keyboardFrame, panelContainer;
    View keyRows, topBar;
    ImageView backgroundView, shiftIcon;
    HorizontalScrollView hintScroll;
    LinearLayout hintStrip;
    /**
     * Filled in onCreateInputView in LETTER_LABEL_IDS order, so label i shows what key i types.
     */
    TextView[] letterLabels = new TextView[26];
    TextView numLabel;
    HintAdapter hintAdapter;
    /**
     * Set in reloadTheme. stickerPanel also reads them for its grid height, and the contacts
     * button reads keyboardHeight.
     */
    int keyboardHeight, topBarHeight;
    /** Id of the top-bar button whose panel is shown, 0 while the keys are. */
    int openPanel;

    /**
     * Always one of the three letter row strings, as returned by rowsForLanguage.
     */
    String letters = QWERTY;
    /**
     * shifted acts once: typeKey clears it after the next letter. numbers makes the letter keys
     * type SYMBOLS.
     */
    boolean shifted, numbers;

    AudioManager audioManager;
    SoundPool soundPool;
    /**
     * loadedSoundRes is the resource last asked for, and loadedSampleId is the id SoundPool.load
     * returned for it. soundLoaded turns true only when the load listener reports that sample
     * finished.
     */
    int loadedSoundRes, loadedSampleId;
    boolean soundLoaded;

    /** The GIFs and the stickers of the category on show, by grid position. */
    ArrayList<GifItem> gifItems = new ArrayList<GifItem>();
    ArrayList<StickerItem> stickerItems = new ArrayList<StickerItem>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A null dataDir is taken to mean the settings are not yet loaded in this process.
        if (AppSettings.dataDir == null)
            AppSettings.loadSettings(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Up to four streams at once, so quick key presses can overlap instead of cutting each
        // other off.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // the key press that asked for a new sound plays it once it is loaded
                if (sampleId == loadedSampleId && status == 0) {
                    soundLoaded = true;
                    pool.play(sampleId, 1, 1, 1, 0, 1f);
                }
            }
        });
        // Set before any view exists, so typeKey already has a row string.
        letters = rowsForLanguage();
        // The words are loaded only when the shared list is empty, so a re-created service keeps
        // the list already in memory.
        if (AppSettings.wordList.isEmpty())
            loadWords();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance that
        // registered itself is kept.
        if (instance == this)
            instance = null;
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // Inflated without a parent; the service places the returned view in its own window.
        inputView = getLayoutInflater().inflate(R.layout.input_view, null);
        keyboardFrame = (FrameLayout) inputView.findViewById(R.id.kbdFrame);
        backgroundView = (ImageView) inputView.findViewById(R.id.kbdBackground);
        panelContainer = (FrameLayout) inputView.findViewById(R.id.panelContainer);
        keyRows = inputView.findViewById(R.id.keyRows);
        topBar = inputView.findViewById(R.id.relativeChangeWight);
        hintScroll = (HorizontalScrollView) inputView.findViewById(R.id.hintScroll);
        hintStrip = (LinearLayout) inputView.findViewById(R.id.hintStrip);
        shiftIcon = (ImageView) inputView.findViewById(R.id.shiftIcon);
        numLabel = (TextView) inputView.findViewById(R.id.textViewnum);
        // Binds every letter key to the shared listener and keeps its label for updateLabels and
        // styling.
        for (int i = 0; i < LETTER_KEY_IDS.length; i++) {
            inputView.findViewById(LETTER_KEY_IDS[i]).setOnClickListener(keyListener);
            letterLabels[i] = (TextView) inputView.findViewById(LETTER_LABEL_IDS[i]);
        }
        for (int id : OTHER_KEY_IDS)
            inputView.findViewById(id).setOnClickListener(keyListener);
        for (int id : TOP_BUTTON_IDS)
            inputView.findViewById(id).setOnClickListener(topBarListener);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Handed the same list object that updateHints clears and refills in place. showHints then
        // reads each suggestion back through this adapter.
        hintAdapter = new HintAdapter(this, AppSettings.wordCache, MAX_HINTS, dm.widthPixels);
        // A fresh view starts on the key rows.
        openPanel = 0;
        // reloadTheme returns early without inputView, so it must run after the views above are
        // found.
        reloadTheme();
        updateLabels();
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Number and phone fields open on the symbol set, and every other class opens on letters.
        int inputClass = info.inputType & EditorInfo.TYPE_MASK_CLASS;
        numbers = inputClass == EditorInfo.TYPE_CLASS_NUMBER || inputClass == EditorInfo.TYPE_CLASS_PHONE;
        // Shift and any open panel are reset for each new field.
        shifted = false;
        letters = rowsForLanguage();
        showKeys();
        // settings changed meanwhile show from here on
        reloadTheme();
        updateLabels();
        updateHints();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // Moving the cursor or changing the text refreshes the suggestions for the word now before
        // the cursor.
        updateHints();
    }

    // ---- drawing from the saved settings ----

    /** Redraws the keyboard from the saved settings; AppSettings.reloadKeyboard calls it. */
    public void reloadTheme() {
        // Nothing to paint before onCreateInputView, which calls this method itself once the views
        // exist.
        if (inputView == null)
            return;
        Resources res = getResources();
        boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = res.getDisplayMetrics();
        // A saved height of 0 or less counts as unset. On a 1080x2340 screen the fallback is 2340
        // / 3 = 780 px in portrait and 1080 / 2 = 540 px in landscape.
        keyboardHeight = landscape ? AppSettings.landscapeHeight : AppSettings.portraitHeight;
        if (keyboardHeight <= 0)
            keyboardHeight = landscape ? Math.min(dm.widthPixels, dm.heightPixels) / 2
                    : Math.max(dm.widthPixels, dm.heightPixels) / 3;
        // keyboard_keys gives the top bar 1 part of the height and the key rows 4
        topBarHeight = keyboardHeight / 5;
        // The layout params are changed in place, so requestLayout is needed for the new height to
        // take effect.
        keyboardFrame.getLayoutParams().height = keyboardHeight;
        keyboardFrame.requestLayout();
        ((FrameLayout.LayoutParams) panelContainer.getLayoutParams()).topMargin = topBarHeight;
        hintScroll.getLayoutParams().height = topBarHeight;

        // Clears both the image and the colour first, so nothing from the previous theme is left
        // under the new one.
        backgroundView.setImageBitmap(null);
        backgroundView.setBackgroundColor(Color.TRANSPARENT);
        // Uses a plain colour when one was chosen for this orientation, else the saved photo file.
        // If that file cannot be decoded, decodeFile returns null and the background stays
        // transparent.
        if (landscape ? AppSettings.landscapeBgColorChanged : AppSettings.portraitBgColorChanged)
            backgroundView.setBackgroundColor(AppSettings.bgColor);
        else
            backgroundView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir()
                    + (landscape ? "/keyboard_image_land.png" : "/keyboard_image.png")));

        Drawable keyBg = null, topBg = null;
        // The drawables come from another installed package. A missing package throws, and a
        // missing name gives identifier 0, which getDrawable rejects by throwing. The catch then
        // leaves keyBg null.
        if (AppSettings.isOnlineTheme) {
            try {
                // a theme pack app holds top_bg<n> and key_unpresed<n> of its theme n
                String pkg = AppSettings.onlineThemePackageName;
                Resources themeRes = getPackageManager().getResourcesForApplication(pkg);
                topBg = themeRes.getDrawable(themeRes.getIdentifier("top_bg" + AppSettings.onlineThemeIndex, "drawable", pkg));
                keyBg = themeRes.getDrawable(themeRes.getIdentifier("key_unpresed" + AppSettings.onlineThemeIndex, "drawable", pkg));
            } catch (Exception e) {
                keyBg = null;
            }
        }
        // If either drawable is missing, both are taken from the built-in arrays, so the keys and
        // the top bar never mix sources.
        if (keyBg == null || topBg == null) {
            // tmpPos is the saved theme index. With keyBgFirstDefault off, the keys always use
            // entry 0 while the top bar follows the index.
            int pos = getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).getInt("tmpPos", 0);
            keyBg = res.getDrawable(themeDrawable(ChoosePhotoActivity.keyDrawableIds, AppSettings.keyBgFirstDefault ? pos : 0));
            topBg = res.getDrawable(themeDrawable(ChoosePhotoActivity.topBgDrawableIds, pos));
        }
        // Every key gets its own new drawable, because a single Drawable instance keeps one state
        // and one set of bounds and cannot serve several views.
        for (int id : LETTER_KEY_IDS)
            inputView.findViewById(id).setBackground(keyBackground(keyBg));
        for (int id : OTHER_KEY_IDS)
            inputView.findViewById(id).setBackground(keyBackground(keyBg));
        // The top bar and the hint strip each get their own copy at the same transparency.
        topBar.setBackground(withAlpha(topBg, AppSettings.topBgTransparency));
        hintScroll.setBackground(withAlpha(topBg, AppSettings.topBgTransparency));

        // SRC_IN paints each icon in the text colour while keeping the icon's own shape and alpha.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN);
        for (int i = 0; i < TOP_BUTTON_IDS.length; i++) {
            // mutate keeps the colour filter from spreading to other drawables loaded from the
            // same resource, which share state.
            Drawable icon = res.getDrawable(TOP_ICON_IDS[i]).mutate();
            icon.setColorFilter(tint);
            inputView.findViewById(TOP_BUTTON_IDS[i]).setBackground(icon);
        }
        for (int i = 0; i < KEY_ICON_VIEW_IDS.length; i++) {
            Drawable icon = res.getDrawable(KEY_ICON_IDS[i]).mutate();
            icon.setColorFilter(tint);
            inputView.findViewById(KEY_ICON_VIEW_IDS[i]).setBackground(icon);
        }

        Typeface typeface = keyTypeface();
        // Four key rows share the height left under the top bar. For 780 px with a 156 px bar,
        // each row is 156 px, giving 70.2 px letters and 54.6 px other labels.
        float rowHeight = (keyboardHeight - topBarHeight) / 4f;
        for (TextView label : letterLabels)
            styleLabel(label, typeface, rowHeight * 0.45f);
        for (int id : OTHER_LABEL_IDS)
            styleLabel((TextView) inputView.findViewById(id), typeface, rowHeight * 0.35f);
        // Rebuilds the strip so its items match the new theme.
        showHints();
    }

    static int themeDrawable(int[] ids, int pos) {
        // An index outside the array falls back to entry 0; pos 40 with 30 ids yields ids[0].
        return ids[pos >= 0 && pos < ids.length ? pos : 0];
    }

    /** A key's own copy of the theme's key drawable, at the key transparency, lit up while pressed. */
    Drawable keyBackground(Drawable keyBg) {
        // The pressed copy is darkened. LightingColorFilter multiplies each channel by 0xB0/0xFF
        // and adds 0x38, so white 255 becomes 176 + 56 = 232.
        Drawable pressed = withAlpha(keyBg, AppSettings.keyTransparency);
        pressed.setColorFilter(new LightingColorFilter(0xFFB0B0B0, 0x00383838));
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the pressed state must come
        // before the empty catch-all.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], withAlpha(keyBg, AppSettings.keyTransparency));
        return states;
    }

    static Drawable withAlpha(Drawable drawable, int alpha) {
        // A new drawable from the constant state, made mutable, gets its own alpha. Without
        // mutate, setAlpha would also change every drawable sharing that state.
        Drawable copy = drawable.getConstantState().newDrawable().mutate();
        copy.setAlpha(alpha);
        return copy;
    }

    void styleLabel(TextView label, Typeface typeface, float sizePx) {
        label.setTypeface(typeface);
        label.setTextColor(AppSettings.textColor);
        // Pixel units, since the sizes come from pixel heights.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    /**
     * The chosen font: 0 is the default, then the font list (assets, or files from "/"), then
     * the downloaded files of dataDir/fontFiles.
     */
    Typeface keyTypeface() {
        int style = AppSettings.currentFontStyle;
        List<String> fonts = AppSettings.allFonts.isEmpty() ? Arrays.asList(AppSettings.fontAssets) : AppSettings.allFonts;
        try {
            // Indexes past the font list count into the fontFiles folder: with 10 fonts, style 12
            // takes dir.list()[2]. Any failure, such as a missing file, a bad index or a null
            // listing, lands in the catch below.
            if (style > 0 && style < fonts.size()) {
                String path = fonts.get(style);
                return path.startsWith("/") ? Typeface.createFromFile(path) : Typeface.createFromAsset(getAssets(), path);
            } else if (style > 0) {
                File dir = new File(AppSettings.dataDir + "/fontFiles");
                return Typeface.createFromFile(new File(dir, dir.list()[style - fonts.size()]));
            }
        } catch (Exception e) {
            // a font that is gone falls back to the default
        }
        return Typeface.DEFAULT;
    }

    /** Key rows of the current language: English(AZERTY) is 1, English(QWERTZ) 2, others QWERTY. */
    static String rowsForLanguage() {
        // Only the values 1 and 2 change the rows.
        if (AppSettings.currentLang == 1)
            return AZERTY;
        if (AppSettings.currentLang == 2)
            return QWERTZ;
        return QWERTY;
    }

    void updateLabels() {
        if (inputView == null)
            return;
        // The same 26 labels show either symbols or letters; shift only uppercases letters.
        String keys = numbers ? SYMBOLS : letters;
        for (int i = 0; i < letterLabels.length; i++) {
            String key = String.valueOf(keys.charAt(i));
            letterLabels[i].setText(shifted && !numbers ? key.toUpperCase() : key);
        }
        // The number key shows the set it will switch to.
        numLabel.setText(numbers ? "ABC" : "123");
        // A half-transparent icon marks shift as off.
        shiftIcon.setAlpha(shifted ? 1f : 0.5f);
    }

    // ---- typing ----

    final View.OnClickListener keyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every key, including shift and the mode switch, plays the click sound before acting.
            playClick();
            int id = v.getId();
            // A linear search maps the clicked id to its index in the row string.
            for (int i = 0; i < LETTER_KEY_IDS.length; i++) {
                if (LETTER_KEY_IDS[i] == id) {
                    typeKey(i);
                    return;
                }
            }
            if (id == R.id.buttonshift) {
                shifted = !shifted;
                updateLabels();
            } else if (id == R.id.buttonDel) {
                deleteBeforeCursor();
            } else if (id == R.id.buttonSpace1) {
                commit(" ");
            } else if (id == R.id.buttonENter) {
                enter();
            } else if (id == R.id.buttonnum) {
                // Switching between sets also clears shift, so no shift carries over to letters.
                numbers = !numbers;
                shifted = false;
                updateLabels();
            } else if (id == R.id.buttoncomma) {
                commit(",");
            } else if (id == R.id.buttondot) {
                commit(".");
            }
        }
    };

    void typeKey(int index) {
        // Index runs from 0 to 25. With shift on and QWERTY rows, index 0 commits "Q"; shift then
        // turns off and the labels go back to lowercase.
        String key = String.valueOf((numbers ? SYMBOLS : letters).charAt(index));
        if (shifted && !numbers) {
            key = key.toUpperCase();
            shifted = false;
            updateLabels();
        }
        commit(key);
    }

    void commit(String text) {
        InputConnection ic = getCurrentInputConnection();
        // Without a connection the text is dropped, but the suggestions are still refreshed;
        // currentWord then gives an empty word and the list comes out empty.
        if (ic != null)
            ic.commitText(text, 1);
        updateHints();
    }

    /** Removes the selection, or the character (a whole surrogate pair) before the cursor. */
    void deleteBeforeCursor() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;
        // Flag 0 asks for plain text without styling.
        CharSequence selected = ic.getSelectedText(0);
        if (selected != null && selected.length() > 0) {
            ic.commitText("", 1);
        } else {
            // Two characters are read so a surrogate pair can be detected. An emoji such as
            // U+1F600 is stored as two chars, and deleting only one would leave half a character
            // behind.
            CharSequence before = ic.getTextBeforeCursor(2, 0);
            boolean pair = before != null && before.length() == 2
                    && Character.isSurrogatePair(before.charAt(0), before.charAt(1));
            // Deletes only before the cursor, never after it.
            ic.deleteSurroundingText(pair ? 2 : 1, 0);
        }
        updateHints();
    }

    /** The editor's action (send, search, next...) when it has one, else a new line. */
    void enter() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;
        EditorInfo info = getCurrentInputEditorInfo();
        // IME_MASK_ACTION keeps only the action bits of imeOptions, such as send or search.
        int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
        // A new line is typed when the editor sets IME_FLAG_NO_ENTER_ACTION or names no real
        // action; otherwise its action runs instead.
        if (info != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED)
            ic.performEditorAction(action);
        else
            commit("\n");
    }

    /** The chosen key sound: soundIds[selectedSoundId] through the pool, the system click for 0. */
    void playClick() {
        // An id of 0 or outside soundIds uses the system key click.
        int id = AppSettings.selectedSoundId;
        if (id <= 0 || id >= AppSettings.soundIds.length) {
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
            return;
        }
        int res = AppSettings.soundIds[id];
        // A newly chosen sound is loaded in the background, and the load listener plays it for
        // this press. The same sound plays straight away once loaded, and stays silent while its
        // load is still running.
        if (res != loadedSoundRes) {
            loadedSoundRes = res;
            soundLoaded = false;
            loadedSampleId = soundPool.load(this, res, 1);
        } else if (soundLoaded) {
            soundPool.play(loadedSampleId, 1, 1, 1, 0, 1f);
        }
    }

    // ---- suggestions ----

    /** The letters just before the cursor. */
    String currentWord() {
        InputConnection ic = getCurrentInputConnection();
        // At most 48 characters are read, so a longer word is cut to its last 48 letters.
        CharSequence before = ic == null ? null : ic.getTextBeforeCursor(48, 0);
        if (before == null)
            return "";
        int start = before.length();
        // Walks back over letters and apostrophes: after "say don't" the word is "don't", and
        // after "hi " it is empty.
        while (start > 0 && (Character.isLetter(before.charAt(start - 1)) || before.charAt(start - 1) == '\''))
            start--;
        return before.subSequence(start, before.length()).toString();
    }

    /** Fills AppSettings.wordCache with the words of wordList that start with the word typed. */
    void updateHints() {
        String word = currentWord();
        // Cleared first, so an empty word leaves no suggestions.
        AppSettings.wordCache.clear();
        if (word.length() > 0) {
            ArrayList<String> words = AppSettings.wordList;
            try {
                // Keeps list order and stops at MAX_HINTS. regionMatches with ignoreCase set
                // matches a case-insensitive prefix, so "th" matches "The".
                for (int i = 0; i < words.size() && AppSettings.wordCache.size() < MAX_HINTS; i++) {
                    String w = words.get(i);
                    if (w != null && w.regionMatches(true, 0, word, 0, word.length()))
                        AppSettings.wordCache.add(w);
                }
            } catch (RuntimeException e) {
                // a dictionary loader is refilling the list; the next key press looks again
            }
        }
        showHints();
    }

    /** The strip covers the top bar while there are suggestions and the keys are shown. */
    void showHints() {
        if (inputView == null)
            return;
        // The strip is rebuilt from scratch on every call.
        hintStrip.removeAllViews();
        for (int i = 0; i < hintAdapter.getCount(); i++) {
            final String hint = hintAdapter.getHint(i);
            // A null convertView makes the adapter build a new item each time.
            View item = hintAdapter.getView(i, null, hintStrip);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickHint(hint);
                }
            });
            hintStrip.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The strip shows only when no panel is open. The top bar goes INVISIBLE rather than GONE,
        // so it keeps its space in the layout.
        boolean show = openPanel == 0 && hintAdapter.getCount() > 0;
        hintScroll.setVisibility(show ? View.VISIBLE : View.GONE);
        topBar.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        // Scrolls back so the first suggestion is in view.
        hintScroll.scrollTo(0, 0);
    }

    /** Replaces the word being typed with the suggestion and a space. */
    void pickHint(String hint) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;
        // The word is read before deleting. For typed "hel" and hint "hello", 3 characters are
        // removed and "hello " is committed, all in one batch the editor sees as a single change.
        String word = currentWord();
        ic.beginBatchEdit();
        ic.deleteSurroundingText(word.length(), 0);
        ic.commitText(hint + " ", 1);
        ic.endBatchEdit();
        updateHints();
    }

    /** Loads the selected language's dictionary and user words, as the boot screen does. */
    void loadWords() {
        try {
            // The base name is the part before '(' if there is one, else the part before '.'. A
            // name with neither, a null list or a bad index throws, and the catch below handles
            // it.
            String name = AppSettings.selectedLanguages.get(AppSettings.selectedLanguage);
            String base = name.contains("(") ? name.substring(0, name.indexOf('('))
                    : name.substring(0, name.indexOf('.'));
            File dictionary = new File(AppSettings.dataDir + "/dictionaries/" + base + ".txt");
            if (dictionary.exists())
                new CacheLoader(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictionary);
            File userWords = new File(AppSettings.userDictDir + base + ".txt");
            if (userWords.exists())
                new UserDictionaryLoader(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userWords);
        } catch (RuntimeException e) {
            // no usable language selected: no suggestions
        }
    }

    // ---- the top bar and its panels ----

    final View.OnClickListener topBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Close, search and sound act the same whether a panel is open or not. Pressing the
            // button of the open panel goes back to the keys.
            if (id == R.id.closeButton) {
                requestHideSelf(0);
            } else if (id == R.id.searchButton) {
                startFromKeyboard(new Intent(SimpleIME.this, SearchActivity.class));
            } else if (id == R.id.soundButton) {
                startFromKeyboard(new Intent(SimpleIME.this, SoundListActivity.class));
            } else if (id == openPanel) {
                showKeys();
            } else if (id == R.id.emojiButton) {
                showPanel(id, emojiPanel());
            } else if (id == R.id.gifButton) {
                showPanel(id, gifPanel());
            } else if (id == R.id.artButton) {
                showPanel(id, stickerPanel());
            } else if (id == R.id.MenuButton) {
                showPanel(id, menuPanel());
            }
        }
    };

    void startFromKeyboard(Intent intent) {
        // Starting an activity from a service, which is not an activity context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Replaces any open panel. The key rows go INVISIBLE, so the frame keeps its size, and
     * showHints hides the strip because openPanel is now set.
     */
    void showPanel(int buttonId, View panel) {
        openPanel = buttonId;
        panelContainer.removeAllViews();
        panelContainer.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panelContainer.setVisibility(View.VISIBLE);
        keyRows.setVisibility(View.INVISIBLE);
        showHints();
    }

    void showKeys() {
        // Reset even before the view exists, so the next view starts on the keys.
        openPanel = 0;
        if (inputView == null)
            return;
        panelContainer.removeAllViews();
        panelContainer.setVisibility(View.GONE);
        keyRows.setVisibility(View.VISIBLE);
        showHints();
    }

    View emojiPanel() {
        // panelContainer is passed only for layout params, with no attaching. setCallback routes
        // emoji, sticker and backspace events to this service's listener methods.
        EmojiKeyboardView view = (EmojiKeyboardView) getLayoutInflater().inflate(R.layout.emoji_keyboard, panelContainer, false);
        view.setCallback(this);
        ((ImageButton) view.findViewById(R.id.backspace)).setColorFilter(AppSettings.textColor, PorterDuff.Mode.SRC_IN);
        return view;
    }

    /** The GIFs of assets/gifimage, then those downloaded to dataDir/gif. */
    View gifPanel() {
        // Rebuilt on each open, so grid positions match the indexes onGifClicked looks up.
        gifItems.clear();
        try {
            String[] names = getAssets().list("gifimage");
            // Asset GIFs come first in sorted order, with ".gif" (4 chars) cut off. sourceType 0
            // marks assets and 1 marks downloaded files, which onGifClicked reads from
            // dataDir/gif.
            Arrays.sort(names);
            for (String name : names)
                if (name.endsWith(".gif"))
                    gifItems.add(new GifItem(name.substring(0, name.length() - 4), false, 0));
        } catch (IOException e) {
            // no GIFs to show
        }
        for (File file : sortedFiles(new File(AppSettings.dataDir, "gif")))
            if (file.getName().endsWith(".gif"))
                gifItems.add(new GifItem(file.getName().substring(0, file.getName().length() - 4), true, 1));
        GridView grid = new GridView(this);
        // Four columns in landscape and three in portrait, in this panel and the sticker panel
        // alike.
        int columns = isLandscape() ? 4 : 3;
        grid.setNumColumns(columns);
        grid.setAdapter(new GifAdapter(this, gifItems, columns));
        return grid;
    }

    /** The stickers of the chosen category over the strip of categories (folders of dataDir/sticker). */
    View stickerPanel() {
        final View panel = getLayoutInflater().inflate(R.layout.keyboard_sticker, panelContainer, false);
        final ArrayList<StickerItem> categories = new ArrayList<StickerItem>();
        // The saved category stays only if its folder still exists; otherwise the first folder is
        // used, or an empty name when there are none.
        boolean selectedFound = false;
        for (File folder : sortedFiles(new File(AppSettings.dataDir, "sticker"))) {
            if (folder.isDirectory()) {
                categories.add(new StickerItem(folder.getName(), true, 1, "", ""));
                selectedFound |= folder.getName().equals(AppSettings.selectedSticker);
            }
        }
        if (!selectedFound)
            AppSettings.selectedSticker = categories.isEmpty() ? "" : categories.get(0).name;
        // The "more" entry, of type 2, is always last and opens the download activity instead of a
        // category.
        categories.add(new StickerItem("more", false, 2, "", ""));

        final LinearLayout strip = (LinearLayout) panel.findViewById(R.id.categoryStrip);
        final StickerAdapter adapter = new StickerAdapter(this, categories, "category");
        for (int i = 0; i < categories.size(); i++) {
            final StickerItem category = categories.get(i);
            View item = adapter.getView(i, null, strip);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category.type == 2) {
                        startFromKeyboard(new Intent(SimpleIME.this, StickerDownloadActivity.class));
                    } else {
                        AppSettings.selectedSticker = category.name;
                        // Choosing a category rebuilds the whole panel for that category.
                        showPanel(R.id.artButton, stickerPanel());
                    }
                }
            });
            strip.addView(item);
        }

        stickerItems.clear();
        // Only entries ending in .png become stickers, so any folders found here are skipped.
        for (File file : sortedFiles(new File(AppSettings.dataDir + "/sticker/" + AppSettings.selectedSticker)))
            if (file.getName().endsWith(".png"))
                stickerItems.add(new StickerItem(file.getName().substring(0, file.getName().length() - 4), true, 1, "", ""));
        GridView grid = (GridView) panel.findViewById(R.id.stickerGrid);
        int columns = isLandscape() ? 4 : 3;
        grid.setNumColumns(columns);
        // The grid gets the keyboard height less the top bar and 48 dp. At density 2.75 that is
        // 780 - 156 - 132 = 492 px.
        int gridHeight = keyboardHeight - topBarHeight - Math.round(48 * getResources().getDisplayMetrics().density);
        grid.setAdapter(new StickerGridAdapter(this, stickerItems, columns, gridHeight, AppSettings.selectedSticker));
        return panel;
    }

    /** The built-in layouts, the chosen languages and the contacts button. */
    View menuPanel() {
        View panel = getLayoutInflater().inflate(R.layout.keyboard_menu, panelContainer, false);
        ArrayList<String> layouts = new ArrayList<String>();
        // Five labels, "Theme 1" to "Theme 5".
        for (int i = 1; i <= 5; i++)
            layouts.add("Theme " + i);
        ((GridView) panel.findViewById(R.id.layoutGrid)).setAdapter(new ColorGridAdapter(this, layouts));
        ((ListView) panel.findViewById(R.id.langList)).setAdapter(new LanguageAdapter(this, AppSettings.selectedLanguages));
        panel.findViewById(R.id.contactsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SimpleIME.this, ContactListActivity.class);
                // The contacts screen is told which app is being typed in and how tall the
                // keyboard is.
                intent.putExtra("pkgName", editorPackage());
                intent.putExtra("kbdHeight", keyboardHeight);
                startFromKeyboard(intent);
            }
        });
        return panel;
    }

    boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    static File[] sortedFiles(File dir) {
        // listFiles returns null for a missing folder or a plain file; the empty array then lets
        // callers loop without a check.
        File[] files = dir.listFiles();
        if (files == null)
            return new File[0];
        // Sorting by path gives a stable order, so the positions the adapters show match the lists
        // read later.
        Arrays.sort(files);
        return files;
    }

    // ---- what the panels call ----

    /** LanguageAdapter chose AppSettings.currentLang: its rows, and suggestions from its words. */
    public void onLanguageChanged() {
        // A new language resets shift and the symbol set, closes any panel and refreshes
        // suggestions under the new rows.
        letters = rowsForLanguage();
        shifted = false;
        numbers = false;
        showKeys();
        updateLabels();
        updateHints();
    }

    /**
     * A layout of the menu: the built-in theme of that index, applied as SubThemeActivity applies a
     * theme it lists (colours, keys, background, no photo, colour or transparency left).
     */
    public void onLayoutSelected(final int position) {
        // Clears online, static and select-all themes, and stops any repeating theme work, before
        // the built-in theme is applied.
        AppSettings.isOnlineTheme = false;
        AppSettings.staticTheme = false;
        AppSettings.selectAll = false;
        AppSettings.cancelAllRepeat(this);
        // Keys and top bar return to full opacity.
        AppSettings.keyTransparency = AppSettings.topBgTransparency = 255;
        AppSettings.portraitPhotoSet = AppSettings.landscapePhotoSet = false;
        AppSettings.portraitBgColorChanged = AppSettings.landscapeBgColorChanged = false;
        // The same values are saved with apply, which writes in the background, so they survive a
        // restart.
        getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE).edit()
                .putBoolean("onlineThemeSelected", false).putBoolean("staticTheme", false)
                .putBoolean("isSelectedAll", false).putInt("theme_no", position).putInt("folderPosition", 0)
                .putInt("KeyTrans", 255).putInt("transparentTopbg", 255)
                .putBoolean("isPhotoSet", false).putBoolean("isLandScapePhotoSet", false)
                .putBoolean("ispotraitbgcolorchange", false).putBoolean("islandscapebgcolorchange", false)
                .apply();
        // Colours and keys are applied right here. The background files are written on a separate
        // thread, which holds the application context rather than the service.
        AppSettings.applyThemeColor(this, position);
        AppSettings.applyThemeKeys(this, position);
        final Context app = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // writes the theme's background files, then asks for a redraw
                AppSettings.applyTheme(app, position);
            }
        }).start();
        // Goes back to the keys at once; the redraw comes when the background thread finishes.
        showKeys();
    }

    /** A GIF of the GIF panel, sent into the app being typed in. */
    public void onGifClicked(int position) {
        // position indexes gifItems as built by the most recent gifPanel.
        GifItem item = gifItems.get(position);
        String name = item.name + ".gif";
        try {
            // Copies the GIF into the share folder, from dataDir/gif for downloaded ones and from
            // assets otherwise, and shares that copy.
            File copy = new File(SharedFileProvider.getShareDir(this), name);
            AppSettings.copy(item.sourceType == 1 ? new FileInputStream(AppSettings.dataDir + "/gif/" + name)
                    : getAssets().open("gifimage/" + name), copy);
            share(copy, "image/gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The sticker at position of the category folder on show, sent into the app being typed in. */
    public void sendSticker(int position, String folder) {
        // The folder comes from the caller, and the name comes from stickerItems at the same grid
        // position.
        sendFile(new File(folder, stickerItems.get(position).name + ".png"));
    }

    void sendFile(File file) {
        try {
            File copy = new File(SharedFileProvider.getShareDir(this), file.getName());
            AppSettings.copy(new FileInputStream(file), copy);
            share(copy, "image/png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    String editorPackage() {
        EditorInfo info = getCurrentInputEditorInfo();
        // "none" is the marker share checks for when no editor package is known.
        return info == null || info.packageName == null ? "none" : info.packageName;
    }

    /**
     * Shares the file into the editor's app, as ContactListActivity shares a contact into pkgName;
     * the chooser when that app takes no such share.
     */
    void share(File file, String type) {
        // A content URI from the provider, together with FLAG_GRANT_READ_URI_PERMISSION, lets the
        // receiving app open the copy.
        Uri uri = SharedFileProvider.getUri(this, file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        String pkg = editorPackage();
        if (!pkg.equals("none")) {
            try {
                // A copy of the intent is aimed at the editor's app. If that app takes no such
                // share, ActivityNotFoundException falls through to the chooser.
                startActivity(new Intent(send).setPackage(pkg));
                return;
            } catch (ActivityNotFoundException e) {
                // the app takes no shares of this type
            }
        }
        // The chooser also needs FLAG_ACTIVITY_NEW_TASK because it starts from the service.
        Intent chooser = Intent.createChooser(send, "Send");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    // ---- the emoji panel ----

    @Override
    public void onEmojiSelected(long emoji) {
        // The emoji arrives as a number, is turned into text and is committed like a typed key, so
        // suggestions refresh too.
        commit(EmojiData.toText(emoji));
    }

    @Override
    public void onStickerSelected(String uri) {
        sendFile(new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri));
    }

    @Override
    public void onBackspace() {
        // Deletes exactly as the keyboard's Del key does, including whole surrogate pairs.
        deleteBeforeCursor();
    }
}
