/*
 * Shows the keyboard's fonts in two swiped tabs and keeps a public static list of font names that
 * the list adapter reads. Local files in the data folder's fontFiles directory are listed first
 * when the screen is created. Two seconds later the online list adapter is bound and, if
 * connected, a remote fetch reports the server's font names to onDictionariesLoaded, which appends
 * those not yet on disk with an ":online" suffix. downloadFont maps a tapped row to an online
 * index, fetches that file in an AsyncTask and moves its name from the online part of the list to
 * the local part. Going back may first show an interstitial ad and returns RESULT_OK.
 */
package fancy.keyboard.app.animekeyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.material_lib.MaterialTabHost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.ConnectivityChecker;
import unnamed.AppConfig;
import unnamed.Credentials;
import unnamed.FontAdapter;
import unnamed.RemoteFetchTask;
import unnamed.RemoteItem;
import unnamed.ResultListener;
import unnamed.FreeFontFragment;
import unnamed.MaterialTab;
import unnamed.MaterialTabListener;
import unnamed.SystemFontFragment;

public class FontSetActivity extends FragmentActivity implements ResultListener, ViewPager.OnPageChangeListener, MaterialTabListener
{
    /**
     * Public and static, so it outlives the screen that set it; onDictionariesLoaded compares
     * against it to drop results meant for a screen that has since been replaced.
     */
    public static FontSetActivity instance;
    public static FontAdapter fontListAdapter;
    /**
     * Local file names come first, then entries ending in ":online" for fonts still on the server;
     * onCreate makes a new empty list each time.
     */
    public static ArrayList<String> fontNames = null;
    /**
     * Server file names not yet on disk, in the same order as their ":online" rows; downloadFont
     * indexes into it, and a successful download removes that entry.
     */
    public static ArrayList<String> onlineFontFiles;

    /**
     * Number of local rows plus one, set in loadFontFiles before any online row exists;
     * downloadFont subtracts it from the row position plus one to get the online index, and each
     * download adds one so the offset stays right as a row moves from online to local.
     */
    public static int fontCount = 0;

    MaterialTabHost tabHost;
    ViewPager viewPager;
    FontPagerAdapter pagerAdapter;
    ImageButton backButton;
    String tabTitles[] = new String[] { "Free", "System"};
    /**
     * True when the starting intent carries the "fontflg" extra set to true; with no extras bundle
     * the exception is caught and it stays false.
     */
    boolean fontFlag = false;

