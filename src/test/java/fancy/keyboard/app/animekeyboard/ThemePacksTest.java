/*
 * Exercises theme packs, which are separate installed apps whose assets and colours the keyboard
 * reads through the package manager. installPack registers the pack with the package-manager
 * shadow and maps its name to a Resources built over target/themepack.apk. packPixel and packColor
 * read the pack's own image and colours back, so assertKeyboardShows compares the keyboard against
 * the source rather than against fixed numbers. The tests cover previews served by ContentServer
 * from a temporary folder, the install dialog, missing or removed packs, the alarm-driven
 * all-themes rotation, and keeping a user's own portrait colour. setUp makes each AsyncTask run
 * inline, so work a click starts has finished by the next line.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import fancy.keyboard.app.animekeyboard.online.OnlineSubThemeActivity;
import fancy.keyboard.app.animekeyboard.onlineViewPager.AutoScrollViewPager;
import fancy.keyboard.app.animekeyboard.onlineViewPager.OnlineViewPagerActivity;
import fancy.keyboard.app.animekeyboard.receivers.AddAppDialogActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppSettings;

/** Theme packs, previewed from the content server, installed, and applied from OnlineSubThemeActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePacksTest {

    /**
     * The same package name the push-link test in SetupFlowTest uses.
     */
    static final String PACK = "fancy.keyboard.theme.cherry";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context app;

    @Before
    public void setUp() {
        // Runnable::run runs each AsyncTask's background work on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        AppSettings.loadSettings(app);
        // A static flag that outlives a test, reset so the rotation always starts from the same
        // step.
        AppSettings.skipNextNotif = false;
    }

    /** The stand-in pack (target/themepack.apk) installed as the system would install another app. */
    void installPack() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = PACK;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACK;
        // The label the install dialog's text starts with.
        info.applicationInfo.nonLocalizedLabel = "Cherry Theme";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The asset manager is built and pointed at the apk through its hidden constructor and
        // hidden addAssetPath, which the public API does not expose.
        AssetManager assets = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ClassParameter.from(String.class, new File("target/themepack.apk").getAbsolutePath()));
        // Entries in this static map are what getResourcesForApplication(PACK) hands back.
        ShadowPackageManager.resources.put(PACK, new Resources(assets, app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()));
    }

    /**
     * Pixel (2,2) of the pack's themes/themeN.png is the fingerprint compared with the keyboard's
     * background.
     */
    int packPixel(int theme) throws Exception {
        try (InputStream in = app.getPackageManager().getResourcesForApplication(PACK).getAssets()
                .open("themes/theme" + theme + ".png")) {
            return BitmapFactory.decodeStream(in).getPixel(2, 2);
        }
    }

    /**
     * Resolves a colour by name inside the pack's own package; a name the pack lacks makes
     * getColor throw, which is why theme 2's swipe colour is not looked up below.
     */
    int packColor(String name) throws Exception {
        Resources res = app.getPackageManager().getResourcesForApplication(PACK);
        return res.getColor(res.getIdentifier(name, "color", PACK));
    }

    /**
     * Checks the online flag and index, then the background pixel and the first letter's text
     * colour against the pack's colorCodeN.
     */
    void assertKeyboardShows(SimpleIME ime, int theme) throws Exception {
        assertTrue(AppSettings.isOnlineTheme);
        assertEquals(theme, AppSettings.onlineThemeIndex);
        assertEquals(packPixel(theme), ((BitmapDrawable) ime.backgroundView.getDrawable()).getBitmap().getPixel(2, 2));
        assertEquals(packColor("colorCode" + theme), ime.letterLabels[0].getCurrentTextColor());
    }

    @Test
    public void previewOfAServedPackLeadsToTheDialogOnceInstalled() throws Exception {
        // Previews sit two folders below the server root, the second named after the pack, where
        // the preview screen fetches them.
        File previews = new File(folder.getRoot(), "com.mykeyboard.myphotokeyboard/" + PACK);
        previews.mkdirs();
        // Three distinct colours, so each preview page can be told apart and the page count is
        // known.
        int[] colors = {Color.rgb(0xE9, 0x1E, 0x63), Color.rgb(0x3F, 0x51, 0xB5), Color.rgb(0x00, 0x96, 0x88)};
        for (int i = 0; i < colors.length; i++) {
            Bitmap preview = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            preview.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(previews, "theme" + i + ".png"))) {
                preview.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Serves the temporary folder; the finally below stops it even when an assertion fails.
        ContentServer server = ContentServer.start(folder.getRoot());
        try {
            Intent intent = new Intent(app, OnlineViewPagerActivity.class).putExtra("packName", PACK)
                    .putExtra("themeName", "cherry");
            ActivityController<OnlineViewPagerActivity> controller =
                    Robolectric.buildActivity(OnlineViewPagerActivity.class, intent).setup();
            // Idled so the fetched previews reach the pager before its adapter is read.
            ShadowLooper.idleMainLooper();
            OnlineViewPagerActivity screen = controller.get();
            AutoScrollViewPager pager = screen.findViewById(R.id.pager);
            FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
            assertEquals(3, pages.getCount());
            ImageView first = ((Fragment) pages.getItem(0)).getView().findViewById(R.id.themePreview);
            assertEquals(colors[0], ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(2, 2));
            Screens.draw(screen, "packs_preview");
            // Three seconds of main-looper time move the auto-scrolling pager from page 0 on to
            // page 1.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertEquals(1, pager.getCurrentItem());

            screen.findViewById(R.id.button2).performClick();
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("id=" + PACK));
            // A resume with the pack still missing starts nothing; the resume after installPack
            // opens AddAppDialogActivity for it.
            controller.pause().resume();
            assertNull(shadowOf(screen).getNextStartedActivity());
            installPack();
            controller.pause().resume();
            Intent dialog = shadowOf(screen).getNextStartedActivity();
            assertEquals(AddAppDialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals(PACK, dialog.getStringExtra("packName"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void previewWithoutConnectionOrListSaysSo() throws Exception {
        // Starting and at once stopping the server leaves nothing to answer, so the fetch fails,
        // and the static loading dialog must still be dismissed.
        ContentServer.start(folder.getRoot()).stop();
        Robolectric.buildActivity(OnlineViewPagerActivity.class, new Intent().putExtra("packName", PACK)).setup();
        ShadowLooper.idleMainLooper();
        assertFalse(OnlineViewPagerActivity.loadingDialog.isShowing());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so this screen gets no adapter and shows the connection toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        OnlineViewPagerActivity screen = Robolectric.buildActivity(OnlineViewPagerActivity.class,
                new Intent().putExtra("packName", PACK)).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(((AutoScrollViewPager) screen.findViewById(R.id.pager)).getAdapter());
        assertEquals("Please Connect to Internet!!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(OnlineViewPagerActivity.loadingDialog.isShowing());
    }

    @Test
    public void dialogYesOpensThePackAndWithoutExtrasCloses() throws Exception {
        installPack();
        AddAppDialogActivity dialog = Robolectric.buildActivity(AddAppDialogActivity.class,
                new Intent().putExtra("packName", PACK)).setup().get();
        Screens.draw(dialog, "packs_dialog");
        assertTrue(((TextView) dialog.findViewById(R.id.textView1)).getText().toString().startsWith("Cherry Theme"));
        // Yes opens the pack's theme list and closes the dialog.
        dialog.findViewById(R.id.btn_pos).performClick();
        Intent themes = shadowOf(dialog).getNextStartedActivity();
        assertEquals(OnlineSubThemeActivity.class.getName(), themes.getComponent().getClassName());
        assertEquals(PACK, themes.getStringExtra("packName"));
        assertTrue(dialog.isFinishing());

        // With no packName, or one naming a package that is not installed, the dialog closes
        // during setup.
        assertTrue(Robolectric.buildActivity(AddAppDialogActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AddAppDialogActivity.class,
                new Intent().putExtra("packName", PACK + ".gone")).setup().get().isFinishing());
    }

    /** A pack that isn't installed closes its screen; one uninstalled while shown crashes neither it nor the rotation. */
    @Test
    public void missingOrUninstalledPackCrashesNothing() throws Exception {
        Intent intent = new Intent().putExtra("packName", PACK);
        // Before installPack the theme list finishes at once.
        assertTrue(Robolectric.buildActivity(OnlineSubThemeActivity.class, intent).setup().get().isFinishing());
        installPack();
        OnlineSubThemeActivity themes = Robolectric.buildActivity(OnlineSubThemeActivity.class, intent).setup().get();
        ToggleButton all = themes.findViewById(R.id.btnkeyboardSetting);
        // Turning on all themes schedules the rotation alarm; the pack is then removed while that
        // alarm is still pending.
        all.performClick();
        shadowOf(app.getPackageManager()).deletePackage(PACK);
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation;
        // Two sends: the first run is skipped, and the second would step to a theme of a pack that
        // is gone.
        alarm.send();
        alarm.send();
        ShadowLooper.idleMainLooper();
        ((ListView) themes.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
        // Toggled off and on again after the removal; it must end checked without a crash.
        all.performClick();
        all.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(all.isChecked());
    }

    /** All themes, answered No with a landscape photo and a portrait colour of the user's own: the colour stays. */
    @Test
    public void allThemesAnsweredNoKeepTheUsersPortraitColour() throws Exception {
        installPack();
        // Both static flags are set by one chained assignment, and reset in finally since they
        // outlive the test.
        AppSettings.landscapePhotoSet = AppSettings.portraitBgColorChanged = true;
        try {
            Robolectric.buildActivity(OnlineSubThemeActivity.class, new Intent().putExtra("packName", PACK))
                    .setup().get().findViewById(R.id.btnkeyboardSetting).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Answering No leaves the user's portrait colour flag set.
            assertTrue(AppSettings.portraitBgColorChanged);
        } finally {
            AppSettings.landscapePhotoSet = AppSettings.portraitBgColorChanged = false;
        }
    }

    /** Each theme of the pack in turn (theme 2 has no swipe colour: white), then all of them: the next at once, then by alarm after one skipped run; then one again. */
    @Test
    public void packThemesApplyOneByOneAndAllUntilOneIsChosen() throws Exception {
        installPack();
        SimpleIME ime = Robolectric.buildService(SimpleIME.class).create().get();
        // The input view exists before input starts, so each applied theme has views to paint.
        ime.onCreateInputView();
        ime.onStartInputView(new EditorInfo(), false);
        OnlineSubThemeActivity themes = Robolectric.buildActivity(OnlineSubThemeActivity.class,
                new Intent().putExtra("packName", PACK)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = themes.findViewById(R.id.gridView1);
        assertEquals(3, list.getAdapter().getCount());
        // Theme 2 has no swipe colour of its own, so white is expected.
        int[] swipe = {packColor("swipeColorCode0"), packColor("swipeColorCode1"), Color.WHITE};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, i);
            ShadowLooper.idleMainLooper();
            assertKeyboardShows(ime, i);
            assertEquals(swipe[i], AppSettings.swipeColor);
            Screens.draw(ime.inputView, "packs_kbd_pack" + i, 720, 1280);
        }
        Screens.draw(themes, "packs_pack_themes");

        themes.findViewById(R.id.btnkeyboardSetting).performClick();
        ShadowLooper.idleMainLooper();
        // Turning on all themes applies theme 0, and its broadcast at once moves on to theme 1,
        // which is what the keyboard shows here.
        assertEquals(3, AppSettings.onlineThemeCount);
        assertKeyboardShows(ime, 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(am).peekNextScheduledAlarm().operation;
        // First send is the skipped run; the second steps from theme 1 to theme 2.
        alarm.send();
        alarm.send();
        ShadowLooper.idleMainLooper();
        assertKeyboardShows(ime, 2);
        Screens.draw(ime.inputView, "packs_kbd_pack_all", 720, 1280);

        // Choosing one theme cancels the alarm; letting alarm time pass twice then changes
        // nothing, and theme 0 stays.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        ThemesTest.alarmTimePasses(am);
        ThemesTest.alarmTimePasses(am);
        assertKeyboardShows(ime, 0);
        themes.findViewById(R.id.btnkeyboardSetting).performClick();
        // Turning all themes on again schedules a fresh alarm.
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
    }
}
