/*
 * Stand-in for androidx.core's NotificationCompat, which no registry here serves: a Builder that
 * hands on to the served support-library builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public final class NotificationCompat {
    private NotificationCompat() {}

    public static class Builder {
        private final android.support.v4.app.NotificationCompat.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new android.support.v4.app.NotificationCompat.Builder(context, channelId);
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
