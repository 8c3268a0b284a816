/*
 * Robolectric tests of language choice, dictionaries and the word list the keyboard suggests from.
 * A ContentServer serves a temporary folder, and served is its Dictionary folder under the package
 * id, which the dictionary screen lists and downloads from. dictionary and userWords write word
 * files on the device, one word per line. settle waits for the AsyncTask workers and then runs
 * their main-thread results. startKeyboard, keyboardLanguages, tapRow and type drive the keyboard
 * and the list screens as a user would. The Rows provider stands in for the contacts and user
 * dictionary during the boot test. Each test ends with the server stopped in tearDown.
 */
package fancy.keyboard.app.animekeyboard;

import static fancy.keyboard.app.animekeyboard.DownloadsTest.openFromHome;
import static fancy.keyboard.app.animekeyboard.DownloadsTest.put;
import static fancy.keyboard.app.animekeyboard.DownloadsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import contentserver.ContentServer;
import unnamed.AppConfig;
import unnamed.AppSettings;

/** Languages and dictionaries, and the word lists the keyboard suggests from (at boot). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanguagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ContentServer server;
    File served;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppSettings.dataDir = null;
        AppSettings.loadSettings(app);
        AppSettings.wordList.clear();
        // The loaded flag and the boot activity instance are reset together with the word list, so
        // nothing a previous boot filled carries over.
        AppSettings.loaded = false;
        StartBootActivity.instance = null;
        // The server folder the dictionary screen reads; it is created only when a test puts a
        // file into it.
        served = new File(tmp.getRoot(), AppConfig.packageId + "/Dictionary");
        server = ContentServer.start(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the words, one per line, as the device dictionary dictionaries/<name>.txt under the
     * data folder.
     */
    static void dictionary(String name, String... words) throws Exception {
        put(new File(AppSettings.dataDir + "/dictionaries/" + name + ".txt"), String.join("\n", words).getBytes());
    }

    static void userWords(String name, String... words) throws Exception {
        put(new File(AppSettings.userDictDir + name + ".txt"), String.join("\n", words).getBytes());
    }

    /** Waits until the background tasks (word loaders, lists) have finished and handed on. */
    static void settle() throws Exception {
        // a worker handed its task counts as active only once it runs it: until then it is runnable
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t ->
                        t.getName().startsWith("AsyncTask #") && t.getState() == Thread.State.RUNNABLE));
        // Runs the results that finished tasks posted to the main thread, such as word lists
        // handed to the settings.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row at position of a list (the adapter's row with its listeners). */
    static void tapRow(ListView list, int position) {
        // Builds the row through the adapter, so rows off screen can be tapped and their listeners
        // are attached.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The keyboard as the system starts it for another app's text field. */
    static SimpleIME startKeyboard() {
        Activity chat = Robolectric.setupActivity(Activity.class);
        EditText field = new EditText(chat);
        chat.setContentView(field);
        SimpleIME ime = Robolectric.buildService(SimpleIME.class).create().get();
        // The built view is kept by the service as inputView, which the helpers below use.
        ime.onCreateInputView();
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = "com.example.chat";
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
        return ime;
    }

    /** Taps the letter keys whose labels spell text. */
    static void type(SimpleIME ime, String text) {
        // For each character, clicks the letter key whose current label equals it. Characters with
        // no key are skipped, and the labels follow the layout in use, so the same text types on
        // QWERTY and AZERTY.
        for (char c : text.toCharArray())
            for (int i = 0; i < ime.letterLabels.length; i++)
                if (ime.letterLabels[i].getText().toString().equals(String.valueOf(c)))
                    ime.inputView.findViewById(SimpleIME.LETTER_KEY_IDS[i]).performClick();
    }

    /** The keyboard's menu with the chosen languages, drawn. */
    static ListView keyboardLanguages(SimpleIME ime, String screen) {
        // Opening the menu shows the list of chosen languages, which is returned for tapping.
        ime.inputView.findViewById(R.id.MenuButton).performClick();
        Screens.draw(ime.inputView, screen, 720, 1280);
        return (ListView) ime.inputView.findViewById(R.id.langList);
    }

    @Test
    public void languagesChosenOnTheLanguageScreenRuleTheKeyboard() throws Exception {
        dictionary("French", "bonjour", "bonsoir");
        LangActivity screen = (LangActivity) openFromHome(R.id.btn_languages);
        ListView list = (ListView) screen.findViewById(R.id.listlang);
        Screens.draw(screen, "languages");
        // Entries are stored as "name.index": rows 1 and 11 add "English(AZERTY).1" and
        // "French.11" after the preselected "English.0", and the list is saved as a JSON array.
        tapRow(list, 1);
        tapRow(list, 11);
        assertEquals(Arrays.asList("English.0", "English(AZERTY).1", "French.11"), AppSettings.selectedLanguages);
        assertEquals("[\"English.0\",\"English(AZERTY).1\",\"French.11\"]",
                app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getString("SelectedLanguages", null));
        Screens.draw(screen, "languages_three");

        // confirm loads the dictionary of the last one chosen; its name has no "("
        screen.findViewById(R.id.button1).performClick();
        settle();
        // Confirm loads French.txt, the dictionary of the last language chosen, and closes the
        // screen.
        assertTrue(AppSettings.wordList.containsAll(Arrays.asList("bonjour", "bonsoir")));
        assertTrue(screen.isFinishing());

        SimpleIME ime = startKeyboard();
        ListView languages = keyboardLanguages(ime, "keyboard_languages");
        assertEquals(3, languages.getAdapter().getCount());
        tapRow(languages, 1);
        // Row 1 switches the letters to AZERTY: the first ten are "azertyuiop" and the first key
        // reads "a".
        assertEquals("azertyuiop", ime.letters.substring(0, 10));
        assertEquals("a", ime.letterLabels[0].getText().toString());
        Screens.draw(ime.inputView, "keyboard_azerty", 720, 1280);
        tapRow(keyboardLanguages(ime, "keyboard_languages_2"), 2);
        // French uses the QWERTY letters again, and its name is saved as "SelectLangName".
        assertEquals("q", ime.letterLabels[0].getText().toString());
        assertEquals("French", AppSettings.selectedLangName);
        assertEquals("French", app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getString("SelectLangName", null));
    }

    @Test
    public void theLastLanguageStaysChecked() throws Exception {
        LangActivity screen = Robolectric.setupActivity(LangActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listlang);
        Screens.draw(screen, "languages_last");
        tapRow(list, 0);
        // Tapping the only chosen language does not remove it: it stays in the list and its box
        // stays checked.
        assertEquals(Arrays.asList("English.0"), AppSettings.selectedLanguages);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.langselection)).isChecked());
    }

    @Test
    public void confirmLoadsTheDictionaryNamedBeforeTheBracketAndSkipsAMissingOne() throws Exception {
        dictionary("English", "hello", "help");
        userWords("English", "helga");
        LangActivity screen = Robolectric.setupActivity(LangActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listlang);
        Screens.draw(screen, "languages_qwertz");
        // Row 2 is "English(QWERTZ).2"; confirm strips the part from "(" and reads English.txt.
        tapRow(list, 2);
        screen.findViewById(R.id.button1).performClick();
        settle();
        // "English(QWERTZ).2" reads English.txt, and the user words stay beside the dictionary
        assertEquals(Arrays.asList("helga", "hello", "help"), sorted(AppSettings.wordList));

        // Arabic has no dictionary on the device: nothing is loaded, the words stay
        screen = Robolectric.setupActivity(LangActivity.class);
        list = (ListView) screen.findViewById(R.id.listlang);
        // Row 3 is Arabic, with no file under dictionaries, so the word list keeps what it had.
        tapRow(list, 3);
        screen.findViewById(R.id.button1).performClick();
        settle();
        assertEquals(Arrays.asList("helga", "hello", "help"), sorted(AppSettings.wordList));
        assertTrue(screen.isFinishing());
    }

    /**
     * A sorted copy in natural String order, where capitals sort first: "Anna", "Bob" and "Maria"
     * come before "hello".
     */
    static List<String> sorted(List<String> words) {
        List<String> copy = new ArrayList<>(words);
        copy.sort(null);
        return copy;
    }

    @Test
    public void dictionaryDownloadedFromTheServerIsSuggestedOnTheKeyboard() throws Exception {
        dictionary("German", "hallo");
        put(new File(served, "English.txt"), "hello\nhelp\nhelp\n".getBytes());
        put(new File(served, "French.txt"), "bonjour\n".getBytes());
        put(new File(served, "German.txt"), "hallo\n".getBytes());

        final DictionaryActivity screen = (DictionaryActivity) openFromHome(R.id.btn_dictionaries);
        // Three entries: German is on the device and listed first as available, English and French
        // are only on the server, and the server's German.txt is not listed twice.
        waitFor(() -> screen.dictionaries.size() == 3);
        assertEquals("German", screen.dictionaries.get(0).name);
        assertTrue(screen.dictionaries.get(0).available);
        assertEquals("English", screen.dictionaries.get(1).name);
        assertFalse(screen.dictionaries.get(1).available);
        Screens.draw(screen, "dictionaries");

        ListView list = screen.listView;
        // Position 1, English, starts a download shown by a progress dialog, which closes when the
        // download finishes.
        list.performItemClick(null, 1, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Screens.draw(progress.findViewById(android.R.id.content), "dictionary_downloading", 720, 1280);
        waitFor(() -> !progress.isShowing());
        assertTrue(screen.dictionaries.get(1).available);
        // The file is saved byte for byte, duplicate line included.
        assertEquals("hello\nhelp\nhelp\n", new String(java.nio.file.Files.readAllBytes(
                new File(AppSettings.dataDir + "/dictionaries/English.txt").toPath())));
        Screens.draw(screen, "dictionaries_downloaded");

        SimpleIME ime = startKeyboard();
        // Row 0, English.0, loads English.txt into the word list before typing.
        tapRow(keyboardLanguages(ime, "keyboard_menu"), 0);
        settle();
        type(ime, "hel");
        // the file's duplicate "help" is suggested once
        assertEquals(Arrays.asList("hello", "help"), sorted(AppSettings.wordCache));
        // One hint view for each suggested word.
        assertEquals(2, ime.hintStrip.getChildCount());
        Screens.draw(ime.inputView, "keyboard_suggestions", 720, 1280);
    }

    @Test
    public void dictionaryScreenWhenTheServerFailsOrLacksTheFolder() throws Exception {
        dictionary("German", "hallo");
        // no Dictionary folder on the server: only the device's dictionaries
        final DictionaryActivity screen = Robolectric.setupActivity(DictionaryActivity.class);
        settle();
        // With no Dictionary folder on the server, only the device's German is listed, and no
        // toast appears.
        assertEquals(1, screen.dictionaries.size());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        put(new File(served, "English.txt"), "hello\n".getBytes());
        final DictionaryActivity listed = Robolectric.setupActivity(DictionaryActivity.class);
        waitFor(() -> listed.dictionaries.size() == 2);
        Screens.draw(listed, "dictionaries_failing");
        // Stopped after listing, so the download that follows fails: English stays unavailable and
        // no file is written.
        server.stop();
        listed.listView.performItemClick(null, 1, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(listed.dictionaries.get(1).available);
        assertFalse(new File(AppSettings.dataDir + "/dictionaries/English.txt").exists());

        // With the server down, a new screen can only list the device's dictionaries and shows
        // this toast.
        Robolectric.setupActivity(DictionaryActivity.class);
        waitFor(() -> "Connect Internet to get more dictionaries Online".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers one column of rows, as the device's contacts and user dictionary do. */
    static class Rows extends ContentProvider {
        final String column;
        final String[] values;

        Rows(String column, String... values) {
            this.column = column;
            this.values = values;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{column});
            for (String value : values)
                cursor.addRow(new Object[]{value});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void bootFillsTheWordListOnceEachFromAllSources() throws Exception {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new Rows(ContactsContract.Contacts.DISPLAY_NAME, "Anna Maria", "Bob"));
        ShadowContentResolver.registerProviderInternal(UserDictionary.AUTHORITY,
                new Rows(UserDictionary.Words.WORD, "kawaii", "Bob"));
        dictionary("English", "hello", "hello", "Anna");
        userWords("English", "nyan", "kawaii");

        Robolectric.buildActivity(StartBootActivity.class).setup();
        settle();
        // Names are split ("Anna Maria" gives "Anna" and "Maria"), and each word appears once
        // though "hello", "Bob", "kawaii" and "Anna" each come twice across the sources.
        assertEquals(Arrays.asList("Anna", "Bob", "Maria", "hello", "kawaii", "nyan"), sorted(AppSettings.wordList));
    }
}
