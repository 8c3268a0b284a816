/*
 * Tests the privacy policy screen, which loads a page into a WebView and shows a wait dialog until
 * the page reports it has finished. The test calls onPageFinished by hand, checks that the dialog
 * closes, draws the screen and presses back. With a network the page URL is the site's own. With
 * no active network it is the bundled asset, together with a toast.
 */
package fancy.keyboard.app.animekeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The privacy policy, the online page when connected, the bundled page otherwise. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrivacyPolicyTest {

    Context app = RuntimeEnvironment.getApplication();

    /** Opens the policy, lets the page finish loading as the WebView reports it, and goes back. */
    String open(String name) {
        AnimalPrivacyPolicyActivity policy = Robolectric.buildActivity(AnimalPrivacyPolicyActivity.class).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.webView1);
        // The URL the activity asked the WebView to load. Robolectric loads nothing, so this is
        // all the test can see.
        String url = shadowOf(web).getLastLoadedUrl();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue("a wait dialog while the page loads", wait.isShowing());
        // Robolectric never finishes a load itself, so the client callback is invoked by hand to
        // close the wait dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(wait.isShowing());
        Screens.draw(policy, name);
        policy.findViewById(R.id.fback).performClick();
        assertTrue(policy.isFinishing());
        return url;
    }

    @Test
    public void onlineShowsTheSitePage() {
        assertEquals("http://privacy-site.example/privacy_policy.html", open("privacy_online"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineShowsTheBundledPageWithAToast() throws Exception {
        // No active network, so the screen falls back to the bundled page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String url = open("privacy_offline");
        assertEquals("file:///android_asset/Privacypolicy.html", url);
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        // Removes the asset prefix so the same file is opened from the app's assets. The \A
        // delimiter reads the whole stream as one token.
        try (InputStream page = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Privacy Policy</h1>"));
        }
    }
}
