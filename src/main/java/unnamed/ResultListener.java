package unnamed;

import java.util.ArrayList;

/** Receives what a RemoteFetchTask got from the content server. */
public interface ResultListener {

    /**
     * RemoteFetchTask only calls the other two methods.
     */
    void onItemsLoaded(ArrayList<RemoteItem> items);

    /** The file names in the server folder that was asked for. */
    void onDictionariesLoaded(String[] names);

    /** The server could not be reached. */
    void onConnectionRequired(boolean forImages);
}
