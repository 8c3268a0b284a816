/*
 * Runs the listing off the main thread. With no connection, or when the fetch throws,
 * doInBackground returns null, and onPostExecute turns null into onFailure, so the callback gets
 * exactly one of its two methods on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Lists the GIFs of the content server: the entries of /admin/apps/<package>/<folder>/, one
 * sub-folder <name> per GIF holding <name>.gif and <name>.mp4.
 */
public class GifListLoader extends AsyncTask<Void, Void, String[]> {

    Context context;
    String pack;
    String folder;
    Callback callback;

    public GifListLoader(Context context, String pack, String folder, Callback callback) {
        this.context = context;
        this.pack = pack;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        if (!ConnectivityChecker.getInstance(context).isConnected(context))
            return null;
        try {
            // Asks RemoteSync for the entries' "name" values; a null result from it also ends in
            // onFailure.
            return new RemoteSync().fetchList(pack, folder, "name");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] names) {
        if (names == null)
            callback.onFailure();
        else
            callback.onSuccess(names);
    }

    public interface Callback {
        void onSuccess(String[] names);

        void onFailure();
    }
}
