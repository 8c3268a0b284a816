/*
 * Lists GIFs available on the server in a grid and downloads one on tap. On creation the gif and
 * video folders under the data directory are made if missing, and a list loader fetches the remote
 * names. Names whose ".mp4" file is already in the video folder are skipped, and the rest become
 * items with sourceType 2. Only those items start a download, and the downloading overlay's
 * visibility works as a busy flag that blocks a second download and the back button until the
 * current one ends.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdsHelper;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.ConnectivityChecker;
import unnamed.Credentials;
import unnamed.GifDownloader;
import unnamed.GifItem;
import unnamed.GifListLoader;
import unnamed.GifOnlineAdapter;

public class GifDownloadActivity extends Activity implements AdapterView.OnItemClickListener {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    TextView loadingText;
    GridView gridView;
    private InterstitialAd interstitialAd;
    View downloadingOverlay;
    /**
     * Backs the grid adapter; only the list loader adds items, and the download callbacks change
     * them in place.
     */
    ArrayList<GifItem> gifItems = new ArrayList<>();
    GifOnlineAdapter gifAdapter = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gif_download);

        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();


        // Resets the stored "nCount" counter to 0 each time the screen opens; apply writes to disk
        // in the background while commit writes at once, chosen by useParallelExecutor.
        try {
            getIntent().getBooleanExtra("frmPushNotification", false);
            prefsEditor.putInt("nCount", 0);
            if (AppSettings.useParallelExecutor)
                prefsEditor.apply();
            else
                prefsEditor.commit();
        } catch (Exception ignored) {
        }

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gridView = (GridView) findViewById(R.id.gridView1);
        downloadingOverlay = findViewById(R.id.flDownloading);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        File gifFolder = new File(AppSettings.dataDir + "/gif");
        if (!gifFolder.exists()) {
            gifFolder.mkdirs();
        }

        File videoFolder = new File(AppSettings.dataDir + "/video");
        if (!videoFolder.exists())
            videoFolder.mkdirs();

        // A listing taken once, before the request; onSuccess compares the server names against
        // this listing.
        final String[] files = videoFolder.list();

        try {
            gifAdapter = new GifOnlineAdapter(getApplicationContext(), gifItems, 0);
            gridView.setAdapter(gifAdapter);
            gridView.setOnItemClickListener(GifDownloadActivity.this);

            GifListLoader listLoader = new GifListLoader(getApplicationContext(), AppConfig.packageId, Credentials.gifFolder, new GifListLoader.Callback() {

                @Override
                public void onSuccess(String[] names) {
                    ArrayList<String> fileList = new ArrayList<>(Arrays.asList(files));
                    for (String name : names) {
                        // A server name "cat" is skipped when "cat.mp4" is already in the video
                        // folder.
                        if (!fileList.contains(name + ".mp4")) {
                            gifItems.add(new GifItem(name, false, 2));
                        }
                    }
                    gifAdapter.notifyDataSetChanged();
                    loadingText.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    // On failure the grid is hidden and only the message shows.
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText("Sorry!Internet Connection failed.");
                    gridView.setVisibility(View.GONE);
                }
            });

            if (AppSettings.useParallelExecutor) {
                listLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                listLoader.execute();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Checks in order that the device is connected, that no download is running (overlay hidden)
     * and that the item is still online (sourceType 2); each failed check shows its own toast
     * instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (ConnectivityChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            if (downloadingOverlay.getVisibility() == View.GONE) {
                GifItem gifItem = gifItems.get(position);
                if (gifItem.sourceType == 2) {
                    // The overlay is shown before the download starts, so any further tap falls
                    // into the "Please Wait..." branch.
                    downloadingOverlay.setVisibility(View.VISIBLE);
                    gifItem.selected = true;
                    gifAdapter.notifyDataSetChanged();
                    loadGif(position);
                } else
                    Toast.makeText(getApplicationContext(), "use gif from your keyboard", Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getApplicationContext(), "Please Wait...", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(getApplicationContext(), "Please Connect to Interner!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Both callbacks hide the overlay and clear the selection; only success marks the item
     * downloaded and sets sourceType to 1, so later taps on it show the keyboard toast instead of
     * downloading again.
     */
    public void loadGif(int position) {
        final GifItem gifItem = gifItems.get(position);
        new GifDownloader(getApplicationContext(), gifItem.name, new GifDownloader.DownloadListener() {
            @Override
            public void onFailure() {
                downloadingOverlay.setVisibility(View.GONE);
                gifItem.selected = false;
                gifAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess() {
                downloadingOverlay.setVisibility(View.GONE);
                gifItem.selected = false;
                gifItem.downloaded = true;
                gifItem.sourceType = 1;
                gifAdapter.notifyDataSetChanged();
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // While a download runs, the back press is ignored entirely; otherwise StartActivity
        // opens, the ad shows if it has loaded, and this screen finishes.
        if (downloadingOverlay.getVisibility() != View.VISIBLE) {
            startActivity(new Intent(getApplicationContext(), StartActivity.class));
            try {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } catch (Exception ignored) {
            }
            finish();
        }
    }

    /**
     * Clears the keep-screen-on flag added in onCreate.
     */
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
