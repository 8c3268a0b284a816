/*
 * Lists stickers offered by a remote store that are not yet saved locally, and downloads one at a
 * time on request. On create it lists the files under dataDir/category, then, when the device is
 * online, runs ConnectivityCheckTask, whose response lines hold comma-separated name, size and
 * date; each name without a matching .png file becomes a StickerItem with status 2.
 * requestDownload starts StickerDownloader for such an item and shows the downloading panel, and
 * that panel's visibility is the lock that blocks both a second download and the back key. On
 * success the item is removed from the list.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdsHelper;
import unnamed.AppSettings;
import unnamed.ConnectivityCheckTask;
import unnamed.ConnectivityChecker;
import unnamed.StickerDownloader;
import unnamed.StickerItem;
import unnamed.StickerListAdapter;

public class StickerDownloadActivity extends Activity {

    ListView stickerList;
    View downloadingLayout;
    TextView totalItemsText;
    TextView loadingText;
    /**
     * Backing list shared with stickerAdapter, so every change is followed by
     * notifyDataSetChanged.
     */
    ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
    StickerListAdapter stickerAdapter = null;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static StickerDownloadActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_sticker_download);

        AdsHelper.initialize(getApplication(), getString(R.string.bugseance_id));

        instance = this;
        findViewById(R.id.btnBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        stickerList = (ListView) findViewById(R.id.stickerList);
        downloadingLayout = findViewById(R.id.flDownloading);
        totalItemsText = (TextView) downloadingLayout
                .findViewById(R.id.tvTotalItems);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        // Created if absent, so that listing it gives the stickers already saved.
        final File dir = new File(AppSettings.dataDir + "/category");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Listed once before the network call; the callback compares against this snapshot.
        final String[] fileNames = dir.list();
        stickerAdapter = new StickerListAdapter(getApplicationContext(), stickers, 0);
        stickerList.setAdapter(stickerAdapter);
        ConnectivityCheckTask connectivityCheckTask = new ConnectivityCheckTask(getApplicationContext(), getApplicationContext().getPackageName(), new ConnectivityCheckTask.ConnectivityListener() {
            @Override
            public void onSuccess(String[] response) {
                // An empty response shows the no-stickers toast instead of adding items.
                if (response.length >= 1) {
                    ArrayList<String> savedFiles = new ArrayList<>(
                            Arrays.asList(fileNames));
                    String[] items = new String[response.length];
                    String[] stickerSizes = new String[response.length];
                    String[] dates = new String[response.length];
                    int index = 0;
                    for (String line : response) {
                        // Each line needs at least three comma-separated fields, which are
                        // trimmed; for example, cat, 120KB, x gives name cat and size 120KB.
                        String[] fields = line.split(",");
                        items[index] = fields[0].trim();
                        stickerSizes[index] = fields[1].trim();
                        dates[index] = fields[2].trim();
                        index++;
                    }
                    index = 0;
                    for (String str : items) {
                        // A sticker counts as saved when the directory holds a file named after it
                        // plus .png, and saved ones are skipped. The value 2 is the status that
                        // requestDownload accepts for download.
                        if (!savedFiles.contains(str + ".png"))
                            stickers.add(new StickerItem(str, false,
                                    2,
                                    stickerSizes[index], dates[index]));
                        index++;
                    }
                } else
                    Toast.makeText(getApplicationContext(),
                            "No Stickers Available On Store!", Toast.LENGTH_LONG)
                            .show();

                stickerAdapter.notifyDataSetChanged();
                // Hides the loading text once the check succeeds, whether or not any stickers
                // arrived.
                loadingText.setVisibility(View.GONE);

            }

            @Override
            public void onFailure() {
                // On failure the list is hidden and the loading text shows the error instead.
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText("Connection error...");
                stickerList.setVisibility(View.GONE);

            }
        });
        // When offline the task never runs, so the loading text stays visible and only a toast
        // appears.
        if (ConnectivityChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            if (AppSettings.useParallelExecutor) {
                connectivityCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                connectivityCheckTask.execute();
            }
        } else {
            Toast.makeText(this.getApplicationContext(),
                    "Please Connect to Interner!", Toast.LENGTH_SHORT).show();
        }

    }

    public void requestDownload(int pos) {

        if (ConnectivityChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext())) {
            // A visible downloading panel means a download is in progress, so a second request
            // only gets a wait toast.
            if (downloadingLayout.getVisibility() == View.GONE) {
                // new download request
                // opening popup
                StickerItem sticker = stickers.get(pos);
                // Status 2 marks an item not yet downloaded; any other status gets a toast
                // instead.
                if (sticker.status == 2) {
                    downloadingLayout.setVisibility(View.VISIBLE);
                    sticker.downloading = true;
                    stickerAdapter.notifyDataSetChanged();
                    downloadStickerFiles(pos);
                } else {

                    Toast.makeText(
                            getApplicationContext(),
                            "use gif from your keyboard",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "Please Wait...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.getApplicationContext(),
                    "Please Connect to Interner!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects a bare percentage; for example, 45 shows 45% Download.
     */
    public void showDownloadProgress(String data) {

        totalItemsText.setText(data + "% Download");
    }

    /**
     * pos must still point at the same item when the download finishes, because onSuccess removes
     * by that index.
     */
    public void downloadStickerFiles(final int pos) {
        final StickerItem item = stickers.get(pos);
        StickerDownloader downloadStickers = new StickerDownloader(
                getApplicationContext(), item.name, new StickerDownloader.DownloadListener() {
            @Override
            public void onSuccess() {
                downloadingLayout.setVisibility(View.GONE);
                // Resets the label to its idle text for the next download.
                totalItemsText.setText("Downloading...");
                item.downloading = false;
                item.downloaded = true;
                item.status = 1;
                // Downloaded stickers leave the store list, matching the onCreate filter that
                // hides saved files.
                stickers.remove(pos);
                stickerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                // Failure hides the panel and clears the downloading flag but leaves status 2, so
                // the item can be requested again.
                downloadingLayout.setVisibility(View.GONE);
                item.downloading = false;
                stickerAdapter.notifyDataSetChanged();
            }
        });
        if (AppSettings.useParallelExecutor) {
            downloadStickers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadStickers.execute();
        }
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while the downloading panel is visible, which keeps the screen open
        // until the download ends.
        if (downloadingLayout.getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
