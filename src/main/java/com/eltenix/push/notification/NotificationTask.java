/*
 * Handles a received push off the main thread. The payload, a Bundle or a string map, becomes a
 * PushMessage, and PushHandler is told about it. Hidden messages go straight to
 * PushHandler.handleMessage. Visible ones are decorated into a system notification whose tap
 * broadcasts the message back to the app's own package. Callers pass the Context as the first
 * parameter and the payload as the second.
 */
package com.eltenix.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.eltenix.android.R;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.PushHandler;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.NotificationDecorator;

import java.util.HashMap;
import java.util.Map;

public class NotificationTask extends AsyncTask<Object, Void, Notification> {

    private PendingIntent createPendingIntent(Context context, Intent clickIntent, int requestCode) {
        // The notification's id is the request code, so each notification keeps its own extras;
        // FLAG_UPDATE_CURRENT only refreshes a notification that replaces one with the same id.
        return PendingIntent.getBroadcast(context, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Setting the package limits the click broadcast to receivers inside this app.
     */
    private Intent createClickIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.eltenix.android.push.CLICKED");
        return intent;
    }

    @Override
    protected Notification doInBackground(Object... params) {
        Notification notification = null;
        Context context = (Context) params[0];
        PushMessage msg = new PushMessage(toMap(params[1]));
        // This id is used both as the notify id and as the PendingIntent request code, so a later
        // message with the same id replaces the notification already shown.
        int notificationId = msg.getSystemId();
        CoreLog.d("DTDPushMessages", "Message: " + msg);

        PushHandler.getInstance().onMessageReceived(msg);
        if (msg.isHidden()) {
            // Hidden messages skip the notification path entirely and are handled at once.
            PushHandler.getInstance().handleMessage(context, msg, null);
        } else {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PushStorage pushStorage = IOUtils.loadStorage(context, PushStorage.class, "PS", false);
            if (notificationManager == null) {
                Log.e("ElteNix", "notificationManager is null");
                return null;
            }

            Intent clickIntent = createClickIntent(context);
            if (clickIntent != null) {
                clickIntent.putExtra("com.eltenix.android.MESSAGE_BUNDLE", msg);
                Notification.Builder builder;
                String channelName = msg.getChannel();

                // Channels exist only from Android O. The default "_eltenix" channel is created
                // once if it is missing, and a message's channel is used only when the app has
                // already registered it. Example: an unregistered channel name falls back to
                // "_eltenix".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (notificationManager.getNotificationChannel("_eltenix") == null) {
                        CharSequence name = context.getString(R.string.default_notification_channel_name);
                        NotificationChannel channel = new NotificationChannel("_eltenix", name, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    }
                    if(channelName != null && notificationManager.getNotificationChannel(channelName) != null) {
                        builder = new Notification.Builder(context, channelName);
                    } else {
                        builder = new Notification.Builder(context, "_eltenix");
                    }
                } else {
                    builder = new Notification.Builder(context);
                }
                // The loaded push storage goes to the decorator together with the builder and the
                // message.
                new NotificationDecorator(context).decorate(builder, msg, pushStorage);

                PendingIntent contentIntent = createPendingIntent(context, clickIntent, notificationId);
                builder.setContentIntent(contentIntent);
                // build() is used from Jelly Bean on; older releases fall back to
                // getNotification().
                if (Build.VERSION.SDK_INT >= MIN_SDK_FOR_BUILD) {
                    notification = builder.build();
                } else {
                    notification = builder.getNotification();
                }
                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notificationId, notification);
            }
        }
        return null;
    }

    private static final int MIN_SDK_FOR_BUILD = Build.VERSION_CODES.JELLY_BEAN;

    @SuppressWarnings("unchecked")
    private HashMap<String, String> toMap(Object params) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Bundle values pass through String.valueOf, so a null value is stored as the text "null".
        if(params instanceof Bundle) {
            for (String key : ((Bundle) params).keySet()) {
                paramsMap.put(key, String.valueOf(((Bundle) params).get(key)));
            }
        } else {
            // Any other argument is copied as a string map without a type check, and a null
            // argument makes the HashMap copy constructor throw.
            paramsMap = new HashMap<>((Map<String, String>) params);
        }
        return paramsMap;
    }
}
