/*
 * Robolectric tests of the SimpleIME keyboard bound to a single-line editor, typed on by clicking
 * its key views. Each test calls start with an imeOptions value. start builds a new activity,
 * editor and service, attaches the view and binds it as the framework does. This means a second
 * call replaces screen, editText, ime and view. setUp reloads the saved settings, empties the word
 * list and applies theme 0 before each test. The tests then set AppSettings fields and call
 * onStartInputView again to see them applied. The checks cover the editor's text, key labels and
 * colours, suggestions, sounds and backgrounds, and each state is rendered with Screens.draw.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppSettings;

/** The keyboard (SimpleIME) bound to an editor as the system binds it, typed on by its keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardTest {

    Context app = RuntimeEnvironment.getApplication();
    Activity screen;
    SimpleIME ime;
    View view;
    EditText editText;
    /**
     * The last editor action id the editor's listener received, such as IME_ACTION_SEND.
     */
    int action;

    @Before
    public void setUp() {
        AppSettings.dataDir = null; // this run's files folder, not an earlier test's
        // Both heights are reset before loading; the landscape test sets landscapeHeight itself
        // and restores -1 at its end.
        AppSettings.portraitHeight = AppSettings.landscapeHeight = -1;
        AppSettings.loadSettings(app);
        // Emptied so that suggestions come only from the words a test adds.
        AppSettings.wordList.clear();
        theme(0);
    }

    /** An app with an editor over the keyboard; the keyboard is bound to the editor as the system does. */
    void start(int imeOptions) {
        screen = Robolectric.setupActivity(Activity.class);
        editText = new EditText(screen);
        // A single-line editor with a listener, so that the enter key's action can be seen.
        editText.setSingleLine();
        editText.setImeOptions(imeOptions);
        // Returning true consumes the action, so with IME_ACTION_SEND the enter key adds no
        // newline and the text stays "q".
        editText.setOnEditorActionListener((v, id, e) -> { action = id; return true; });
        ime = Robolectric.buildService(SimpleIME.class).create().get();
        view = ime.onCreateInputView();
        LinearLayout layout = new LinearLayout(screen);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The editor takes the leftover height (weight 1) and the keyboard wraps its own height
        // below it.
        layout.addView(editText, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(view, new LinearLayout.LayoutParams(-1, -2));
        screen.setContentView(layout);
        EditorInfo info = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(info);
        info.packageName = "com.example.chat";
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
    }

    /**
     * Clicks the key views in the order given, as a user taps them.
     */
    void press(int... ids) {
        for (int id : ids)
            view.findViewById(id).performClick();
    }

    String label(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Applies colour, keys and theme for index i, the three steps setUp and the theme test use
     * together.
     */
    void theme(int i) {
        AppSettings.applyThemeColor(app, i);
        AppSettings.applyThemeKeys(app, i);
        AppSettings.applyTheme(app, i);
    }

    /** The README's second start: a word typed by its keys reaches the editor; the screen is drawn. */
    @Test
    public void typesAWordIntoTheEditor() {
        start(EditorInfo.IME_ACTION_NONE);
        // Shift capitalises only the next letter: shift, h, i gives "Hi", and the rest stays
        // lowercase.
        press(R.id.buttonshift, R.id.buttonh, R.id.buttoni, R.id.buttonSpace1,
                R.id.buttont, R.id.buttonh, R.id.buttone, R.id.buttonr, R.id.buttone, R.id.buttondot);
        assertEquals("Hi there.", editText.getText().toString());
        Screens.draw(screen, "keyboard_typing");
    }

    @Test
    public void keysShiftDeleteEnterAndNumbers() {
        start(EditorInfo.IME_ACTION_NONE);
        // Delete on an empty editor leaves it empty.
        press(R.id.buttonDel);
        assertEquals("", editText.getText().toString());
        press(R.id.buttonshift);
        assertEquals("Q", label(R.id.textViewq));
        // The shift pressed above gives "Q" and then falls back to lowercase, so q, q, enter gives
        // "Qq\n".
        press(R.id.buttonq, R.id.buttonq, R.id.buttonENter);
        assertEquals("Qq\n", editText.getText().toString());
        // Delete removes the newline, and the number key switches the layout, its label now
        // offering "ABC" to go back.
        press(R.id.buttonDel, R.id.buttonnum);
        assertEquals("ABC", label(R.id.textViewnum));
        // In the number layout q types "1" and p types "0"; after switching back, q types "q", so
        // the text becomes "Qq10q".
        press(R.id.buttonq, R.id.buttonp, R.id.buttonnum, R.id.buttonq);
        assertEquals("Qq10q", editText.getText().toString());
        assertEquals("123", label(R.id.textViewnum));

        // A new editor whose enter key sends: enter now fires the action instead of typing.
        start(EditorInfo.IME_ACTION_SEND);
        // Sound 2 is chosen after start, so the sound chosen at the key press is the one checked.
        AppSettings.selectedSoundId = 2;
        press(R.id.buttonq, R.id.buttonENter);
        assertEquals(EditorInfo.IME_ACTION_SEND, action);
        assertEquals("q", editText.getText().toString());
        // the key sound chosen in SoundListActivity plays once loaded
        shadowOf(ime.soundPool).notifyResourceLoaded(AppSettings.soundIds[2], true);
        // The sound plays only once the pool reports it loaded.
        assertTrue(shadowOf(ime.soundPool).wasResourcePlayed(AppSettings.soundIds[2]));
    }

    @Test
    public void suggestsWordsOfThePrefixAndReplacesTheWord() {
        // Only the first two words begin with "he".
        AppSettings.wordList.addAll(Arrays.asList("hello", "help", "world"));
        start(EditorInfo.IME_ACTION_NONE);
        ViewGroup strip = (ViewGroup) view.findViewById(R.id.hintStrip);
        press(R.id.buttonh, R.id.buttone);
        // Typing "he" fills wordCache with the matching words in list order, and the hint strip
        // becomes visible.
        assertEquals(Arrays.asList("hello", "help"), AppSettings.wordCache);
        assertEquals(View.VISIBLE, view.findViewById(R.id.hintScroll).getVisibility());
        Screens.draw(view, "keyboard_hints", 720, 1280);
        strip.getChildAt(1).performClick();
        // Choosing "help" replaces the typed "he" and adds a space; the strip is then emptied and
        // hidden.
        assertEquals("help ", editText.getText().toString());
        assertEquals(0, strip.getChildCount());
        assertEquals(View.GONE, view.findViewById(R.id.hintScroll).getVisibility());
    }

    /** Theme, font, photo and colour backgrounds, transparency and landscape as the view draws them. */
    @Test
    public void drawsTheSavedThemeFontAndBackground() throws Exception {
        theme(14);
        // Font style 5 gives a non-default typeface, while style 0 later gives Typeface.DEFAULT.
        AppSettings.currentFontStyle = 5;
        start(EditorInfo.IME_ACTION_NONE);
        press(R.id.buttonshift, R.id.buttonh, R.id.buttoni);
        TextView key = (TextView) view.findViewById(R.id.textViewq);
        assertEquals(SimpleIME.textColors[14], key.getCurrentTextColor());
        assertNotSame(Typeface.DEFAULT, key.getTypeface());
        ImageView background = (ImageView) view.findViewById(R.id.kbdBackground);
        // Theme 14 draws a bitmap as the keyboard background.
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        Screens.draw(screen, "keyboard_theme14");

        theme(7);
        AppSettings.currentFontStyle = 0;
        // A 720×426 gradient photo saved as keyboard_image.png in the files folder, where the
        // keyboard reads its photo background.
        Bitmap photo = Bitmap.createBitmap(720, 426, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 720; x++)
            for (int y = 0; y < 426; y++)
                photo.setPixel(x, y, Color.rgb(x * 255 / 720, 120, y * 255 / 426));
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "keyboard_image.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppSettings.keyTransparency = 120;
        // onStartInputView reads the settings again, so the new font and key transparency apply
        // without rebuilding the view.
        ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
        assertSame(Typeface.DEFAULT, key.getTypeface());
        // keyTransparency 120 becomes the alpha of the key background, so 120 is read back.
        assertEquals(120, view.findViewById(R.id.buttonq).getBackground().getCurrent().getAlpha());
        Screens.draw(screen, "keyboard_photo");

        // With the portrait colour flag set, the background bitmap is cleared and bgColor fills
        // the view, while textColor colours the keys.
        AppSettings.portraitBgColorChanged = true;
        AppSettings.bgColor = 0xFF2E7D32;
        AppSettings.textColor = Color.YELLOW;
        ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        assertEquals(0xFF2E7D32, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(Color.YELLOW, key.getCurrentTextColor());
        Screens.draw(screen, "keyboard_colour");

        // Turned to landscape: the portrait colour flag no longer applies, so the bitmap
        // background returns.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
        AppSettings.landscapeHeight = 300;
        AppSettings.textColor = SimpleIME.textColors[7];
        ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
        // landscapeHeight 300 sets the keyboard frame to 300 px.
        assertEquals(300, view.findViewById(R.id.kbdFrame).getLayoutParams().height);
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        Screens.draw(screen.getWindow().getDecorView(), "keyboard_land", 1280, 720);
        // Reset to the value setUp uses, since the field is static.
        AppSettings.landscapeHeight = -1;
    }
}
