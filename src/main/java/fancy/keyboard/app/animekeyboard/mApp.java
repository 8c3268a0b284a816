/*
 * Application entry point that initializes AppInitializer and registers a link listener when the
 * process starts. When a link event arrives, the listener strips the store details prefix from its
 * URI to get a package name and, if that package is installed, cancels this app's notifications.
 */
package fancy.keyboard.app.animekeyboard;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import unnamed.AppInitializer;
import android.app.Application;
import unnamed.LinkEvent;
import unnamed.LinkHandlerBuilder;

public class mApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        LinkHandlerBuilder.with(this).setListener(new PlayStoreLinkHandler()).start();
    }

    class PlayStoreLinkHandler implements LinkHandlerBuilder.LinkListener {
        private PlayStoreLinkHandler() {
        }

        @Override
        public void handle(LinkEvent linkEvent) {
            // Example: a details URI ending in id=com.example.app leaves com.example.app; a URI
            // without the prefix is passed on unchanged and looked up as a package name.
            if (isPackageInstalled(mApp.this, linkEvent.data.uri.toString().replace("https://play.google.com/store/apps/details?id=", ""))) {
                cancelNotification(mApp.this, linkEvent.notificationId);
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        // Starts true and becomes false only when getApplicationInfo throws NameNotFoundException;
        // flags 0 request no extra data.
        boolean found = true;
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    public static void cancelNotification(Context mContext, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the given id, then cancelAll clears every notification this app has posted,
        // including the keyboard reminder.
        notificationManager.cancel(notificationId);
        notificationManager.cancelAll();
    }
}
