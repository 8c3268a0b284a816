// Stand-in for the crash-report and ads SDK that the screens start with their app id; nothing is
// sent anywhere, the SDK only keeps what it was started with.
package unnamed;

import android.content.Context;

public class AdsHelper {

    static Context appContext;
    static String appId;

    public static void initialize(Context context, String id) {
        appContext = context.getApplicationContext();
        appId = id;
    }
}
