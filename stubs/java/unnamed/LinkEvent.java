// Stand-in for the push service's link event: the link a push message carries and the id of the
// notification that showed it.
package unnamed;

import android.net.Uri;

public class LinkEvent {

    public final Data data;
    public final int notificationId;

    public LinkEvent(Uri uri, int notificationId) {
        this.data = new Data(uri);
        this.notificationId = notificationId;
    }

    public static class Data {
        public final Uri uri;

        Data(Uri uri) {
            this.uri = uri;
        }
    }
}
