package unnamed;

/**
 * One entry of a content-server list handed to ResultListener.onItemsLoaded. The lists the app
 * asks for today come as plain names (onDictionariesLoaded), so no entry is made yet.
 */
public class RemoteItem {
}
