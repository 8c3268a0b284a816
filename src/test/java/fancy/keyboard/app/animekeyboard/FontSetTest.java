/*
 * Checks font choice from start to finish: picking a row in the Free tab, the System tab or the
 * online list of FontSetActivity, the index saved as CurrFontStyle, and the typeface that the
 * SimpleIME keyboard and the photo preview then use. Typefaces are compared by the measured width
 * of a sample text, not by identity. Online fonts come from a ContentServer rooted in a temporary
 * folder, where serve copies bundled font assets under new names. Tests read the static
 * FontSetActivity.fontNames list to follow listing and download. idle moves the main looper's
 * clock forward for delayed work, while waitFor polls for results from background threads.
 */
package fancy.keyboard.app.animekeyboard;

import static fancy.keyboard.app.animekeyboard.DownloadsTest.dropping;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.Credentials;
import unnamed.FontFinder;

/** Fonts: the Free and System tabs, online fonts, and what the keyboard and the preview show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontSetTest {

    /**
     * Holds the served font folder; a new one is made for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // dataDir is cleared so that loadSettings sets it for this test; the fontFiles and probe
        // folders below are built under it.
        AppSettings.dataDir = null;
        AppSettings.loadSettings(app);
    }

    static void idle(int seconds) {
        // Advances the main looper's clock by the given number of seconds and runs the work due by
        // then, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Lets the app's background tasks finish and their results reach the main thread. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // done is checked before each sleep, so a condition that is already true costs nothing. Up
        // to 400 rounds of 25 ms give about ten seconds, and each round ends by running the queued
        // main-thread work.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Text width in a typeface: tells the fonts apart. */
    static float width(Typeface typeface) {
        // A fixed size of 40 and a text that mixes wide, narrow and digit glyphs give different
        // widths for different fonts; callers compare with a 0.01 tolerance.
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("Wide mill iii WWW 0123");
    }

    /** The keyboard as the system shows it; returns its q key label. */
    static TextView keyboardKey(String screen) {
        // onCreateInputView builds the keys, and onStartInputView runs as it does when a field
        // takes focus. The view is drawn at 720 by 1280 under the given name before q's label is
        // returned.
        SimpleIME ime = Robolectric.buildService(SimpleIME.class).create().get();
        View view = ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        Screens.draw(view, screen, 720, 1280);
        return (TextView) view.findViewById(R.id.textViewq);
    }

    static ListView tab(FontSetActivity fonts, int tab) {
        // The pager's children are taken in tab order: 0 is Free and 1 is System.
        return (ListView) ((ViewPager) fonts.findViewById(R.id.viewPager)).getChildAt(tab).findViewById(R.id.fontlist);
    }

    /** The list's row at position as its adapter makes it (a row takes its own clicks). */
    static View row(ListView list, int position) {
        // A null convertView makes getView build a new row each time, with its own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    static FontSetActivity open(Intent intent) {
        FontSetActivity fonts = Robolectric.buildActivity(FontSetActivity.class, intent).setup().get();
        // Three seconds of looper time let the screen's delayed startup work run before tests read
        // its lists.
        idle(3);
        return fonts;
    }

    File serve(String... names) throws Exception {
        // names holds pairs: the name to serve, then the asset under src/main/assets/fonts whose
        // bytes it gets. For example, serve("Gone.ttf", "Podkova.ttf") serves Podkova's bytes as
        // Gone.ttf. Files.copy fails if the target already exists.
        File dir = new File(tmp.getRoot(), AppConfig.packageId + "/" + Credentials.fontFolder);
        dir.mkdirs();
        for (int i = 0; i < names.length; i += 2)
            Files.copy(new File("src/main/assets/fonts/" + names[i + 1]).toPath(), new File(dir, names[i]).toPath());
        return dir;
    }

    int savedStyle() {
        // Returns -1 when no style has been saved.
        return app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getInt("CurrFontStyle", -1);
    }

    @Test
    public void freeFontPickedFromHomeShowsOnKeyboard() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.btn_fonts).performClick();
        FontSetActivity fonts = open(shadowOf(start).getNextStartedActivity());
        ListView free = tab(fonts, 0);
        // The Free tab lists 27 fonts; row 5 is the Typewritter font, so its click must save style
        // 5.
        assertEquals(27, free.getCount());
        View row = row(free, 5);
        assertEquals("Typewritter Font", ((TextView) row.findViewById(R.id.textlang)).getText().toString());
        row.performClick();
        idle(1);
        Screens.draw(fonts, "fonts_free_picked");

        assertEquals(5, savedStyle());
        Typeface typewriter = Typeface.createFromAsset(app.getAssets(), "fonts/Typewritter.ttf");
        assertEquals(width(typewriter), width(keyboardKey("keyboard_free_font").getTypeface()), 0.01);

        // Back from a screen opened from home starts StartActivity again.
        fonts.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(fonts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineFontListedDownloadedAndPickedShowsInPreview() throws Exception {
        // Serves X-Files as Mono-Online.ttf and Podkova as Serif-Online.ttf, so the two downloads
        // differ in width.
        File served = serve("Mono-Online.ttf", "X-Files.ttf", "Serif-Online.ttf", "Podkova.ttf");
        ContentServer server = ContentServer.start(tmp.getRoot());
        try {
            ChoosePhotoActivity photo = Robolectric.setupActivity(ChoosePhotoActivity.class);
            photo.findViewById(R.id.buttonFont).performClick();
            IntentForResult request = shadowOf(photo).getNextStartedActivityForResult();
            // The photo screen asks for a result with request code 100, which it is handed back
            // further down.
            assertEquals(100, request.requestCode);
            FontSetActivity fonts = open(request.intent);
            // Two entries mean that both server fonts are listed, each as "<name>:online".
            waitFor(() -> FontSetActivity.fontNames.size() == 2);
            ListView online = (ListView) fonts.findViewById(R.id.onlineFontList);
            Screens.draw(fonts, "fonts_online_listed");
            View serif = row(online, 1);
            assertEquals("Serif-Online", ((TextView) serif.findViewById(R.id.textlang)).getText().toString());
            assertEquals(View.VISIBLE, serif.findViewById(R.id.imageView1).getVisibility());

            // the font that a folder on this file system lists last is downloaded first: the list must follow the listing, not download order
            File probe = new File(AppSettings.dataDir, "probe");
            probe.mkdirs();
            for (String name : new String[]{"Mono-Online.ttf", "Serif-Online.ttf"})
                new File(probe, name).createNewFile();
            // The probe holds empty files with the two font names. The one this file system lists
            // second becomes first, the expected first entry once downloaded, and the other
            // becomes its online entry. For example, if list() gives Mono then Serif, first is
            // "Serif-Online.ttf" and second is "Mono-Online:online".
            String first = probe.list()[1], second = probe.list()[0].replace(".ttf", ":online");
            // Row 1 is Serif-Online and row 0 is Mono-Online, so this taps the row for first.
            row(online, first.startsWith("Serif") ? 1 : 0).performClick();
            File folder = new File(AppSettings.dataDir + "/fontFiles");
            waitFor(() -> FontSetActivity.fontNames.get(0).equals(first));
            // Equal lengths show that the whole served file was saved under fontFiles.
            assertEquals(new File(served, first).length(), new File(folder, first).length());
            assertEquals(second, FontSetActivity.fontNames.get(1));
            idle(1);
            row(online, 1).performClick(); // the second download of the same visit
            // Done when the second font's online entry is gone, meaning it is downloaded too.
            waitFor(() -> !FontSetActivity.fontNames.contains(second));

            // each one picked in turn is the one the keyboard shows
            File downloaded = null;
            // Rows are picked in the order 1 then 0. The saved style is 27 plus the row, which
            // places downloaded fonts after the 27 free ones, and the keyboard must use the file
            // just picked, named by the row's label plus ".ttf".
            for (int i : new int[]{1, 0}) {
                idle(1);
                View picked = row(online, i);
                downloaded = new File(folder, ((TextView) picked.findViewById(R.id.textlang)).getText() + ".ttf");
                picked.performClick();
                idle(1);
                assertEquals(27 + i, savedStyle());
                assertEquals(width(Typeface.createFromFile(downloaded)), width(keyboardKey("keyboard_online_font").getTypeface()), 0.01);
            }
            Screens.draw(fonts, "fonts_online_picked");

            fonts.onBackPressed();
            // Back must return RESULT_OK; that result is then handed to the photo screen for the
            // original request intent.
            assertEquals(Activity.RESULT_OK, shadowOf(fonts).getResultCode());
            shadowOf(photo).receiveResult(request.intent, Activity.RESULT_OK, null);
            // After five seconds of looper time, the preview's q label and the keyboard must both
            // use the last font picked, which is row 0's file.
            idle(5);
            Screens.draw(photo, "preview_online_font");
            float expected = width(Typeface.createFromFile(downloaded));
            assertEquals(expected, width(((TextView) photo.findViewById(R.id.textViewq)).getTypeface()), 0.01);
            assertEquals(expected, width(keyboardKey("keyboard_online_font").getTypeface()), 0.01);
        } finally {
            server.stop();
        }
    }

    /** No system fonts here: the System tab is empty and downloaded fonts follow the 27 free ones. */
    @Test
    public void noSystemFontsAndIndexOffsetsBetweenTabs() throws Exception {
        // No active network, so only the two files placed in fontFiles below count as downloaded
        // fonts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File dir = new File(AppSettings.dataDir, "fontFiles");
        dir.mkdirs();
        Files.copy(new File("src/main/assets/fonts/Typewritter.ttf").toPath(), new File(dir, "A-Mono.ttf").toPath());
        Files.copy(new File("src/main/assets/fonts/Podkova.ttf").toPath(), new File(dir, "B-Serif.ttf").toPath());

        FontSetActivity fonts = open(new Intent(app, FontSetActivity.class));
        assertNull(FontFinder.findFontFiles());
        assertEquals(0, tab(fonts, 1).getCount());
        assertEquals(0, fonts.lastPosition);
        assertEquals(27, fonts.currentPosition);
        // The allfonts preference holds a JSON array of 27 entries, and entry 26 is
        // fonts/Twilight.ttf.
        assertEquals(27, new JSONArray(app.getSharedPreferences(AppSettings.PREFS_NAME, 0).getString("allfonts", "[]")).length());

        row(tab(fonts, 0), 26).performClick();
        assertEquals(26, savedStyle());
        assertEquals("fonts/Twilight.ttf", AppSettings.allFonts.get(26));

        ListView online = (ListView) fonts.findViewById(R.id.onlineFontList);
        // Row 1 of the online list is the second downloaded file. Its saved style is 27 + 1 = 28,
        // and the keyboard must use that file as fontNames names it.
        row(online, 1).performClick();
        assertEquals(28, savedStyle());
        Typeface second = Typeface.createFromFile(new File(dir, FontSetActivity.fontNames.get(1)));
        assertEquals(width(second), width(keyboardKey("keyboard_second_download").getTypeface()), 0.01);
    }

    @Test
    public void screenTurnedWhileLoadingListsEachOnlineFontOnce() throws Exception {
        serve("Serif-Online.ttf", "Podkova.ttf");
        ContentServer server = ContentServer.start(tmp.getRoot());
        try {
            // setup creates the screen; recreate destroys and rebuilds it after one second of
            // looper time, before the server's list has arrived.
            ActivityController<FontSetActivity> screen = Robolectric.buildActivity(FontSetActivity.class).setup();
            idle(1);
            screen.recreate(); // before the server's list is in
            idle(3);
            // Waits for one entry, then lets pending work settle, so that a duplicate added late
            // by the first instance would show in the check below.
            waitFor(() -> FontSetActivity.fontNames.size() == 1);
            LanguagesTest.settle();
            // a second copy would download by an index past the online files and crash the app
            assertEquals("[Serif-Online:online]", FontSetActivity.fontNames.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedDownloadLeavesTheFontToDownload() throws Exception {
        File served = serve("Gone.ttf", "Podkova.ttf");
        ContentServer server = ContentServer.start(tmp.getRoot());
        try {
            FontSetActivity fonts = open(new Intent(app, FontSetActivity.class));
            // Gone.ttf is listed once, as "Gone:online".
            waitFor(() -> FontSetActivity.fontNames.size() == 1);
            ListView online = (ListView) fonts.findViewById(R.id.onlineFontList);

            // listed, then gone from the server: the answer is not 200
            new File(served, "Gone.ttf").delete();
            row(online, 0).performClick();
            // Waiting for the latest dialog to close marks the end of this download attempt.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // the connection drops midway: no part of the font is left
            com.sun.net.httpserver.HttpServer drops = dropping("");
            row(online, 0).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            drops.stop(0);
            // offline: not even tried
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            row(online, 0).performClick();
            assertEquals("Please Connect to internet!", ShadowToast.getTextOfLatestToast());

            // After all three attempts, fontFiles is empty, the font is still listed as online and
            // the saved style is 0.
            assertEquals(0, new File(AppSettings.dataDir, "fontFiles").list().length);
            assertEquals("[Gone:online]", FontSetActivity.fontNames.toString());
            assertEquals(0, savedStyle());
        } finally {
            server.stop();
        }
    }
}
