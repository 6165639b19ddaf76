/*
 * Robolectric tests for the local-notification plugin, with shadows standing in for the engine:
 * both callback methods are replaced so each appends one line to the shared calls list, and the
 * assertions compare that list. The first test starts the activity from a notification tap and
 * checks that init creates the channel and reports the launch. The second schedules alarms, fires
 * them with the activity resumed and then paused, and follows the posted notification back into
 * the activity. The third checks how NotificationsManager stores ids in the
 * nsLocalNotificationsPreferences file and how it clears records kept as a string set.
 */
package com.garbevel.nslocalnotifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garbevel.GarbevelMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Local notifications, the test playing the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocalNotificationsTest.Launched.class, LocalNotificationsTest.Foreground.class})
public class LocalNotificationsTest {
    // Static because Robolectric, not the test, creates the shadow instances; setUp clears it
    // because static state outlives each test.
    static final List<String> calls = new ArrayList<>();

    // Replaces the launch callback of nsLocalNotifications so the report lands in calls;
    // isInAndroidSdk is false because the shadowed class is app code. Each entry joins id, title,
    // text and data with spaces, so a launch carrying only an id and data reads "launched n9 null
    // null d9".
    @Implements(value = nsLocalNotifications.class, isInAndroidSdk = false)
    public static class Launched {
        @Implementation
        public void OnLaunchedWithNotificationCallback(String id, String title, String text, String data) {
            calls.add("launched " + id + " " + title + " " + text + " " + data);
        }
    }

    // Does the same for the receiver's foreground callback; extending ShadowBroadcastReceiver
    // keeps Robolectric's receiver shadow for the rest of the class.
    @Implements(value = LocalNotifBcastReceiver.class, isInAndroidSdk = false)
    public static class Foreground extends ShadowBroadcastReceiver {
        @Implementation
        public void OnNotificationInForegroundCallback(String id, String title, String text, String data) {
            calls.add("foreground " + id + " " + title + " " + text + " " + data);
        }
    }

