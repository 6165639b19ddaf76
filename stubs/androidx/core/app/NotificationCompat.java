// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core): only the Builder members the
// local notifications receiver calls, passed on to a real android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context, String channelId) {
            b = new Notification.Builder(context, channelId);
        }

        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
        public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
        /**
         * These setters return void in this stub, unlike AndroidX's NotificationCompat.Builder,
         * whose setters return the builder for chaining.
         */
        public void setSmallIcon(int icon) { b.setSmallIcon(icon); }
        public void setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); }
        public void setContentTitle(CharSequence title) { b.setContentTitle(title); }
        public void setContentText(CharSequence text) { b.setContentText(text); }
        public void setContentIntent(PendingIntent intent) { b.setContentIntent(intent); }
        public void setWhen(long when) { b.setWhen(when); }
        public Notification build() { return b.build(); }
    }
}
