/*
 * Handles the broadcast fired when a scheduled local notification is due. The DelayedNotification
 * arrives as marshalled Parcel bytes under NOTIFICATION_OBJECT and is rebuilt from them. It is
 * then either handed to native code when the app is running, or posted to the system tray with a
 * tap intent that relaunches the app carrying the notification's identifier, id hash and data. In
 * both cases its identifier is then removed from the NotificationsManager held in a static field,
 * which CreateNotificationChannel sets up together with the API 26+ channel all notifications are
 * posted to.
 */
package com.garbevel.nslocalnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class LocalNotifBcastReceiver extends BroadcastReceiver
{
    /**
     * These extra keys go on the relaunch intent, so the launched activity can tell which
     * notification was tapped.
     */
    public static final String NOTIFICATION_ID_HASH_KEY = "NSLocalNotificationIdHash";
    public static final String NOTIFICATION_ID_KEY = "NSLocalNotificationId";
    public static final String NOTIFICATION_DATA_KEY = "NSLocalNotificationData";
    /**
     * Bundle key under which the broadcast intent carries the marshalled DelayedNotification
     * bytes.
     */
    public static final String NOTIFICATION_OBJECT = "NSLocalNotification";
    public static final String Notification_Channel_Id = "Notifications";
    private static final String TAG = "LocalNotifBcastReceiver";

    /**
     * Shared by the whole class; it is replaced by a freshly loaded instance on every
     * CreateNotificationChannel call and created in onReceive when it is still null.
     */
    private static NotificationsManager idManager;

    static NotificationsManager getIdManager()
    {
        return idManager;
    }

    /**
     * Reloads idManager from preferences on every call, before the SDK check; on API 26 and up it
     * also makes sure the channel named by Notification_Channel_Id exists.
     */
    public static void CreateNotificationChannel(Context context)
    {
        idManager = new NotificationsManager(context);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager != null) {

                // Create the NotificationChannel
                if(notificationManager.getNotificationChannel(Notification_Channel_Id) != null)
                    return;

                // Reached only when no channel with this id exists yet, so the name and
                // description from resources apply only when the channel is first created.
                String name = context.getResources().getString(R.string.notification_channel_name);
                String description = context.getResources().getString(R.string.notification_channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(Notification_Channel_Id, name, importance);
                channel.setDescription(description);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (idManager == null)
        {
            idManager = new NotificationsManager(context);
        }
        Log.v(TAG, "onReceive");

        Bundle b = intent.getExtras();
        if (b == null) {
            Log.e(TAG, "Missing intent extras");
            return;
        }

        byte[] buff = b.getByteArray(NOTIFICATION_OBJECT);
        if (buff == null) {
            Log.e(TAG, "Unexpected missing \'NOTIFICATION_OBJECT\'");
            return;
        }

        // unmarshall copies the bytes and leaves the position at the end, so setDataPosition(0) is
        // needed before the fields are read back.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(buff, 0, buff.length);
        parcel.setDataPosition(0);

        DelayedNotification createdFromParcel = DelayedNotification.CREATOR.createFromParcel(parcel);

        if (createdFromParcel == null)
        {
            Log.e(TAG, "Unexpected missing notification object in parcel");
            return;
        }

        parcel.recycle();
        {
            // Running apps get the native callback with only the identifier and data, with title
            // and message passed as null.
            if (nsLocalNotifications.isAppRunning()) {
                Log.v(TAG, "is visible");

                // If the native method is not linked, the error is logged and the notification is
                // neither delivered nor shown.
                try {
                    OnNotificationInForegroundCallback(createdFromParcel.identifier(), null, null, createdFromParcel.data());
                } catch (UnsatisfiedLinkError e) {
                    Log.e(TAG, "Failed to call OnNotificationInForegroundCallback");
                }
            } else {
                Log.v(TAG, "is invisible");
                Notification notification = build_notification(context, createdFromParcel);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    // Ensures the channel exists before posting; this call also replaces
                    // idManager, so the removal below acts on the reloaded instance.
                    CreateNotificationChannel(context);
                    int hash = createdFromParcel.idHash();
                    // Posting with the id hash means a later notification with the same hash
                    // replaces this one.
                    notificationManager.notify(hash, notification);
                }
            }
            // Runs on both paths and frees the identifier, so NotificationsManager.add accepts the
            // same id again instead of returning -1.
            getIdManager().remove(context, createdFromParcel.identifier());
        }
    }

    private Notification build_notification(Context context, DelayedNotification notif)
    {
        NotificationCompat.Builder builder = prepareBuilder(context, notif.title(), notif.message());
        // Tapping opens the app's own launch activity with the identifier, the id hash and, when
        // present, the data as extras.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra(NOTIFICATION_ID_KEY, notif.identifier());
        intent.putExtra(NOTIFICATION_ID_HASH_KEY, notif.idHash());

        if (notif.data() != null)
        {
            intent.putExtra(NOTIFICATION_DATA_KEY, notif.data());
        }

        // The id hash is the request code, so each notification gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notif.idHash(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        // Shows the scheduled time rather than the moment of posting.
        builder.setWhen(notif.utcmillis());
        return builder.build();
    }

    /**
     * Builds an auto-cancelling builder on the shared channel with default sound, vibration and
     * light. Each icon is set only when it is found: the small icon is the drawable named
     * ic_stat_notification in the app's package, and the large icon is the application icon.
     */
    private static NotificationCompat.Builder prepareBuilder(Context context, String title, String message)
    {
        String packageName = context.getPackageName();

        PackageManager mgr = context.getPackageManager();

        int smallIconId = context.getResources().getIdentifier("ic_stat_notification", "drawable", packageName);

        int largeIconId = 0;
        // Any failure reading the application info leaves largeIconId at 0, which is only logged
        // below.
        try
        {
            ApplicationInfo appInfo = mgr.getApplicationInfo(packageName, 0);
            largeIconId = appInfo.icon;
        } catch (Exception e)
        {

        }

        if(smallIconId == 0)
        {
            Log.e(TAG, "Failed to get small icon resource id");
        }
        if(largeIconId == 0)
        {
            Log.e(TAG, "Failed to get large icon resource id");
        }

        // DEFAULT_ALL turns on all default sound, vibration and light options.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, Notification_Channel_Id)
                .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);

        if(smallIconId != 0)
        {
            notifBuilder.setSmallIcon(smallIconId);
        }

        if(largeIconId != 0)
        {
            Drawable drawable = context.getResources().getDrawable(largeIconId);

            Bitmap largeIcon = null;

            if(drawable != null)
            {
                // A BitmapDrawable is used as it is; any other drawable is drawn onto a new ARGB
                // bitmap of its intrinsic size, or 1×1 when that size is not positive.
                if (drawable instanceof BitmapDrawable)
                {
                    if(((BitmapDrawable) drawable).getBitmap() != null)
                        largeIcon = ((BitmapDrawable) drawable).getBitmap();
                } else
                {
                    if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
                        largeIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    else
                        largeIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(largeIcon);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }

                notifBuilder.setLargeIcon(largeIcon);
            }
        }

        // A null title or message leaves that field unset.
        if (title != null)
            notifBuilder.setContentTitle(title);
        if (message != null)
            notifBuilder.setContentText(message);
        return notifBuilder;
    }

    /**
     * Implemented in native code; it receives the identifier and data of a notification that fired
     * while the app was running.
     */
    public native void OnNotificationInForegroundCallback(String notification_id, String title, String message, String data);
}
