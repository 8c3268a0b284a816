// Stand-in for the push service that hands the app the links of its push messages: start()
// registers the listener, and deliver() hands it each event that a run delivers.
package unnamed;

import android.content.Context;

public class LinkHandlerBuilder {

    public interface LinkListener {
        void handle(LinkEvent linkEvent);
    }

    private static LinkListener registered;
    private LinkListener listener;

    private LinkHandlerBuilder() {
    }

    public static LinkHandlerBuilder with(Context context) {
        return new LinkHandlerBuilder();
    }

    public LinkHandlerBuilder setListener(LinkListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        registered = listener;
    }

    /** Hands a push message's link to the started listener; false when none is started. */
    public static boolean deliver(LinkEvent linkEvent) {
        LinkListener current = registered;
        if (current == null)
            return false;
        current.handle(linkEvent);
        return true;
    }
}