    public int currentPosition = 0;
    public int lastPosition = 0;
    String menuTitles[] = new String[] {"Setting", "Tell Your Friend", "Rate Us","Follow On Facebook"};
    ImageButton settingButton;
    PopupWindow popupWindow;
    SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;
    /**
     * Undoes the keep-screen-on flag added in onCreate.
     */
    protected void onDestroy()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_font_set);

        // The interstitial starts loading now so that it may be ready by the time onBackPressed
        // checks isLoaded.
        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        prefs = FontSetActivity.this.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Assigned before any async work starts so that onDictionariesLoaded, which compares
        // against it, sees this screen as current.
        instance = this;
        try {
            fontFlag = getIntent().getExtras().getBoolean("fontflg");
        } catch (Exception e) {
        }
        fontNames = new ArrayList<>();
        fontNames.clear();

        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // init view pager
        pagerAdapter = new FontPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Page and tab listeners drive each other: a swipe selects the tab in onPageSelected, and
        // a tab tap moves the pager in onTabSelected.
        viewPager.setOnPageChangeListener(this);

        // insert all tabs from pagerAdapter data
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabHost.addTab(tabHost.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }
        // Runs synchronously, so the local rows and fontCount are ready before the delayed block
        // below builds the adapter.
        loadFontFiles();

         // After two seconds the adapter is built over fontNames and set on the onlineFontList
         // view; the fetch starts only after that, because onDictionariesLoaded calls
         // notifyDataSetChanged on it, and when offline no fetch runs and only local rows show.
         new Handler().postDelayed(new Runnable() {
                @Override
             public void run() {

                    fontListAdapter = new FontAdapter(getApplicationContext(), fontNames, "online");
                    ((ListView) findViewById(R.id.onlineFontList)).setAdapter(fontListAdapter);

                    if (ConnectivityChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
                        new RemoteFetchTask(FontSetActivity.this, AppConfig.packageId, Credentials.fontFolder).execute();
                    }
                }
            }, 2000);


        backButton = (ImageButton) findViewById(R.id.BackButton);
        settingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showPopupMenu(getApplicationContext(), settingButton);
                  }
        });

    }

    /**
     * Builds a new popup on each call from pop_window with four actions, each of which closes the
     * popup after acting; the context argument only supplies the package name for the rating
     * links.
     */
    @SuppressLint("NewApi")
    public void showPopupMenu(Context context, ImageButton mydot) {
        popupWindow = new PopupWindow(FontSetActivity.this);
        // A background drawable is set so that outside touches, enabled below, can close the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        View root = getLayoutInflater().inflate(R.layout.pop_window, null);
        popupWindow.setContentView(root);

        LinearLayout lltellurfrd = (LinearLayout) root.findViewById(R.id.lltellurfrd);
        LinearLayout llrateus = (LinearLayout) root.findViewById(R.id.llrateus);
        LinearLayout llfb = (LinearLayout) root.findViewById(R.id.ll_followonfb);
        LinearLayout llprivacy = (LinearLayout) root.findViewById(R.id.ll_privacy);

        llprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy.html"));
                    // The browser starts only if some activity resolves the intent; otherwise the
                    // tap just closes the popup.
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    }
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                }
               popupWindow.dismiss();
            }
        });

        lltellurfrd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = null;
                try {
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + getPackageName());
                    // Shares the share_message text with the package name appended, through a
                    // chooser; any failure is swallowed and the popup still closes.
                    startActivity(Intent.createChooser(sendIntent, "Choose one"));
                } catch (Exception e) {
                }
               popupWindow.dismiss();
            }
        });

        llrateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // Tries the store app first; if nothing handles the market link, the same page
                    // opens over http instead.
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
               popupWindow.dismiss();
            }
        });

        llfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                startActivity(i);
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        // Places the popup below the anchor button, 20 pixels lower.
        popupWindow.showAsDropDown(mydot, 0, 20);
    }

    @Override
    public void onBackPressed() {
        // When fontFlag was set at launch, StartActivity is reopened as the only task before this
        // screen finishes.
        if(fontFlag) {
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        try {
            // The ad is shown only if loading has finished, and any error is ignored so that going
            // back is never blocked.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception ignored) {
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Two pages, one per entry in tabTitles: position 0 gives FreeFontFragment, 1 gives
     * SystemFontFragment, and any other position falls back to FreeFontFragment. Titles are the
     * entries upper-cased, so the tabs read FREE and SYSTEM.
     */
    class FontPagerAdapter extends FragmentPagerAdapter
    {
        public FontPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment f = null;
            switch (position)
            {
                case 0:
                    f = new FreeFontFragment();
                    break;
                case 1:
                    f = new SystemFontFragment();
                    break;
                default:
                    f = new FreeFontFragment();
                    break;
            }
            return f;
        }

        @Override
        public int getCount()
        {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position].toUpperCase();
        }
    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        viewPager.setCurrentItem(materialTab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setSelectedNavigationItem(position);
    }

    @Override
    public void onDictionariesLoaded(String[] onlineFonts) {
        // the lists belong to the newest screen: one already replaced (turned, say) adds nothing
        if (instance != this) return;
        // Replaced rather than extended on each callback, so its indexes always match the newest
        // server list.
        onlineFontFiles = new ArrayList<>();
        for (String fontFile : onlineFonts) {
            File file = new File(AppSettings.dataDir + "/fontFiles/" + fontFile);
            Log.i("path", AppSettings.dataDir + "/fontFiles/" + fontFile);
            // fonts not on the device yet are listed after the local ones, to be downloaded
            if (!file.exists()) {
                onlineFontFiles.add(fontFile);
                // The row drops the extension and adds ":online", so "Comic.ttf" becomes
                // "Comic:online"; onDownloadResult rebuilds the same string to remove the row.
                fontNames.add(fontFile.substring(0, fontFile.lastIndexOf(".")) + ":online");
            }
        }
      fontListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsLoaded(ArrayList<RemoteItem> frmlist) {
    }

    @Override
    public void onConnectionRequired(boolean flag) {
        Toast.makeText(getApplicationContext(), "Please Connect to internet for more fonts", Toast.LENGTH_LONG).show();
    }

    /**
     * Creates fontFiles if it is missing, appends each name from its listing to fontNames in
     * listing order, and sets fontCount from the result.
     */
    private void loadFontFiles() {
        File keyFontFolder = new File(AppSettings.dataDir + "/fontFiles");
        if (!keyFontFolder.exists()) {
            keyFontFolder.mkdirs();
        }
        String fontList[] = keyFontFolder.list();

        // The stored style index is reset to 0 and committed only when it is past the end of
        // allFonts and the folder holds no files; when files exist it is left as it is.
        if (AppSettings.currentFontStyle > AppSettings.allFonts.size() - 1) {
            if (fontList.length > 0)
                ;
            else {
                AppSettings.currentFontStyle = 0;
                prefsEditor.putInt("CurrFontStyle", 0);
                prefsEditor.commit();
            }
        }
        for (String fontFile : fontList) {
            fontNames.add(fontFile);
        }

        // Example: three files give fontCount 4, so downloadFont's row 3, the first online row,
        // maps to online index 3 + 1 - 4 = 0.
        fontCount = fontNames.size() + 1;
    }

    /**
     * Maps the tapped row index0 to an online index and downloads that file on a background task,
     * while a full-screen dialog that cannot be cancelled shows a donut progress ring. Nothing
     * starts when offline, where a toast says so instead, and any exception during setup is
     * swallowed.
     */
    public void downloadFont(int index0)
    {
        try {
            int index = 1 + index0;

            AsyncTask<Integer, Integer, Boolean> downloadTask = new AsyncTask<Integer, Integer, Boolean>() {

                DonutProgress donutProgress;
                Dialog progressDialog;
                // The online index being downloaded, saved in the background step so that
                // onDownloadResult works on the same entry.
                int fileIndex = 0;

                @Override
                protected void onPostExecute(Boolean result) {
                    onDownloadResult(result);
                }

                @Override
                protected void onPreExecute()
                {
                    progressDialog = new Dialog(FontSetActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    progressDialog.setCancelable(false);
                    View rootView = getLayoutInflater().inflate(R.layout.dict_loading_dialog, null);
                    donutProgress = (DonutProgress)rootView.findViewById(R.id.donut_prog);
                    progressDialog.setContentView(rootView);
                    progressDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    updateProgress(values);
                }

                @Override
                protected Boolean doInBackground(Integer... params) {
                    return downloadFile(params);
                }

                protected void updateProgress(Integer... progress) {
                    donutProgress.setProgress(progress[0]);
                    super.onProgressUpdate(progress);
                }

                // Streams onlineFontFiles[fileIndex] from the server into fontFiles, overwriting
                // any file of that name. Returns false for a path outside the folder, a reply
                // other than 200, cancellation or an I/O error, and true once the whole body is
                // written and both streams are closed.
                protected Boolean downloadFile(Integer... params) {

                    fileIndex = params[0];

                    InputStream input = null;
                    OutputStream output = null;
                    HttpURLConnection connection = null;

                    try {
                        File fontFolder = new File(AppSettings.dataDir + "/fontFiles");
                        File fontFile = new File(AppSettings.dataDir + "/fontFiles/" + onlineFontFiles.get(fileIndex));
                        // A name whose canonical path falls outside fontFiles, such as one with
                        // ".." segments, is refused before any connection is made.
                        if (!fontFile.getCanonicalPath().startsWith(fontFolder.getCanonicalPath() + File.separator)) {
                            return false;
                        }
                        URL url = new URL("http://apps.example/admin/apps/"+AppConfig.packageId+"/"+Credentials.fontFolder+"/" + onlineFontFiles.get(fileIndex));
                        connection = (HttpURLConnection) url.openConnection();
                        // Asking for identity encoding keeps getContentLength equal to the file
                        // size that the percentage below divides by.
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        connection.connect();

                        // if server does not return 200 result is erroneous.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return false;
                        }

                        int fileLength = connection.getContentLength();
                        input = connection.getInputStream();
                        output = new FileOutputStream(fontFile, false);

                        byte[] data = new byte[4096];
                        long total = 0;
                        int count;

                        while ((count = input.read(data)) != -1) {
                            // Cancelling deletes the partial file so that it is never listed as a
                            // local font.
                            if (isCancelled()) {
                                Log.i("DownloadTask", "Cancelled");
                                input.close();
                                fontFile.delete();
                                return false;
                            }
                            total += count;

                            if (fileLength > 0) {
                                // Percent done: 2048 of 8192 bytes gives 25. With an unknown
                                // length of -1, no progress is published and the ring does not
                                // move.
                                publishProgress((int) (total * 100 / fileLength));
                            }
                            output.write(data, 0, count);
                        }
                    } catch (MalformedURLException url_e) {
                        url_e.printStackTrace();
                        return false;
                    } catch (IOException exe) {
                        exe.printStackTrace();
                        // no partial font is left to be listed as downloaded
                        if (output != null) new File(AppSettings.dataDir + "/fontFiles/" + onlineFontFiles.get(fileIndex)).delete();
                        return false;
                    } finally {
                        try {
                            if (output != null) {
                                output.close();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException exce) {
                            // A failure to close either stream makes the download count as failed.
                            return false;
                        }

                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return true;
                }

                // Runs on the UI thread: closes the dialog, then on success moves the font from
                // the online part of the list to the local part.
                protected void onDownloadResult(Boolean result) {

                    try {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    if (result) {
                        // at its place in the folder's listing, whose order the keyboard's font index follows
                        fontNames.add(Arrays.asList(new File(AppSettings.dataDir + "/fontFiles").list())
                                .indexOf(onlineFontFiles.get(fileIndex)), onlineFontFiles.get(fileIndex));
                        // Removes the online row by rebuilding its ":online" string from the file
                        // name, then drops the name from onlineFontFiles.
                        fontNames.remove(onlineFontFiles.get(fileIndex).substring(0, onlineFontFiles.get(fileIndex).lastIndexOf(".")) + ":online");
                        onlineFontFiles.remove(fileIndex);
                        // Together with the removal above, this keeps row + 1 - fontCount pointing
                        // at the right file: online rows after the moved one keep their position
                        // but lose one index, while rows before it gain one position and keep
                        // their index.
                        fontCount++;
                        fontListAdapter.notifyDataSetChanged();
                    }

                    super.onPostExecute(result);
                }
            };

            if (ConnectivityChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
                // online fonts are listed after the local ones, so the offset gives the online index
                if (AppSettings.useParallelExecutor) {
                    // useParallelExecutor picks the thread pool so that the download can run
                    // alongside other tasks; plain execute uses AsyncTask's default serial
                    // executor.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index - fontCount);
                } else {
                    downloadTask.execute(index - fontCount);
                }
            }else
            {
                Toast.makeText(getApplicationContext(), "Please Connect to internet!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {

        }
    }
}
