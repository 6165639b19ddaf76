/*
 * Assigns integer id hashes to string notification identifiers and keeps the map in a private
 * SharedPreferences file, one int entry per identifier. The constructor loads the map, and add and
 * remove rewrite the whole file after each change; find, add, remove and clear lock on the map.
 * Loading treats any non-integer value as the older format, which kept a string set in the same
 * file, and then cancels the alarms listed in that set.
 */
package com.garbevel.nslocalnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// This class manages ids of local notifications
public class NotificationsManager {
    private final static String PREFERENCES_NAME = "nsLocalNotificationsPreferences";
    private final static String NOTIFICATIONSV1_SET_KEY = "nsLocalNotificationsNotifsSet";

    NotificationsManager(Context context){
        ids = new HashMap<String, Integer>();
        count = 0;

        loadFromProperties(context);
    }

    /**
     * Maps each identifier to its id hash; the map is also the lock for the synchronized blocks.
     */
    private HashMap<String, Integer> ids;
    /**
     * Next id to hand out; after loading it is one more than the largest stored id, so stored ids
     * 3 and 7 give 8.
     */
    private int count;

    // Returns new notification id hash or -1 in case notification with such id already registered
    public int add(Context context, String id){
        // Ids wrap: after id 50000 has been given out, count is 50001, and the next add resets it
        // and returns 0.
        synchronized(ids) {
            if (find(id) != -1)
                return -1;

            if(count > 50 * 1000)
                count = 0;

            // count - 1 is the id just stored, because count was post-incremented; the file is
            // rewritten at once.
            ids.put(id, count++);
            updateProperties(context);
            return count - 1;
        }
    }

    int find(String id){
        synchronized(ids) {
            Integer  res = ids.get(id);
            if(res == null)
                return -1;
            return  res;
        }
    }

    boolean remove(Context context, String id){
        synchronized(ids) {
            // Rewrites preferences only when an entry was actually removed.
            Integer res = ids.remove(id);
            if (res != null) {
                updateProperties(context);
                return true;
            }
            return false;
        }
    }

    HashMap<String, Integer> getAll(){
        return ids;
    }

    /**
     * Empties the saved preferences but leaves the in-memory map and count unchanged.
     */
    void clear(Context context){
        synchronized(ids) {
            clearSavedNotificationIds(context);
        }
    }

    private void updateProperties(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Clearing first makes the file an exact copy of the map, which drops removed identifiers
        // and any other keys stored in the file.
        editor.clear();

        for(Map.Entry<String, Integer> entry : ids.entrySet())
        {
            editor.putInt(entry.getKey(), entry.getValue());
        }

        // commit writes synchronously, so the file is updated before this method returns.
        editor.commit();
    }

    private void loadFromProperties(Context context ) {
        ids.clear();
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        count = 0;
        for(Map.Entry<String, ?> entry : prefs.getAll().entrySet())
        {
            Object value = entry.getValue();
            // The first non-integer value stops loading after the v1 alarms are cancelled; only
            // entries read before it stay in the map.
            if (!(value instanceof Integer)) {
                clearV1Notifications(context);
                Log.w("nsLocalNotifManager", "Failed to load nsLocalnotifications data");
                return;
            }
            Integer number = (Integer)value;
            ids.put(entry.getKey(), number);
            if(number >= count)
                count = number + 1;
        }
    }

    private void clearSavedNotificationIds(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();
        editor.commit();
    }

    // Cancels alarms of notifications saved in the old (v1) format
    private void clearV1Notifications(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The v1 format kept identifiers in a string set under NOTIFICATIONSV1_SET_KEY; null means
        // there is nothing to cancel.
        Set<String> strings = prefs.getStringSet(NOTIFICATIONSV1_SET_KEY, null);
        if (strings == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null) {
            for (String notif_id : strings) {
                // Rebuilds each PendingIntent with request code notif_id.hashCode() and the
                // receiver intent; AlarmManager.cancel removes alarms whose PendingIntent matches
                // both.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notif_id.hashCode(),
                        new Intent(context, LocalNotifBcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.cancel(pendingIntent);
            }
        }
        // Removes only the v1 set; the other entries stay in the file.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(NOTIFICATIONSV1_SET_KEY);
        editor.commit();

    }
}
