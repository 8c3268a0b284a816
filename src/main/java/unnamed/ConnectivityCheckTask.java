/*
 * Checks the network once, at construction, then in the background asks RemoteSync for stickers
 * from the given source. It reports the result array or a failure to a listener on the UI thread.
 * No network or a null source skips the request, and a null result from the fetch counts as
 * failure.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

public class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {

    Context context;
    String source;
    boolean connected;
    ConnectivityListener listener;
    String[] results;

    public ConnectivityCheckTask(Context appContext, String source,
                                 ConnectivityListener listener) {

        context = appContext;
        // Runs on the constructing thread, so it reflects the network at creation, not at
        // execution; context must be assigned first because isNetworkAvailable reads it.
        connected = isNetworkAvailable();
        this.listener = listener;
        this.source = source;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        Boolean status = false;

        // Looper.prepare throws if the thread already has a Looper, hence the check; a pooled
        // worker thread keeps its Looper across tasks.
        if (Looper.myLooper() == null)
            Looper.prepare();

        if (connected == false || source == null)
            return status;

        results = new RemoteSync().fetchStickers(source);
        status = results != null;
        return status;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        // listener is used without a null check, so it must be supplied.
        if (status)
            listener.onSuccess(results);
        else
            listener.onFailure();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.
                getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public interface ConnectivityListener {
        public void onSuccess(String[] results);

        public void onFailure();
    }
}
