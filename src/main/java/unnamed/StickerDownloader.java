/*
 * Downloads a sticker zip from a URL built from a string resource, the app's package name and the
 * sticker name, and saves it under the data directory's sticker folder. Percent progress is pushed
 * to the sticker download screen while it runs. After a completed transfer it starts a separate
 * FileDownloadTask on the saved zip and reports success at once, without waiting for that task.
 * The listener gets the result on the UI thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import fancy.keyboard.app.animekeyboard.R;
import fancy.keyboard.app.animekeyboard.StickerDownloadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StickerDownloader extends AsyncTask<Void, Integer, Boolean> {

    Context context;
    /**
     * Read from AppSettings when the object is created; startDownload reads AppSettings.dataDir
     * again later, so both must agree for the follow-up task to find the zip.
     */
    String stickerDir = AppSettings.dataDir;
    String stickerName;
    DownloadListener listener;

    public StickerDownloader(Context appContext, String stickerName, DownloadListener listener) {
        context = appContext;
        this.stickerName = stickerName;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        // The resource value is joined directly to the package name, so it must end with a slash
        // for the package to form its own path segment.
        String urlString = context.getResources().getString(R.string.downloadPath) +
                context.getPackageName() + "/" + stickerName + ".zip";
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            // A non-200 reply fails before the zip file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int fileLength = conn.getContentLength();
            inputStream = conn.getInputStream();
            outputStream = new FileOutputStream(new File(
                    stickerDir + "/sticker/" + stickerName + ".zip"), false);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = inputStream.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    inputStream.close();
                    return false;
                }
                // total is a long, so total * 100 cannot overflow; 1024 of 4096 bytes publishes
                // 25.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                outputStream.write(data, 0, count);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
                // A return inside finally replaces the try block's outcome, so a failed close
                // reports false and startDownload is never reached.
                return false;
            }

            if (conn != null)
                conn.disconnect();
        }
        try {
            // Reached only after the whole zip was written and closed; success is reported as soon
            // as the follow-up task is launched.
            startDownload(stickerName, AppSettings.dataDir + "/sticker/");
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread; StickerDownloadActivity.instance must be set while the task runs,
        // and the percent is passed as text, such as "25".
        StickerDownloadActivity.instance.showDownloadProgress("" + progress[0]);
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            listener.onSuccess();
        } else
            listener.onFailure();
        super.onPostExecute(result);
    }

    @SuppressLint("NewApi")
    public void startDownload(String fileName, String pathName)
            throws IOException {

        // Names of zero or one character launch nothing, yet doInBackground still returns true.
        if (fileName.length() > 1) {

            // The flag selects AsyncTask's shared thread pool, so the follow-up task can run
            // alongside other tasks; plain execute uses AsyncTask's default executor.
            if (AppSettings.useParallelExecutor) {
                new FileDownloadTask(pathName + fileName + ".zip", pathName)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                new FileDownloadTask(pathName + fileName + ".zip", pathName).execute(new String[0]);
            }

        }
    }

    public interface DownloadListener {
        public void onSuccess();

        public void onFailure();
    }

}
