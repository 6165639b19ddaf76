/*
 * Schedules local notifications as AlarmManager broadcasts to LocalNotifBcastReceiver, cancels
 * them, and passes launches from a notification to native code through
 * OnLaunchedWithNotificationCallback. The receiver's id manager maps each string notification id
 * to an integer request code: schedule adds an entry, while unschedule and onNewIntent remove it.
 * init should run before anything else, because it sets the running flag, creates the notification
 * channel and replays the activity's launch intent. Pause and resume update a static flag that
 * isAppRunning exposes.
 */
package com.garbevel.nslocalnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;

import com.garbevel.nsengine.ActivitySlave;

import java.util.HashMap;

public class nsLocalNotifications extends com.garbevel.nsengine.ActivitySlave
{
    private static final String TAG = "nsLocalNotifications";

    public nsLocalNotifications()
    {
    }

    @Override
    protected void onPause() {
        iAppRunning = false;
    }

    @Override
    protected void onResume() {
        iAppRunning = true;
    }

    /**
     * Static, so the flag is shared by all instances and can be read without one; it stays false
     * until init or onResume runs.
     */
    private static boolean iAppRunning = false;
    public static boolean isAppRunning() {
        return iAppRunning;
    }

    // Initialization of ActivitySlave
    public void init()
    {
        iAppRunning = true;
        Log.v(TAG,"init");
        Activity activity = getActivity();
        LocalNotifBcastReceiver.CreateNotificationChannel(activity);
        Intent intent = activity.getIntent();
        // The launch intent goes through onNewIntent so that a cold start from a notification also
        // reaches native code; an intent without the expected extras only logs an error.
        if(intent != null) {
            Log.v(TAG,"initial intent found");
            onNewIntent(intent);
        }
    }

    public void schedule(final String notificationId, final String title, final byte[] text, final String data, int delayS)
    {
        // Decodes the bytes with the platform default charset.
        String s_text = new String(text);
        Activity activity = getActivity();
        // delayS is in seconds, so delayS = 30 gives when = now + 30000 ms.
        long when = System.currentTimeMillis() + 1000L * delayS;
        // Reusing the request code already held by this string id lets a second schedule replace
        // the earlier alarm; -1 means the id is unknown.
        int localId = LocalNotifBcastReceiver.getIdManager().find(notificationId);
        if(localId == -1) {
            localId = LocalNotifBcastReceiver.getIdManager().add(activity, notificationId);
        }
        Intent intent = new Intent(activity, LocalNotifBcastReceiver.class);
        // Intent equality includes the data Uri, so putting the id there keeps the pending intents
        // of different ids apart.
        intent.setData(new Uri.Builder().appendPath(notificationId).build());

        // The notification is flattened to a byte[] extra, so the receiver has to unmarshal the
        // fields in the same order.
        Parcel parcel = Parcel.obtain();
        (new DelayedNotification(title, s_text, notificationId, localId, when, data)).writeToParcel(parcel, 0);
        byte[] arr = parcel.marshall();
        parcel.recycle();

        intent.putExtra("NSLocalNotification", arr);

        PendingIntent pendingIntent;
        try {
            // With the same request code and data, FLAG_UPDATE_CURRENT replaces the extras of an
            // existing pending intent instead of adding a second one.
            pendingIntent = PendingIntent.getBroadcast(activity, localId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }catch(RuntimeException e)
        {
            // If the pending intent cannot be created, the notification is not scheduled and its id
            // is released.
            Log.e(TAG, "Failed to create the pending intent for " + notificationId, e);
            LocalNotifBcastReceiver.getIdManager().remove(activity, notificationId);
            return;
        }
        Log.i(TAG, String.format("Scheduling notifiaction %s %d[%x,%x]", notificationId, localId, intent.hashCode(), pendingIntent.hashCode()));

        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        try {
            // RTC_WAKEUP: the alarm fires at wall-clock time and wakes the device.
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
        catch (Exception e) {
            // A failure here is only logged, and the id stays registered.
            Log.e(TAG, "Failed to call AlarmManager.set or AlarmManager.setExact");
        }
    }

    public void unschedule(String notificationId) {
        Activity activity = getActivity();
        int localId = LocalNotifBcastReceiver.getIdManager().find(notificationId);
        Log.i(TAG, "Uncheduling notifiaction " + notificationId + " " + localId);

        if (localId == -1)
            return;

        // This must match the intent built in schedule (same component, data and request code), or
        // cancel will not find the alarm.
        Intent intent = new Intent(activity, LocalNotifBcastReceiver.class);
        intent.setData(new Uri.Builder().appendPath(notificationId).build());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, localId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i(TAG, String.format("UnScheduling notifiaction %s %d[%x,%x]", notificationId, localId, intent.hashCode(), pendingIntent.hashCode()));

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(pendingIntent);
        LocalNotifBcastReceiver.getIdManager().remove(activity, notificationId);
    }

    public void unscheduleAll() {
        // Loops over a copy because unschedule removes entries from the id manager during the
        // loop.
        for (String notif_id : ((HashMap<String, Integer>)LocalNotifBcastReceiver.getIdManager().getAll().clone()).keySet()) {
            unschedule(notif_id);
        }
    }

    @Override // Handles an intent that may come from a notification
    protected void onNewIntent(Intent intent)
    {
        Log.v(TAG,"onNewIntent");
        // Title and text are not carried by the intent and reach native code as null; data is
        // optional.
        if(intent.hasExtra("NSLocalNotificationId") && intent.hasExtra("NSLocalNotificationIdHash")) {
            String notificationId = intent.getStringExtra("NSLocalNotificationId");
            String data = null;
            if (intent.hasExtra("NSLocalNotificationData"))
                data = intent.getStringExtra("NSLocalNotificationData");

            try {

                OnLaunchedWithNotificationCallback(notificationId, null, null, data);
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to call OnLaunchedWithNotificationCallback");
            }
            // The id is released even when the native callback throws.
            LocalNotifBcastReceiver.getIdManager().remove(getActivity(), notificationId);
        }
        else {
            Log.e(TAG, "Unexpected intent extras");
        }
    }

    // Implemented in native code
    public native void OnLaunchedWithNotificationCallback(String notification_id, String title, String text, String data);
}
