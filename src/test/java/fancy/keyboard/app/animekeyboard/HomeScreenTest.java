/*
 * Opens StartActivity and checks its theme grid and its navigation: five built-in theme folders,
 * one extra entry for each pack image the content server lists under AdData while online, and the
 * activity and extras that each tap starts. Started activities are read from the shadow's
 * next-started intent instead of being launched. AsyncTask work runs inline on the calling thread,
 * set before each test, so running the main looper once is enough for the grid to fill.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;
import fancy.keyboard.app.animekeyboard.onlineViewPager.OnlineViewPagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** StartActivity, the home screen: its theme list and a button for each other screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * Root folder served by the content server in the pack test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void runBackgroundWorkInPlace() {
        // With Runnable::run as its executor, each AsyncTask's background step runs at once on the
        // thread that starts it, so results are ready without polling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The built-in folders with their previews; each folder and each button opens its screen. */
    @Test
    public void homeScreenOpensEveryScreen() {
        Screens.keyboardState(true, true);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = home.findViewById(R.id.grid_themes);
        Screens.draw(home, "home");
        // Five built-in folders, and the first must have its preview image loaded.
        assertEquals(5, grid.getCount());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.btnAlbum)).getDrawable());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent theme = shadowOf(home).getNextStartedActivity();
        assertEquals(SubThemeActivity.class.getName(), theme.getComponent().getClassName());
        // Folder 0 sends its file name and its position, with staticTheme explicitly false, since
        // the default given here is true.
        assertEquals("1galaxy.png", theme.getStringExtra("folderName"));
        assertEquals(0, theme.getIntExtra("folderPosition", -1));
        assertFalse(theme.getBooleanExtra("staticTheme", true));
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        theme = shadowOf(home).getNextStartedActivity();
        assertEquals(4, theme.getIntExtra("folderPosition", -1));
        // Folder 4 sends staticTheme true, checked against the opposite default.
        assertTrue(theme.getBooleanExtra("staticTheme", false));

        // buttons and screens are parallel arrays: the i-th button must start the i-th activity.
        int[] buttons = {R.id.btn_photo, R.id.btn_fonts, R.id.btn_languages, R.id.btn_dictionaries,
                R.id.btn_sounds, R.id.btn_gifs, R.id.btn_stickers, R.id.btn_privacy};
        Class<?>[] screens = {ChoosePhotoActivity.class, FontSetActivity.class, LangActivity.class,
                DictionaryActivity.class, SoundListActivity.class, GifDownloadActivity.class,
                StickerDownloadActivity.class, AnimalPrivacyPolicyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (screens[i] == FontSetActivity.class)
                assertTrue(intent.getBooleanExtra("fontflg", false));
        }
    }

    /** The packs the content server lists follow the folders and open their preview screen; offline none. */
    @Test
    public void serverPacksJoinTheListOnlyWhenOnline() throws Exception {
        // A pack is a preview image in AdData whose name, without .png, is the pack's name.
        File adData = new File(folder.getRoot(), "com.example.photokeyboard/AdData");
        adData.mkdirs();
        Bitmap preview = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // A solid-coloured 120 by 80 PNG, so the grid has a real image to decode.
        preview.eraseColor(Color.rgb(0xE9, 0x1E, 0x63));
        try (FileOutputStream out = new FileOutputStream(new File(adData, "fancy.keyboard.theme.cherry.png"))) {
            preview.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentServer server = ContentServer.start(folder.getRoot());
        try {
            StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            GridView grid = home.findViewById(R.id.grid_themes);
            Screens.draw(home, "home-with-packs");
            // The pack adds a sixth entry after the five folders.
            assertEquals(6, grid.getCount());
            assertNotNull(((ImageView) grid.getChildAt(5).findViewById(R.id.btnAlbum)).getDrawable());
            grid.performItemClick(grid.getChildAt(5), 5, 5);
            Intent pack = shadowOf(home).getNextStartedActivity();
            assertEquals(OnlineViewPagerActivity.class.getName(), pack.getComponent().getClassName());
            // The pack entry passes the full name as packName and its last dot-separated part as
            // themeName: fancy.keyboard.theme.cherry gives cherry.
            assertEquals("fancy.keyboard.theme.cherry", pack.getStringExtra("packName"));
            assertEquals("cherry", pack.getStringExtra("themeName"));

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, a new home screen lists only the five folders.
            shadowOf(cm).setActiveNetworkInfo(null);
            Activity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(5, ((GridView) offline.findViewById(R.id.grid_themes)).getCount());
        } finally {
            server.stop();
        }
    }
}
