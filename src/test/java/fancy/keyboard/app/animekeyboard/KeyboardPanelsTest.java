/*
 * Robolectric tests that drive the keyboard's top-bar panels and the screens they open, the way a
 * user would. setUp resets the static AppSettings fields the tests change and reloads the saved
 * settings. It then creates the SimpleIME service, places its input view under an EditText in an
 * activity window, and binds it to that editor as an input for "com.example.chat". Each test
 * writes any image files it needs with png, opens a panel with open, and clicks inside it. It then
 * checks what reached the editor, the shared preferences, the intents recorded on the
 * application's shadow, or the latest toast. settle and Screens.draw are called between steps so
 * that background loads finish and each state is also rendered as a picture.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppSettings;
import unnamed.EmojiData;

/** The keyboard's top-bar panels and the screens it opens (contacts, search), used as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardPanelsTest {

    /**
     * The Robolectric application; its shadow records every activity start, which started() reads
     * back.
     */
    Application app = RuntimeEnvironment.getApplication();
    SimpleIME ime;
    View view;
    EditText editText;

    @Before
    public void setUp() throws Exception {
        AppSettings.dataDir = null; // this run's files folder, not an earlier test's
        AppSettings.portraitHeight = -1;
        AppSettings.loadSettings(app);
        // Cleared after loadSettings, so the sticker test starts with no saved category, whatever
        // the stored preferences hold.
        AppSettings.selectedSticker = "";
        Activity screen = Robolectric.setupActivity(Activity.class);
        editText = new EditText(screen);
        // create() runs the service's onCreate, which must happen before onCreateInputView builds
        // the keyboard view.
        ime = Robolectric.buildService(SimpleIME.class).create().get();
        view = ime.onCreateInputView();
        // shown in a window, as the system shows the keyboard in its own
        LinearLayout layout = new LinearLayout(screen);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        layout.addView(view);
        screen.setContentView(layout);
        EditorInfo info = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(info);
        // Set by hand after the editor fills the rest of info; the share intents and the contacts
        // screen are expected to carry this package name.
        info.packageName = "com.example.chat";
        // doStartInput is InputMethodService's own hidden entry point, so it is reached by
        // reflection to attach the connection and EditorInfo as the framework does;
        // onStartInputView then prepares the view for that editor.
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
    }

    /**
     * Writes a 64×64 PNG of one solid colour to path under AppSettings.dataDir, creating its
     * folders. It relies on setUp having run loadSettings first. The content is PNG even when the
     * name ends in .gif, because the tests only check that the file exists and how large it is.
     */
    void png(String path, int color) throws Exception {
        File f = new File(AppSettings.dataDir, path);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    /** Lets loads off the main thread finish and their results show. */
    static void settle() throws Exception {
        // About one second of real time in 50 ms steps, so that worker threads can finish; each
        // idleMainLooper then runs the results they posted to the main thread.
        for (int i = 0; i < 20; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
    }

    /** Opens a top-bar panel and draws the keyboard with it. */
    ViewGroup open(int button, String name) throws Exception {
        view.findViewById(button).performClick();
        settle();
        Screens.draw(view, name, 720, 1280);
        // The panel shown is the panel container's first child; each test looks inside it for the
        // grid or list it needs.
        return (ViewGroup) ((ViewGroup) view.findViewById(R.id.panelContainer)).getChildAt(0);
    }

    Intent started() {
        // Pops the oldest started intent not yet read, so each call consumes one and the calls
        // must follow the order of the clicks.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The ACTION_SEND into the editor's app; returns the size of the file it hands over. */
    int assertSentToEditorApp(Intent send, String type, String name) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.chat", send.getPackage());
        assertEquals(type, send.getType());
        // The shared file travels as the EXTRA_STREAM content Uri; its last path segment is the
        // file name the receiving app sees.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(name, uri.getLastPathSegment());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // available() on this local stream gives the bytes left, which is the whole file
            // length since nothing has been read yet.
            return in.available();
        }
    }

    @Test
    public void emojiPanelTypesEmojiAndKeepsRecentOnes() throws Exception {
        ViewPager pager = (ViewPager) open(R.id.emojiButton, "panel_emoji").findViewById(R.id.pager);
        // Page 0 is the recent list, which is empty at start, so the panel opens on page 1, the
        // first category.
        assertEquals("no recent emoji: the first category", 1, pager.getCurrentItem());
        // Pages are tagged with their position, so tag 1 finds the first category's page.
        ViewGroup page = (ViewGroup) pager.findViewWithTag(1);
        page.getChildAt(0).performClick();
        // The first cell of page 1 is getEmojis()[1][0]: pager page n shows data row n.
        String emoji = EmojiData.toText(EmojiData.getEmojis()[1][0]);
        assertEquals(emoji, editText.getText().toString());
        // One backspace empties the field, so an emoji is deleted as a whole even when it spans
        // more than one char.
        view.findViewById(R.id.backspace).performClick();
        assertEquals("", editText.getText().toString());

        // The button is clicked once more before open clicks it again. The reopened panel starts
        // on page 0, the recent list, which now holds just the one emoji typed.
        view.findViewById(R.id.emojiButton).performClick();
        pager = (ViewPager) open(R.id.emojiButton, "panel_emoji_recent").findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, ((AdapterView<?>) pager.findViewWithTag(0)).getCount());
    }

    @Test
    public void gifPanelSendsBuiltInAndDownloadedGifsIntoTheAppTypedIn() throws Exception {
        png("gif/cat.gif", Color.RED); // as the GIF store (GifDownloader) leaves them
        png("gif/owl.gif", Color.BLUE);
        AdapterView<?> grid = (AdapterView<?>) open(R.id.gifButton, "panel_gif");
        // 8 cells: the built-in GIFs come first and the two files written above take the last
        // places, with owl.gif at position 7.
        assertEquals(8, grid.getCount());
        // getChildAt(0) is the first laid-out cell, the built-in gif1.gif; only a non-empty
        // hand-over is checked for it.
        grid.getChildAt(0).performClick();
        assertTrue(assertSentToEditorApp(started(), "image/gif", "gif1.gif") > 0);
        // Position 7 may lie below the visible rows, so its cell is built through the adapter,
        // which also attaches the click listener.
        grid.getAdapter().getView(7, null, grid).performClick();
        // The size handed over equals the downloaded file's length, so the file is passed on
        // whole.
        assertEquals(new File(AppSettings.dataDir, "gif/owl.gif").length(),
                assertSentToEditorApp(started(), "image/gif", "owl.gif"));
    }

    @Test
    public void stickerPanelSendsAStickerAndSwitchesCategory() throws Exception {
        png("sticker/animals/cat.png", Color.RED);
        png("sticker/animals/dog.png", Color.BLUE);
        png("category/animals.png", Color.RED);
        // An empty category folder with no stickers, which becomes the second entry of the
        // category strip.
        new File(AppSettings.dataDir, "sticker/empty").mkdirs();
        ViewGroup panel = open(R.id.artButton, "panel_sticker");
        AdapterView<?> grid = (AdapterView<?>) panel.findViewById(R.id.stickerGrid);
        // The two stickers of "animals" are shown, the category with files that sorts first.
        assertEquals(2, grid.getCount());
        grid.getChildAt(1).performClick();
        assertTrue(assertSentToEditorApp(started(), "image/png", "dog.png") > 0);

        ((ViewGroup) panel.findViewById(R.id.categoryStrip)).getChildAt(1).performClick();
        // Switching category replaces the panel view, so it is looked up again.
        panel = (ViewGroup) ((ViewGroup) view.findViewById(R.id.panelContainer)).getChildAt(0);
        assertEquals("empty", AppSettings.selectedSticker);
        assertEquals(0, ((AdapterView<?>) panel.findViewById(R.id.stickerGrid)).getCount());
        ((ViewGroup) panel.findViewById(R.id.categoryStrip)).getChildAt(2).performClick();
        assertEquals(StickerDownloadActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void menuPanelChangesLanguageAndLayout() throws Exception {
        // A second language, so the language list has two rows and row 1 is the AZERTY layout.
        AppSettings.selectedLanguages.add("English(AZERTY).1");
        ViewGroup panel = open(R.id.MenuButton, "panel_menu");
        AdapterView<?> langs = (AdapterView<?>) panel.findViewById(R.id.langList);
        langs.getAdapter().getView(1, null, langs).performClick();
        assertEquals(1, AppSettings.currentLang);
        assertEquals(1, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("CurrLang", 0));
        assertEquals(View.VISIBLE, view.findViewById(R.id.keyRows).getVisibility());
        // After choosing, the key rows show again and the first letter key now reads "a", as on an
        // AZERTY keyboard.
        assertEquals("a", ((TextView) view.findViewById(R.id.textViewq)).getText().toString());

        panel = open(R.id.MenuButton, "panel_menu");
        AdapterView<?> layouts = (AdapterView<?>) panel.findViewById(R.id.layoutGrid);
        // The click goes to the button inside row 3, not to the row; the index is saved as
        // "tmpPos" and selects the key text colour textColors[3].
        layouts.getAdapter().getView(3, null, layouts).findViewById(R.id.GridItemButton).performClick();
        settle();
        assertEquals(3, app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("tmpPos", 0));
        assertEquals(SimpleIME.textColors[3], ((TextView) view.findViewById(R.id.textViewq)).getCurrentTextColor());
        Screens.draw(view, "panel_layout3", 720, 1280);
    }

    /** The contacts button of the menu: the list asks consent, loads, filters and shares the contact. */
    @Test
    public void contactsOpenFromTheKeyboardFilterAndShare() throws Exception {
        RoboCursor cursor = new RoboCursor();
        // Two contacts in the phone-number columns the list reads, returned for Phone.CONTENT_URI.
        cursor.setColumnNames(java.util.Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE));
        cursor.setResults(new Object[][]{{"Bob", "555-0101", 2}, {"alice", "(555) 0100", 2}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
        // Without the permission flag the list first asks for consent in a dialog.
        AppSettings.contactPermissionGranted = false;
        open(R.id.MenuButton, "panel_menu").findViewById(R.id.contactsButton).performClick();
        Intent intent = started();
        assertEquals("com.example.chat", intent.getStringExtra("pkgName"));
        // The contacts screen gets the editor's package and the keyboard height in its intent, so
        // it can size itself and share back into the right app.
        assertEquals(ime.keyboardHeight, intent.getIntExtra("kbdHeight", 0));
        // Robolectric records activity starts but does not launch them, so the screen is built
        // from the recorded intent.
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        // The positive button of the consent dialog lets the contacts load.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        AdapterView<?> listView = (AdapterView<?>) list.findViewById(R.id.list);
        assertEquals(2, listView.getCount());
        ((EditText) list.findViewById(R.id.editText1)).setText("bo");
        settle();
        // "bo" leaves only "Bob": the filter ignores case ("bo" matches "Bob") and "alice" has no
        // "bo".
        assertEquals(1, listView.getCount());
        Screens.draw(list, "contacts");
        listView.getChildAt(0).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent; the number "555-0101" is sent as "5550101", without
        // its dash.
        assertEquals("Name: Bob\nContact Number: 5550101", send.getStringExtra(Intent.EXTRA_TEXT));

        // opened without an app to share into: the contact is not sent, a toast says so
        cursor.moveToPosition(-1);
        // This intent has no "pkgName", so there is no app to share into.
        list = Robolectric.buildActivity(ContactListActivity.class, new Intent().putExtra("kbdHeight", 300)).setup().get();
        settle();
        listView = (AdapterView<?>) list.findViewById(R.id.list);
        listView.getAdapter().getView(0, null, listView).performClick();
        assertEquals("Sorry! You can't share this contact", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactListWithoutContactsSaysSo() throws Exception {
        // An empty cursor with consent already given: no dialog, and the load finds no rows.
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, new RoboCursor());
        AppSettings.contactPermissionGranted = true;
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        settle();
        // With no contacts the list gets no adapter at all, and a toast reports it.
        assertNull(((AdapterView<?>) list.findViewById(R.id.list)).getAdapter());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry! Your contacts not Found"));
        // typing in the search has nothing to filter, and the list stays open
        ((EditText) list.findViewById(R.id.editText1)).setText("bo");
    }

    /** The search button: a search loads in the page view, back returns to the form; offline only a toast. */
    @Test
    public void searchOpensFromTheKeyboardAndSearches() throws Exception {
        view.findViewById(R.id.searchButton).performClick();
        // The search screen is built from the intent the search button recorded.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started()).setup().get();
        EditText query = (EditText) search.findViewById(R.id.editText1);
        WebView web = (WebView) search.findViewById(R.id.webView);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared, so that going online again can
        // restore it.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        query.setText("anime");
        Screens.draw(search, "search_form");
        search.findViewById(R.id.button1).performClick();
        // Offline, the search button only shows a toast and loads nothing into the page view.
        assertEquals("Please Connect to Internet!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        search.findViewById(R.id.button1).performClick();
        // The query is sent as the last URL parameter, so "anime" gives a URL ending in
        // "&q=anime".
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&q=anime"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.navigationLay).getVisibility());
        Screens.draw(search, "search");
        // The previous button goes back from the result page to the search form.
        search.findViewById(R.id.btnprevious).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchLay).getVisibility());
        search.findViewById(R.id.btnclose).performClick();
        assertTrue(search.isFinishing());
    }
}