    Application app;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        calls.clear();
        app = RuntimeEnvironment.getApplication();
        // The alarm shadow lists what the plugin scheduled and can fire it.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void initCreatesChannelAndReportsLaunchFromNotification() {
        // Seeds id "n9" with code 4, so the manager knows the notification that the launch intent
        // below claims to come from; the intent carries the same id, code and data extras that a
        // tapped notification carries in the second test.
        app.getSharedPreferences("nsLocalNotificationsPreferences", Context.MODE_PRIVATE).edit().putInt("n9", 4).commit();
        Intent launch = new Intent(app, GarbevelMainActivity.class)
                .putExtra("NSLocalNotificationId", "n9").putExtra("NSLocalNotificationIdHash", 4)
                .putExtra("NSLocalNotificationData", "d9");
        // The activity must be set up with this intent before init, which reads it.
        Robolectric.buildActivity(GarbevelMainActivity.class, launch).setup();
        new nsLocalNotifications().init();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.notification_channel_name),
                nm.getNotificationChannel("Notifications").getName().toString());
        // Title and text arrive as null because a launch carries only the id and the data.
        assertEquals(List.of("launched n9 null null d9"), calls);
        // After the launch is reported, the id is gone from the manager.
        assertEquals(-1, LocalNotifBcastReceiver.getIdManager().find("n9"));
    }

    @Test
    public void scheduleFiresInForegroundOrPostsNotificationThatLaunchesApp() {
        // A set-up activity is resumed, which the plugin treats as the app running, so a fired
        // alarm goes to the foreground callback.
        ActivityController<GarbevelMainActivity> controller =
                Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        nsLocalNotifications plugin = new nsLocalNotifications();
        plugin.init();
        // Drops anything init reported.
        calls.clear();

        plugin.schedule("a", "Title", "Text".getBytes(), "da", 90);
        // Scheduling "a" twice still leaves only two alarms, one per id, so a repeat replaces the
        // earlier alarm rather than adding another.
        plugin.schedule("a", "Title", "Text".getBytes(), "da", 90);
        plugin.schedule("b", "T2", "X2".getBytes(), null, 10);
        List<ShadowAlarmManager.ScheduledAlarm> all = alarms.getScheduledAlarms();
        assertEquals(2, all.size());
        ShadowAlarmManager.ScheduledAlarm a = all.get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        // The delay is in seconds: 90 becomes 90000 ms after now, and exact equality holds because
        // Robolectric's clock does not move between the call and the check.
        assertEquals(ShadowSystem.currentTimeMillis() + 90000, a.triggerAtTime);
        Intent sent = shadowOf(a.operation).getSavedIntent();
        assertEquals(LocalNotifBcastReceiver.class.getName(), sent.getComponent().getClassName());
        // The notification content travels in one byte-array extra.
        assertNotNull(sent.getByteArrayExtra("NSLocalNotification"));
        // The PendingIntent's request code is the id the manager gave "a", and it differs from the
        // code for "b", so each id has its own alarm.
        int codeA = shadowOf(a.operation).getRequestCode();
        assertEquals(codeA, LocalNotifBcastReceiver.getIdManager().find("a"));
        assertNotEquals(codeA, shadowOf(all.get(0).operation).getRequestCode());

        // Unscheduling cancels the alarm and frees the id.
        plugin.unschedule("b");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(-1, LocalNotifBcastReceiver.getIdManager().find("b"));
        plugin.unscheduleAll();
        assertEquals(0, alarms.getScheduledAlarms().size());

        // running: the engine is told directly
        plugin.schedule("a", "Title", "Text".getBytes(), "da", 90);
        // Firing sends the broadcast; idling the main looper lets the receiver run before the
        // asserts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("foreground a null null da"), calls);
        // A delivered notification frees its id.
        assertEquals(-1, LocalNotifBcastReceiver.getIdManager().find("a"));

        // paused: a notification is posted
        calls.clear();
        controller.pause();
        plugin.schedule("c", "Title", "Text".getBytes(), "dc", 5);
        // Read before firing, because firing frees the id; the posted notification uses this code
        // as its notification id.
        int codeC = LocalNotifBcastReceiver.getIdManager().find("c");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(codeC);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is resolved by the resource name ic_stat_notification, and the channel is
        // the "Notifications" one that init created.
        assertEquals(app.getResources().getIdentifier("ic_stat_notification", "drawable", app.getPackageName()),
                n.getSmallIcon().getResId());
        assertEquals("Notifications", n.getChannelId());
        // The tap intent carries the id, the code and the data, the same extras the first test
        // builds by hand.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("c", open.getStringExtra("NSLocalNotificationId"));
        assertEquals(codeC, open.getIntExtra("NSLocalNotificationIdHash", -1));
        assertEquals("dc", open.getStringExtra("NSLocalNotificationData"));

        // Delivering the tap through newIntent on the live activity and then resuming reports the
        // launch and marks the app as running again.
        controller.newIntent(open).resume();
        assertEquals(List.of("launched c null null dc"), calls);
        assertTrue(nsLocalNotifications.isAppRunning());
    }

    @Test
    public void managerKeepsIdsResumesCounterAndClearsV1() {
        // Seeds two ids with codes 7 and 3; a new manager loads them and hands out the highest
        // stored code plus one, so "z" gets 8.
        app.getSharedPreferences("nsLocalNotificationsPreferences", Context.MODE_PRIVATE).edit()
                .putInt("x", 7).putInt("y", 3).commit();
        NotificationsManager m = new NotificationsManager(app);
        assertEquals(8, m.add(app, "z"));
        // A repeated id is refused with -1.
        assertEquals(-1, m.add(app, "z"));
        assertTrue(m.remove(app, "x"));
        // A second manager reloads what the first one stored: x was removed, y and z are kept, and
        // the counter resumes past 8, giving "w" 9.
        NotificationsManager again = new NotificationsManager(app);
        assertEquals(-1, again.find("x"));
        assertEquals(3, again.find("y"));
        assertEquals(8, again.find("z"));
        assertEquals(9, again.add(app, "w"));

        // Clears the file and stores a string set under nsLocalNotificationsNotifsSet, plus an
        // alarm whose request code is the id's hashCode and whose intent targets the receiver.
        app.getSharedPreferences("nsLocalNotificationsPreferences", Context.MODE_PRIVATE).edit().clear()
                .putStringSet("nsLocalNotificationsNotifsSet", Set.of("old")).commit();
        PendingIntent v1 = PendingIntent.getBroadcast(app, "old".hashCode(),
                new Intent(app, LocalNotifBcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, 1000L, v1);
        // Constructing the manager cancels the alarm of each listed id and deletes the set key.
        new NotificationsManager(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(app.getSharedPreferences("nsLocalNotificationsPreferences", Context.MODE_PRIVATE)
                .contains("nsLocalNotificationsNotifsSet"));
    }
}
