/*
 * Drives the GIF download, sticker download and app-name features against a ContentServer rooted
 * in a temporary folder, writing each test's server files under served before a screen is opened.
 * Screens are reached through openFromHome, which clicks a home-screen button and builds the
 * activity from the intent that click fires. Background results are awaited with waitFor, which
 * runs the main looper between polls. Failure paths stop the server, or route HTTP through
 * dropping, a loopback server that cuts responses off, or swap in a ContentServer subclass that
 * answers with a SOAP fault. setUp must run first, since the helpers rely on served, gif and png,
 * and tearDown stops the server that setUp started.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;
import unnamed.AppConfig;
import unnamed.AppNamesProvider;
import unnamed.AppSettings;

/** GIF and sticker downloads and app names, against the replacement content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

    /**
     * A fresh temporary root for each test, served by the content server, so server files written
     * by one test are never seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** The served folder of the app's package on the content server. */
    File served;
    /**
     * Started in setUp on tmp's root and stopped in tearDown, including when a test has already
     * stopped it to go offline.
     */
    ContentServer server;
    /**
     * Real asset bytes read in setUp: gif is served as every GIF and compared after download, and
     * png fills each sticker zip entry and serves as local icons.
     */
    byte[] gif, png;

    @Before
    public void setUp() throws Exception {
        // The static dataDir is cleared before loadSettings runs, so the path it holds afterwards
        // comes from this load and not from an earlier test; every local path below is built from
        // it.
        AppSettings.dataDir = null;
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());
        served = new File(tmp.getRoot(), AppConfig.packageId);
        server = ContentServer.start(tmp.getRoot());
        // These paths are relative to the working directory, so the tests must run from the app
        // module's root, where src/main lives.
        gif = Files.readAllBytes(Paths.get("src/main/assets/gifimage/gif1.gif"));
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_available.png"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates missing parent folders first, so nested server and data paths need no setup;
     * Files.write replaces an existing file's content.
     */
    static void put(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** Lets background tasks and the main looper run until done holds. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 500 rounds with a 20 ms sleep give background threads roughly ten seconds. Each
        // round first runs the main-thread work posted so far, so results delivered through the
        // looper are visible before done is checked. After the last round, done is checked once
        // more and the test fails with "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps a button of the home screen and starts the screen it asks for. */
    static Activity openFromHome(int button) throws Exception {
        // The next screen is built with the very intent the home screen fired, so any extras it
        // set reach that screen as they would in the app.
        StartActivity home = Robolectric.setupActivity(StartActivity.class);
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Class.forName resolves the component name, and asSubclass fails if that class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Points the app at a server whose answers to paths ending in suffix break off, as a dropped connection does. */
    static HttpServer dropping(String suffix) throws Exception {
        // Port 0 picks a free port on loopback. Only the port is published below, so the Java HTTP
        // stack reaches this server as a proxy at the host that http.proxyHost names.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            // Length 0 makes the response chunked, so every answer begins as a 200 with 100 zero
            // bytes flushed to the client. For a matching path the handler throws instead of
            // closing, so the body never completes. Other paths close normally after those 100
            // bytes, and an empty suffix matches every path.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[100]);
            ex.getResponseBody().flush();
            if (ex.getRequestURI().getPath().endsWith(suffix))
                throw new IOException("dropped");
            ex.close();
        });
        s.start();
        // Routes the app's plain HTTP to this server; the caller stops it with stop(0) when done.
        System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
        return s;
    }

    /**
     * Lays out a GIF item as the server holds it: GifData/<name>/<name>.gif, plus <name>.mp4
     * holding the text "video <name>" when withVideo is set, so both can be checked after a
     * download.
     */
    void serveGif(String name, boolean withVideo) throws Exception {
        put(new File(served, "GifData/" + name + "/" + name + ".gif"), gif);
        if (withVideo)
            put(new File(served, "GifData/" + name + "/" + name + ".mp4"), ("video " + name).getBytes());
    }

    /**
     * Builds a zip in memory with entries <name>/1.png to <name>/3.png, each holding png. The try
     * block closes the stream, so the zip is complete before its bytes are taken.
     */
    void serveStickers(String name) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 1; i <= 3; i++) {
                out.putNextEntry(new ZipEntry(name + "/" + i + ".png"));
                out.write(png);
                out.closeEntry();
            }
        }
        // The zip goes in a folder named after the app's package inside served.
        put(new File(served, RuntimeEnvironment.getApplication().getPackageName() + "/" + name + ".zip"), zip.toByteArray());
    }

    @Test
    public void gifDownloadListsTheServersGifsAndFetchesGifAndVideo() throws Exception {
        serveGif("cat", true);
        serveGif("dog", true);
        serveGif("owl", true);
        // dog's video already exists locally, so the list is expected to leave dog out and keep
        // cat and owl, in that order.
        put(new File(AppSettings.dataDir + "/video/dog.mp4"), "video dog".getBytes());

        final GifDownloadActivity screen = (GifDownloadActivity) openFromHome(R.id.btn_gifs);
        waitFor(() -> screen.gifItems.size() == 2);
        assertEquals("cat", screen.gifItems.get(0).name);
        assertEquals("owl", screen.gifItems.get(1).name);
        Screens.draw(screen, "gif_download_list");

        // left from an earlier try: the download replaces it
        put(new File(AppSettings.dataDir + "/gif/cat.gif"), "old".getBytes());
        put(new File(AppSettings.dataDir + "/video/cat.mp4"), "old".getBytes());
        GridView grid = (GridView) screen.findViewById(R.id.gridView1);
        // Position 0 is cat. The overlay must show at once, before waitFor lets the background
        // download run.
        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, screen.downloadingOverlay.getVisibility());
        Screens.draw(screen, "gif_download_running");
        waitFor(() -> screen.downloadingOverlay.getVisibility() == View.GONE);

        assertArrayEquals(gif, Files.readAllBytes(new File(AppSettings.dataDir + "/gif/cat.gif").toPath()));
        assertEquals("video cat", new String(Files.readAllBytes(new File(AppSettings.dataDir + "/video/cat.mp4").toPath())));
        // sourceType 1 marks an item now on the device; the failure test expects 2 for an item
        // still to download.
        assertEquals(1, screen.gifItems.get(0).sourceType);
        Screens.draw(screen, "gif_download_done");

        // now on the device: a second tap sends the user to the keyboard
        grid.performItemClick(null, 0, 0);
        assertEquals("use gif from your keyboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gifDownloadFailsWithoutItsVideoOrServer() throws Exception {
        // owl is served without its .mp4.
        serveGif("owl", false);
        final GifDownloadActivity screen = (GifDownloadActivity) openFromHome(R.id.btn_gifs);
        waitFor(() -> screen.gifItems.size() == 1);

        // the server answers 404 for the missing video: the item stays to download
        ((GridView) screen.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        waitFor(() -> screen.downloadingOverlay.getVisibility() == View.GONE);
        assertEquals(2, screen.gifItems.get(0).sourceType);
        assertFalse(new File(AppSettings.dataDir + "/video/owl.mp4").exists());

        // the connection drops during the GIF, then during the video: no part is left to pass for a download
        for (String suffix : new String[]{"", ".mp4"}) {
            // With suffix "" every request drops, so no GIF may remain. With ".mp4" only the video
            // drops, so the GIF is kept and the video is not. The assert below therefore expects
            // the GIF to exist exactly when suffix is non-empty.
            HttpServer drops = dropping(suffix);
            ((GridView) screen.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
            waitFor(() -> screen.downloadingOverlay.getVisibility() == View.GONE);
            drops.stop(0);
            assertEquals(!suffix.isEmpty(), new File(AppSettings.dataDir + "/gif/owl.gif").exists());
            assertFalse(new File(AppSettings.dataDir + "/video/owl.mp4").exists());
        }

        // With the server stopped, a freshly opened screen must show the failure text and hide the
        // grid.
        server.stop();
        final GifDownloadActivity offline = Robolectric.setupActivity(GifDownloadActivity.class);
        final TextView loading = (TextView) offline.findViewById(R.id.tvLoading);
        waitFor(() -> loading.getText().toString().equals("Sorry!Internet Connection failed."));
        assertEquals(View.GONE, offline.findViewById(R.id.gridView1).getVisibility());
    }

    @Test
    public void stickerDownloadUnpacksTheSetForTheKeyboard() throws Exception {
        serveStickers("Animals");
        serveStickers("Faces");
        serveStickers("Hearts");
        // Faces already has a local category icon, so only Animals and Hearts should be listed.
        put(new File(AppSettings.dataDir + "/category/Faces.png"), png);

        final StickerDownloadActivity screen = (StickerDownloadActivity) openFromHome(R.id.btn_stickers);
        waitFor(() -> screen.stickers.size() == 2);
        assertEquals("Animals", screen.stickers.get(0).name);
        assertEquals("Hearts", screen.stickers.get(1).name);
        Screens.draw(screen, "sticker_download_list");

        put(new File(AppSettings.dataDir + "/sticker/Animals.zip"), "old".getBytes()); // left from an earlier try
        ListView list = (ListView) screen.findViewById(R.id.stickerList);
        // Taps the first visible row, Animals; the downloading layout must show before any
        // background work runs.
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, screen.downloadingLayout.getVisibility());
        Screens.draw(screen, "sticker_download_running");
        final File icon = new File(AppSettings.dataDir + "/category/Animals.png");
        // Waits for the hidden layout and the category icon together, so the unpacking checks
        // below do not run on a partial result.
        waitFor(() -> screen.downloadingLayout.getVisibility() == View.GONE && icon.exists());

        // File.list gives no set order, so the names are sorted before the three unpacked entries
        // are compared.
        assertEquals(Arrays.asList("1.png", "2.png", "3.png"),
                Arrays.asList(new File(AppSettings.dataDir + "/sticker/Animals").list()).stream().sorted().toList());
        assertFalse(new File(AppSettings.dataDir + "/sticker/Animals.zip").exists());
        assertEquals(1, screen.stickers.size());
        assertEquals("Hearts", screen.stickers.get(0).name);
        Screens.draw(screen, "sticker_download_done");
    }

    @Test
    public void stickerScreenWithTheServerDown() throws Exception {
        serveStickers("Animals");
        final StickerDownloadActivity screen = (StickerDownloadActivity) openFromHome(R.id.btn_stickers);
        waitFor(() -> screen.stickers.size() == 1);

        // the server goes away between the list and the download
        server.stop();
        // requestDownload is called directly, without a row click. Afterwards the item must not
        // stay flagged as downloading, and no icon may be written.
        screen.requestDownload(0);
        waitFor(() -> screen.downloadingLayout.getVisibility() == View.GONE);
        assertFalse(screen.stickers.get(0).downloading);
        assertFalse(new File(AppSettings.dataDir + "/category/Animals.png").exists());

        final StickerDownloadActivity offline = Robolectric.setupActivity(StickerDownloadActivity.class);
        final TextView loading = (TextView) offline.findViewById(R.id.tvLoading);
        waitFor(() -> loading.getText().toString().equals("Connection error..."));
        assertEquals(View.GONE, offline.findViewById(R.id.stickerList).getVisibility());
    }

    @Test
    public void appNamesComeWithoutExtension() throws Exception {
        // Two AdData files, one with a space in its name; the expected result puts "Other App"
        // first.
        put(new File(served, "AdData/fancy.keyboard.theme.cherry.png"), png);
        put(new File(served, "AdData/Other App.jpg"), png);
        // the call goes over TLS, through https.proxyHost alone
        System.clearProperty("http.proxyHost");
        assertArrayEquals(new String[]{"Other App", "fancy.keyboard.theme.cherry"}, new AppNamesProvider().fetchAppNames());
    }

    @Test
    public void appNamesWhenTheFolderIsMissingOrTheServerDown() throws Exception {
        // the server answers "Invalid Arguments !" for a folder it doesn't have: no name
        assertEquals(0, new AppNamesProvider().fetchAppNames().length);
        // Once the server is gone the call yields null, not an empty array, which tells this
        // failure apart from a missing folder.
        server.stop();
        assertNull(new AppNamesProvider().fetchAppNames());

        // a server that answers the call with a SOAP fault: no names either
        ContentServer faulting = new ContentServer(tmp.getRoot(), 0) {
            @Override
            protected void handle(HttpExchange ex) throws IOException {
                byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>down</faultstring></soap:Fault>"
                        + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
                ex.sendResponseHeaders(500, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        };
        // Points https.proxyPort at the faulting server so fetchAppNames reaches it; finally stops
        // that server even when the assert fails.
        System.setProperty("https.proxyPort", String.valueOf(faulting.getPort()));
        try {
            assertNull(new AppNamesProvider().fetchAppNames());
        } finally {
            faulting.stop();
        }
    }
}
