/*
 * Boots the app under Robolectric from its manifest. It checks that the NSE application and
 * activity pass lifecycle, activity-result, permission and new-intent callbacks on to slave
 * objects. It also checks that the main activity runs immersive full screen, drops SDL's
 * window-style command while still applying titles, and that closing the app starts the home
 * screen. The test never registers slaves explicitly, so it expects constructing one after its
 * owner exists to be enough to receive events. Recorded events are compared as strings, in order.
 */
package com.garbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.garbevel.nsengine.ActivitySlave;
import com.garbevel.nsengine.ApplicationSlave;
import com.garbevel.nsengine.Loader;
import com.garbevel.nsengine.NSEActivity;
import com.garbevel.nsengine.NSEApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The app starts from its manifest, events reach slaves, full screen, close. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Records each forwarded activity callback as a short string. The result and permission
     * entries include their arguments, so a wrong value or a wrong forwarding order shows up in
     * the list comparison.
     */
    static class RecordingActivitySlave extends ActivitySlave {
        final List<String> log = new ArrayList<>();
        @Override protected void onRestart() { log.add("restart"); }
        @Override protected void onStart() { log.add("start"); }
        @Override protected void onResume() { log.add("resume"); }
        @Override protected void onPause() { log.add("pause"); }
        @Override protected void onStop() { log.add("stop"); }
        @Override protected void onDestroy() { log.add("destroy"); }
        @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // data must not be null here; the test always forwards an intent carrying extra k.
            log.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("k"));
        }
        @Override protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only the first permission and the first grant are logged, so both arrays must hold
            // at least one element.
            log.add("permissions " + requestCode + " " + permissions[0] + " " + grantResults[0]);
        }
        @Override protected void onNewIntent(Intent intent) { log.add("intent " + intent.getAction()); }
    }

    /**
     * Records the two application-level callbacks the test triggers, low memory and terminate.
     */
    static class RecordingApplicationSlave extends ApplicationSlave {
        final List<String> log = new ArrayList<>();
        @Override protected void onLowMemory() { log.add("lowmemory"); }
        @Override protected void onTerminate() { log.add("terminate"); }
    }

    @Test
    public void startForwardsEveryEventToSlaves() throws Exception {
        // The manifest's application class is expected to be NSEApplication, and Loader must hold
        // that same instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NSEApplication);
        assertSame(RuntimeEnvironment.getApplication(), Loader.get().getApplication());
        RecordingApplicationSlave appSlave = new RecordingApplicationSlave();

        ActivityController<GarbevelMainActivity> controller =
                Robolectric.buildActivity(GarbevelMainActivity.class).create();
        GarbevelMainActivity activity = controller.get();
        // Loader is expected to know the activity as soon as onCreate has run.
        assertSame(activity, Loader.get().getActivity());
        RecordingActivitySlave slave = new RecordingActivitySlave();

        controller.start().resume();
        Intent data = new Intent().putExtra("k", "v");
        // onActivityResult is protected on Activity, so reflection is the way to call it from
        // outside, as the system would.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        // RESULT_OK is -1, which is why the expected entry reads "result 7 -1 v".
        onResult.invoke(activity, 7, Activity.RESULT_OK, data);
        activity.onRequestPermissionsResult(3, new String[] {"android.permission.CAMERA"}, new int[] {0});
        // newIntent must also replace the activity's intent, which the next assertion checks.
        controller.newIntent(new Intent("com.garbevel.TEST"));
        assertEquals("com.garbevel.TEST", activity.getIntent().getAction());
        // The restart leg yields restart, start, resume in the log. After destroy, the static
        // activity reference must be cleared.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertNull(NSEActivity.getActivity());

        RuntimeEnvironment.getApplication().onLowMemory();
        RuntimeEnvironment.getApplication().onTerminate();

        // Printed so that a failing comparison shows the full recorded sequences in the test
        // output.
        System.out.println("activity slave: " + slave.log);
        System.out.println("application slave: " + appSlave.log);
        assertEquals(List.of("start", "resume", "result 7 -1 v", "permissions 3 android.permission.CAMERA 0",
                "intent com.garbevel.TEST", "pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"),
                slave.log);
        assertEquals(List.of("lowmemory", "terminate"), appSlave.log);
    }

    @Test
    public void windowStyleCommandIsDroppedAndImmersiveFlagsSet() throws Exception {
        GarbevelMainActivity activity = Robolectric.buildActivity(GarbevelMainActivity.class).setup().get();
        // Only the three immersive bits are masked out and compared, so other visibility flags the
        // platform sets do not matter.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // sendCommand and commandHandler are not public on SDLActivity, so both are reached
        // through reflection.
        Method send = org.libsdl.app.SDLActivity.class.getDeclaredMethod("sendCommand", int.class, Object.class);
        send.setAccessible(true);
        Field handler = org.libsdl.app.SDLActivity.class.getDeclaredField("commandHandler");
        handler.setAccessible(true);
        assertTrue(handler.get(activity) instanceof GarbevelMainActivity.CustomSDLCommandHandler);

        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int before = activity.getWindow().getAttributes().flags & fullscreen;
        // The value is chosen as the opposite of the current FLAG_FULLSCREEN state, so any
        // handling of the command would flip the bit and fail the check below.
        send.invoke(activity, 2, before == 0 ? 1 : 0);   // window style: dropped
        send.invoke(activity, 1, "Title from engine");   // title: handled by SDL
        // Commands are posted to the main looper; idling runs both before the window flags and the
        // title are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, activity.getWindow().getAttributes().flags & fullscreen);
        assertEquals("Title from engine", activity.getTitle().toString());
    }

    @Test
    public void closeApplicationGoesHome() {
        GarbevelMainActivity activity = Robolectric.buildActivity(GarbevelMainActivity.class).setup().get();
        // closeApplication is expected to start the home screen with an intent marked NEW_TASK,
        // not to finish the activity.
        activity.closeApplication();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
