package unnamed;

import android.os.AsyncTask;

/**
 * Lists a folder of the content server (/admin/apps/<package>/<folder>/) in the background and
 * hands the file names to the listener, or asks it for a connection when the server can't be
 * reached.
 */
public class RemoteFetchTask extends AsyncTask<Void, Void, String[]> {

    ResultListener listener;
    String pack;
    String folder;

    public RemoteFetchTask(ResultListener listener, String pack, String folder) {
        this.listener = listener;
        this.pack = pack;
        this.folder = folder;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // Any failure becomes null, which is reported as needing a connection. An empty folder
        // gives an empty array and is reported as loaded.
        try {
            return new RemoteSync().fetchList(pack, folder, "name");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] names) {
        if (names == null)
            listener.onConnectionRequired(false);
        else
            listener.onDictionariesLoaded(names);
    }
}
