/*
 * Wraps a Notification.Builder so callers chain the same setters on any API level. The constructor
 * picks the builder once. Each setter forwards to the wrapped builder and returns this, and
 * build() hands back the platform Notification. As a result, callers never test the SDK version
 * themselves.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import fancy.keyboard.app.animekeyboard.R;

/**
 * Builds notifications on every Android version; from Android 8 on they are posted in the app's
 * reminder channel, which is created when missing.
 */
public class NotificationSupport {

    /**
     * Lookup and creation both use this id, so the channel is made on the first Builder and every
     * later Builder reuses it.
     */
    public static final String CHANNEL_ID = "reminders";

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            // NotificationChannel and the two-argument Notification.Builder exist only from API
            // 26, so older versions take the single-argument builder and have no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The check comes first so that a channel already present is left as it is;
                // IMPORTANCE_LOW lets its notifications post without sound.
                if (manager.getNotificationChannel(CHANNEL_ID) == null)
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /**
         * Priority only takes effect below Android 8; from there on, the channel's importance
         * decides instead.
         */
        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        /**
         * Each call builds from the current state of the one wrapped builder, so more setters
         * followed by another build() give a changed notification.
         */
        public Notification build() {
            return builder.build();
        }
    }
}
