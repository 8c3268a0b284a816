/*
 * Downloads a named GIF and then its matching MP4 from server paths built from the package id and
 * gif folder. It writes them under the data directory's gif and video folders. The two transfers
 * run one after the other, and the task reports success only if both complete. Progress is
 * published per file, so it restarts near 0 for the video. A cancelled transfer, or one broken by
 * an I/O error after its file was opened, deletes that step's partial file. The listener hears the
 * outcome on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GifDownloader extends AsyncTask<Void, Integer, Boolean> {

    Context context;
    String baseDir;
    String gifName;
    DownloadListener listener;

    public GifDownloader(Context appContext, String gifName, DownloadListener listener) {
        // baseDir is captured when the task is created, so later changes to AppSettings.dataDir do
        // not affect this download.
        baseDir = AppSettings.dataDir;
        context = appContext;
        this.gifName = gifName;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        String urlString = "http://content-server.example/admin/apps/" + AppConfig.packageId + "/" + Credentials.gifFolder + "/"
                + gifName + "/" + gifName + ".gif";
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // Asking for identity encoding keeps the body uncompressed, so the reported content
            // length matches the bytes read and the percentage stays accurate.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();

            // A non-200 reply fails before any file is created, so nothing needs removing.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, which turns progress reporting off
            // below.
            int fileLength = conn.getContentLength();
            inputStream = conn.getInputStream();
            outputStream = new FileOutputStream(new File(
                    baseDir + "/gif/" + gifName + ".gif"), false);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = inputStream.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    // Checked after each read and before that chunk is written; the partial GIF is
                    // removed and the video step never starts.
                    inputStream.close();
                    new File(baseDir + "/gif/" + gifName + ".gif").delete();
                    return false;
                }
                // total is a long, so total * 100 cannot overflow; 2048 of 8192 bytes publishes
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
            // a partial GIF would be listed on the keyboard as downloaded
            if (outputStream != null)
                new File(baseDir + "/gif/" + gifName + ".gif").delete();
            return false;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
                // A return inside finally replaces the try block's outcome, so a failed close
                // reports false and the video step is skipped.
                return false;
            }

            if (conn != null)
                conn.disconnect();
        }

        // The video transfer repeats the same steps and runs only if the GIF step fell through
        // without returning.
        InputStream inputStream2 = null;
        OutputStream outputStream2 = null;
        HttpURLConnection conn2 = null;
        String urlString2 = "http://content-server.example/admin/apps/" + AppConfig.packageId + "/" + Credentials.gifFolder + "/"
                + gifName + "/" + gifName + ".mp4";
        try {
            URL url2 = new URL(urlString2);
            conn2 = (HttpURLConnection) url2.openConnection();
            conn2.setRequestProperty("Accept-Encoding", "identity");
            conn2.connect();

            // A failure from here on leaves the already saved GIF in place while the task reports
            // failure.
            if (conn2.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int fileLength2 = conn2.getContentLength();
            inputStream2 = conn2.getInputStream();
            outputStream2 = new FileOutputStream(new File(
                    baseDir + "/video/" + gifName + ".mp4"), false);

            byte data2[] = new byte[4096];
            long total2 = 0;
            int count2;
            while ((count2 = inputStream2.read(data2)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    inputStream2.close();
                    new File(baseDir + "/video/" + gifName + ".mp4").delete();
                    return false;
                }
                // The percentage covers this file alone, so after the GIF reached 100 the values
                // start low again.
                total2 += count2;
                // publishing the progress....
                if (fileLength2 > 0) // only if total length is known
                    publishProgress((int) (total2 * 100 / fileLength2));
                outputStream2.write(data2, 0, count2);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // a partial video would mark the GIF as downloaded
            if (outputStream2 != null)
                new File(baseDir + "/video/" + gifName + ".mp4").delete();
            return false;
        } finally {
            try {
                if (outputStream2 != null)
                    outputStream2.close();
                if (inputStream2 != null)
                    inputStream2.close();
            } catch (IOException ignored) {
                return false;
            }

            if (conn2 != null)
                conn2.disconnect();
        }

        // Reached only when both files were fully written and their streams closed.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // listener must be non-null; exactly one callback runs for each task that is not
        // cancelled.
        if (result) {
            listener.onSuccess();
        } else
            listener.onFailure();
        super.onPostExecute(result);
    }

    /**
     * Both callbacks are invoked from onPostExecute on the UI thread; a cancelled task calls
     * neither, because AsyncTask calls onCancelled instead.
     */
    public interface DownloadListener {
        public void onSuccess();

        public void onFailure();
    }

}
