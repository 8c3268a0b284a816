/*
 * Shows a top-anchored search bar that runs web searches in an embedded WebView, with back,
 * forward, refresh and close controls. AppSettings.searchVisible is true while the screen is open.
 * The done and close buttons, back, pause and destroy each set it to false. The static webView and
 * currentActivity fields expose this instance to other classes. loadSearch checks connectivity,
 * shows a progress dialog and swaps the search bar for the navigation bar. The WebView client
 * hides that dialog when a page finishes or fails.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import unnamed.AppSettings;
import unnamed.AdsHelper;
import unnamed.ConnectivityChecker;
import unnamed.SearchWebClient;

public class SearchActivity extends Activity
{
    /**
     * Static, so it refers to the view of the most recently created instance.
     */
    public static WebView webView;
    /**
     * Set in onCreate and reset to null only when back finishes the activity.
     */
    public static Activity currentActivity = null;
    EditText editText1;
    Button searchButton;
    LinearLayout navigationLay;
    RelativeLayout searchLay;
    ImageButton previous,refresh,next,close;
    ProgressDialog progressDialog;
    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_search);
        AdsHelper.initialize(getApplication(),getString(R.string.bugseance_id));

        // Keeps the soft keyboard shown whenever this window has focus, so a query can be typed
        // straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        // These edits change the attributes object in place, placing the window at the top edge at
        // full width.
        attributes.gravity=Gravity.TOP;

        attributes.width=ViewGroup.LayoutParams.MATCH_PARENT;
        AppSettings.searchVisible = true;
        currentActivity = this;

        initNavigation();

        editText1 = (EditText)findViewById(R.id.editText1);

        Button buttonDone = (Button)findViewById(R.id.DoneBtn);
        buttonDone.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Clears the visibility flag, finishes, then toggles the soft keyboard with
                // SHOW_FORCED.
                AppSettings.searchVisible = false;
                finish();

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new SearchWebClient( this.getApplicationContext()));
        searchButton = (Button) findViewById(R.id.button1);
        searchButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The query text is percent-encoded, so a search for a b ends the URL with
                // q=a%20b.
                String url = "http://www.google.co.in/search?hl=en&ie=UTF-8&q=" + Uri.encode(editText1.getText().toString());
                loadSearch(url);
            }
        });
        // Replaces the client set a few lines above; a WebView keeps only one client, so these
        // callbacks are the ones that dismiss the progress dialog on finish or error.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

                hideProgress();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                hideProgress();
            }
        });

        // Cancelable, so the user can dismiss the wait dialog with back before the page finishes.
        progressDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(true);

    }
    private void initNavigation() {
        previous = (ImageButton)findViewById(R.id.btnprevious);
        next = (ImageButton)findViewById(R.id.btnnext);
        refresh = (ImageButton)findViewById(R.id.btnrefresh);
        close = (ImageButton)findViewById(R.id.btnclose);
        searchLay = (RelativeLayout)findViewById(R.id.searchLay);
        navigationLay = (LinearLayout)findViewById(R.id.navigationLay);
        // Starts in search mode, with the query bar visible and the navigation bar hidden.
        searchLay.setVisibility(View.VISIBLE);
        navigationLay.setVisibility(View.GONE);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no history left, returns to search mode and wipes cache and history so the
                // next search starts from a blank state.
                if (webView.canGoBack())
                {
                    webView.goBack();

                }
                else
                {
                    searchLay.setVisibility(View.VISIBLE);
                    navigationLay.setVisibility(View.GONE);
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.setVisibility(View.GONE);
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webView.canGoForward())
                {
                    webView.goForward();
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reloads through loadSearch so the connectivity check and progress dialog
                    // apply; if the WebView has no URL yet, getUrl returns null and the resulting
                    // exception is swallowed.
                    String url = webView.getUrl().toString();
                    loadSearch(url);
                }
                catch(Exception e) {

                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AppSettings.searchVisible = false;
                finish();

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

    }

    /**
     * Failures to show or hide the dialog are ignored, so neither call can interrupt a load.
     */
    public void showProgress(){
        try {
            progressDialog.show();
        }catch(Exception e){}
    }

    public void hideProgress(){
        try{
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }catch(Exception e){}
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void loadSearch(String url) {
        // The WebView is shown and loaded only when connected; otherwise a Toast is the only
        // effect and the search bar stays.
        boolean res = ConnectivityChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext());
        if(res) {
            webView.setVisibility(View.VISIBLE);
            showProgress();
            webView.getSettings().setLoadsImagesAutomatically(true);
            // JavaScript and automatic image loading are switched on before every loadUrl.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(url);
            // Switches to navigation mode as soon as a load has been started.
            searchLay.setVisibility(View.GONE);

            navigationLay.setVisibility(View.VISIBLE);
        }
        else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        AppSettings.searchVisible = false;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Leaving the screen runs the back logic: if the page has history, the WebView goes back
        // one step and the activity stays; otherwise it finishes.
        onBackPressed();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first; only when no history is left does it clear state,
        // hide the keyboard from the query field and finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            AppSettings.searchVisible = false;
            currentActivity = null;
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
            finish();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("FINISH", "FOCUS = " + hasFocus);
    }
    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        // The flag is also dropped on pause, so it is false whenever another window covers this
        // one.
        AppSettings.searchVisible = false;
        super.onPause();
    }
}
