/*
 * Shows the privacy policy in a full-screen WebView, loading the hosted page when the device is
 * connected and a bundled asset copy when it is not. A blocking progress dialog is shown before
 * either load and closed from the WebViewClient once the page finishes. A back icon routes to
 * onBackPressed.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import unnamed.AdsHelper;
import unnamed.ConnectivityChecker;

public class AnimalPrivacyPolicyActivity extends Activity {
    ProgressDialog progressDialog;
    ImageView backButton;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_privacy_policy_animal);
        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        // The dialog is not cancelable, so the only way it closes is the dismiss in
        // onPageFinished.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        backButton = (ImageView) findViewById(R.id.fback);
        webView = (WebView) findViewById(R.id.webView1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // The client keeps page navigation inside this WebView and reports load errors and
        // completion.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's own error text, for example a host lookup failure, as a
                // short toast.
                Toast.makeText(AnimalPrivacyPolicyActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires for the asset page, so the dialog closes on both
                // branches below.
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });
        ConnectivityChecker connectivityHelper;
        connectivityHelper = ConnectivityChecker.getInstance(getApplicationContext());

        // Offline, it loads the local copy and still warns the user with a long toast.
        if (connectivityHelper.isConnected(getApplicationContext())) {
            progressDialog.show();
            webView.loadUrl("http://privacy-site.example/privacy_policy.html");
        } else {
            progressDialog.show();
            webView.loadUrl("file:///android_asset/Privacypolicy.html");
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
        }
    }
}
