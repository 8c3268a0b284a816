/*
 * Lets the user pick keyboard languages and, on confirm, starts background loading of the
 * dictionary files for the selected language. onCreate fills the static languages list from
 * loadLanguages and hands it to LanguageChoiceAdapter. If AppSettings.selectedLanguages is empty,
 * it first seeds that list with three English layouts. The confirm button reduces the selected
 * entry to a base name, starts CacheLoader and UserDictionaryLoader for whichever matching files
 * exist, clears AppSettings.wordCache and then leaves through onBackPressed. A settings button
 * opens a popup with share, rate, follow and privacy-policy rows.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.CacheLoader;
import unnamed.LanguageChoiceAdapter;
import unnamed.UserDictionaryLoader;

@SuppressLint("InlinedApi")
public class LangActivity extends Activity {
    ImageButton keyboardSettingButton;
    /**
     * Holds the popup from the latest showPopup call; the row listeners reference this field
     * rather than a local, so they dismiss whatever popup it holds when they fire.
     */
    PopupWindow popupWindow;
    SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    String[] menuItems = {"Setting", "Tell Your Friend", "Rate Us", "Follow On Facebook"};


    /**
     * Static, so it outlives any one activity instance; onCreate clears it before refilling so
     * that a second copy of every name is not appended.
     */
    public static ArrayList<String> languages = new ArrayList<String>();
     ListView listView;


    @Override
    protected void onDestroy() {
        // Undoes the keep-screen-on flag added in onCreate.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        // Any exception from the ad calls is swallowed, so the back navigation below always runs
        // whether or not an ad was shown.
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception ignored) {

        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this screen is open; the flag is cleared again in
        // onDestroy.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lang);
        AdsHelper.initialize(getApplication(),getString(R.string.bugseance_id));

        prefs = this.getSharedPreferences(AppSettings.PREFS_NAME, MODE_PRIVATE);

        keyboardSettingButton = (ImageButton)findViewById(R.id.btnkeyboardSetting);
        keyboardSettingButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(getApplicationContext(), keyboardSettingButton);
            }
        });
        findViewById(R.id.BackButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View arg0) {
                // When doRate is true, rateCount is overwritten with 2 on every confirm; when
                // doRate is false or missing, rateCount is left as it is.
                if (prefs.getBoolean("doRate", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("rateCount", 2);
                    editor.commit();
                }
                try {
                    // selectedLanguage is used as an index into selectedLanguages, whose entries
                    // have the form name.index, for example English(AZERTY).1 as seeded below.
                    String userLang = AppSettings.selectedLanguages.get(AppSettings.selectedLanguage);
                    String suggestionBaseName;
                    // A layout variant is cut at the parenthesis and a plain name at the dot, so
                    // English(AZERTY).1 and English.0 both give English, and all layouts of a
                    // language share one set of dictionary files.
                    if (userLang.contains("(")) {
                        suggestionBaseName = userLang.substring( 0, userLang.indexOf("(", 0));
                    } else {
                        suggestionBaseName = userLang.substring( 0, userLang.indexOf(".", 0));
                    }

                    // For the base name English this is dataDir/dictionaries/English.txt; a
                    // missing file is skipped without any message.
                    File cacheDictionary = new File(AppSettings.dataDir + "/dictionaries/" + suggestionBaseName + ".txt");
                    if (cacheDictionary.exists())
                    {
                        // useParallelExecutor selects the shared thread pool so this load can run
                        // beside other tasks; otherwise plain execute is used.
                        if (AppSettings.useParallelExecutor)
                            new CacheLoader(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cacheDictionary);
                        else
                            new CacheLoader(getApplicationContext()).execute(cacheDictionary);
                    }

                    // Unlike the path above, no separator is inserted here, so userDictDir is
                    // expected to end with one; for English the file name appended is English.txt.
                    File userDictionary = new File(AppSettings.userDictDir + suggestionBaseName + ".txt");
                    if (userDictionary.exists())
                    {
                        if (AppSettings.useParallelExecutor)
                            new UserDictionaryLoader(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userDictionary);
                        else
                            new UserDictionaryLoader(getApplicationContext()).execute(userDictionary);
                    }

                    // Runs as soon as the loaders are started, not after they finish, because both
                    // run asynchronously.
                    AppSettings.wordCache.clear();

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Confirming always ends on the same path as the back button, including the
                // interstitial check.
                onBackPressed();

            }
        });


        // Seeds three English layouts in the name.index form that the confirm button parses, then
        // calls AppSettings.init; this is skipped when at least one entry already exists.
        if(AppSettings.selectedLanguages.size() <= 0)
        {
            AppSettings.selectedLanguages.add("English" + ".0");
            AppSettings.selectedLanguages.add("English(AZERTY)" + ".1");
            AppSettings.selectedLanguages.add("English(QWERTZ)" + ".2");
            AppSettings.init(this);
        }

        listView = (ListView)findViewById(R.id.listlang);

        LangActivity.languages.clear();

        loadLanguages();
        // The adapter receives the static list itself, in the order loadLanguages appends.
        LanguageChoiceAdapter adapter = new LanguageChoiceAdapter(this,languages);
        listView.setAdapter(adapter);
    }


    @SuppressLint("NewApi")
    public void showPopup(final Context context, ImageButton p)
    {
        // A new popup is built on every click, so each open inflates a fresh layout and attaches
        // fresh listeners.
        popupWindow = new PopupWindow(LangActivity.this);
        // A background drawable is set so that the outside-touch setting below can dismiss the
        // popup on taps outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Inflated without a parent because the popup window, not an existing view tree, hosts
        // this layout.
        final View layout = getLayoutInflater().inflate(R.layout.pop_window, null);
        popupWindow.setContentView(layout);

        LinearLayout llTellurfrd = (LinearLayout)layout.findViewById(R.id.lltellurfrd);
        LinearLayout llRateUs = (LinearLayout)layout.findViewById(R.id.llrateus);
        LinearLayout llfllwOnfb = (LinearLayout)layout.findViewById(R.id.ll_followonfb);
        LinearLayout llprivacy = (LinearLayout)layout.findViewById(R.id.ll_privacy);
        llprivacy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    Intent policyIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://studio.example/privacy-policy.html"));
                    // The policy page opens only when some activity can handle the view intent;
                    // when none can, the tap just closes the popup.
                    if (policyIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(policyIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                }
                popupWindow.dismiss();
            }
        });


        llTellurfrd.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                try
                {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
                    // The share text is the share_message string with the package name appended
                    // directly, with no separator added.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + getPackageName());
                    startActivity(Intent.createChooser(sendIntent, "Choose one"));
                } catch(Exception e) {}
                popupWindow.dismiss();
            }
        });

        llRateUs.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Tries the store app first through a market URI; if no activity handles it, the
                // catch retries with the web store page for the same package name, taken from the
                // passed context.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                popupWindow.dismiss();
            }
        });


        llfllwOnfb.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                startActivity(myIntent);
                popupWindow.dismiss();
            }
        });

        // Focusable so the popup takes key input and the back key closes it before reaching the
        // activity.
        popupWindow.setFocusable(true);
        // Lets the popup size itself to its inflated content in both directions.
        popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        // Anchored below the settings button, 20 pixels under its bottom edge and with no
        // horizontal shift.
        popupWindow.showAsDropDown(p,0,20);
    }

    /**
     * Appends 52 names in a fixed order, which becomes the order the list shows; it does not clear
     * first, so a caller must empty languages beforehand, as onCreate does.
     */
    public  void loadLanguages() {
        languages.add("English");
        languages.add("English(AZERTY)");
        languages.add("English(QWERTZ)");
        languages.add("Arabic");
        languages.add("Bulgarian");
        languages.add("Catalan");
        languages.add("Croatian");
        languages.add("Czech");
        languages.add("Danish");
        languages.add("Dutch");
        languages.add("Dutch(België)");
        languages.add("French");
        languages.add("Finnish");
        languages.add("Georgian");
        languages.add("German");
        languages.add("Greek");
        languages.add("Hebrew");
        languages.add("Hindi");
        languages.add("Hungarian");
        languages.add("Indonesian");
        languages.add("Italian");
        languages.add("Japanese");
        languages.add("Korean");
        languages.add("Korean(한국어)");
        languages.add("Lithuanian");
        languages.add("Malay");
        languages.add("Norwegian");
        languages.add("Persian");
        languages.add("Polish");
        languages.add("Portuguese");
        languages.add("Romanian");
        languages.add("Russian");
        languages.add("Serbian");
        languages.add("Spanish");
        languages.add("Slovak");
        languages.add("Swedish");
        languages.add("Tagalog");
        languages.add("Thai");
        languages.add("Turkish");
        languages.add("Turkish(F key)");
        languages.add("Ukrainian");
        languages.add("Urdu");
        languages.add("Vietnamese");
        languages.add("倉領");
        languages.add("注音");
        languages.add("速領");
        languages.add("Belarusian");
        languages.add("Estonian");
        languages.add("Icelandic");
        languages.add("Kirghiz");
        languages.add("Latvian");
        languages.add("Macedonain");



    }

}
