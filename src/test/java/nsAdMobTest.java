/*
 * Robolectric tests drive nsAdMob through a set-up main activity, as the engine would: init,
 * precache, validate, show, cancel and terminate, with the shadowed callbacks appending lines to
 * calls. Callbacks posted to the main looper show up only after take() idles it, so asserting
 * calls directly checks what was reported inside the plugin call itself. The tests pair rewarded
 * video with format 0, interstitials with 1 and banners with 2.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbevel.GarbevelMainActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** AdMob ads through nsAdMob, as the engine creates and calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = nsAdMobTest.Engine.class)
public class nsAdMobTest {
    static final List<String> calls = new ArrayList<>();

    /** Records the plugin's native callbacks, as the engine would receive them. */
    @Implements(className = "nsAdMob")
    public static class Engine {
        @Implementation protected static void nsAdMob_Native_OnPrecacheFinished(int f, String id) { calls.add("loaded " + f + " " + id); }
        @Implementation protected static void nsAdMob_Native_OnPrecacheFailed(int f, String id, int e, String d, int t) { calls.add("loadfail " + f + " " + id + " " + e + " " + t); }
        @Implementation protected static void nsAdMob_Native_OnPlaybackStart(int f, String id) { calls.add("start " + f + " " + id); }
        @Implementation protected static void nsAdMob_Native_OnPlaybackFinished(int f, String id, boolean done) { calls.add("end " + f + " " + id + " " + done); }
        @Implementation protected static void nsAdMob_Native_OnPlaybackFailed(int f, String id, int e, String d) { calls.add("showfail " + f + " " + id + " " + e); }
        @Implementation protected static void nsAdMob_Native_OnAdClicked(int f, String id) { calls.add("click " + f + " " + id); }
    }

    ActivityController<GarbevelMainActivity> controller;
    nsAdMob ads;

    @Before
    public void start() {
        calls.clear();
        // Each test gets a fresh activity, since the plugin attaches banners to its content view.
        controller = Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        ads = new nsAdMob();
        assertTrue(ads.nsAdMob_Init());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies before clearing, so the returned list is not emptied along with calls.
     */
    List<String> take() {
        idle();
        List<String> r = new ArrayList<>(calls);
        calls.clear();
        return r;
    }

    @Test
    public void interstitialAndRewardedPlayThrough() {
        ads.nsAdMob_PrecacheInterstitial("i");
        // The ad is not valid until the looper runs the load result.
        assertFalse(ads.nsAdMob_Validate("i"));
        assertEquals(List.of("loaded 1 i"), take());
        assertTrue(ads.nsAdMob_Validate("i"));
        ads.nsAdMob_Show("i", false);
        // An interstitial reports its start and then a completed end.
        assertEquals(List.of("start 1 i", "end 1 i true"), take());
        // A shown interstitial is spent: it is no longer valid, and even a show that allows an
        // unprepared ad fails with error 0.
        assertFalse(ads.nsAdMob_Validate("i"));
        ads.nsAdMob_Show("i", true);
        assertEquals(List.of("showfail 1 i 0"), take());

        ads.nsAdMob_PrecacheRewardedVideo("r");
        ads.nsAdMob_Show("r", true);   // not loaded yet; only banners show unprepared
        // The failed show is reported before the pending load completes.
        assertEquals(List.of("showfail 0 r 0", "loaded 0 r"), take());
        ads.nsAdMob_Show("r", false);
        assertEquals(List.of("start 0 r", "end 0 r true"), take());
    }

    @Test
    public void bannerShowsAtBottomAndCancelKeepsItReady() {
        ads.nsAdMob_PrecacheBanner("b");
        assertEquals(List.of("loaded 2 b"), take());
        ads.nsAdMob_Show("b", false);
        assertEquals(List.of("start 2 b"), take());
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        LinearLayout cont = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // The banner container is the LinearLayout whose first child is the AdView.
            if (v instanceof LinearLayout && ((LinearLayout) v).getChildAt(0) instanceof AdView) cont = (LinearLayout) v;
        }
        assertNotNull(cont);
        // The container fills the content view and holds the banner at the bottom center.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cont.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cont.getLayoutParams().width);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, cont.getGravity());
        assertEquals(View.VISIBLE, cont.getChildAt(0).getVisibility());

        // cancel: taken off the screen, ready again at once (no new request to wait for)
        ads.nsAdMob_Cancel("b");
        // Cancel reports its callbacks within the call, with no looper run: an unfinished end,
        // then loaded again.
        assertEquals(List.of("end 2 b false", "loaded 2 b"), calls);
        assertNull(cont.getParent());
        assertTrue(ads.nsAdMob_Validate("b"));
        ads.nsAdMob_Show("b", false);
        // A second show reattaches the same container.
        assertSame(content, cont.getParent());

        // unprepared banner shows while loading
        calls.clear();
        ads.nsAdMob_PrecacheBanner("u");
        ads.nsAdMob_Show("u", true);
        // Only the start is reported, with no loaded entry.
        assertEquals(List.of("start 2 u"), take());

        // the activity's destroy drops every request
        controller.pause().stop().destroy();
        assertNull(cont.getParent());
        assertFalse(ads.nsAdMob_Validate("b"));
        ads.nsAdMob_Cancel("u");
        assertEquals(List.of(), take());
    }

    @Test
    public void errorsRepeatsTypesDebugAndTerminate() {
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network both precaches fail with error 2 and type 10; the network is
        // restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.nsAdMob_PrecacheRewardedVideo("n");
        ads.nsAdMob_PrecacheBanner("nb");
        assertEquals(List.of("loadfail 0 n 2 10", "loadfail 2 nb 2 10"), take());
        shadowOf(cm).setActiveNetworkInfo(net);

        // An empty unit id fails with error 1 and type 30 until debug mode is on.
        ads.nsAdMob_PrecacheInterstitial("");
        assertEquals(List.of("loadfail 1  1 30"), take());
        ads.nsAdMob_DebugMode();   // test units replace the caller's (empty) one
        ads.nsAdMob_PrecacheInterstitial("");
        assertEquals(List.of("loaded 1 "), take());

        ads.nsAdMob_PrecacheInterstitial("");   // repeat of a loaded ad
        ads.nsAdMob_PrecacheRewardedVideo("");  // first precache fixed its type
        // Both repeats answer within the call, and the rewarded precache of "" reports format 1
        // because the first precache of that id made it an interstitial.
        assertEquals(List.of("loaded 1 ", "loaded 1 "), calls);

        // Show and cancel of an unknown id send nothing.
        ads.nsAdMob_Show("x", false);
        ads.nsAdMob_Cancel("x");
        assertFalse(ads.nsAdMob_Validate("x"));
        ads.nsAdMob_Terminate();
        assertFalse(ads.nsAdMob_Validate(""));
        ads.nsAdMob_Show("", false);
        // Terminate drops the loaded ad, so the later show adds nothing to the two repeat answers.
        assertEquals(List.of("loaded 1 ", "loaded 1 "), take());
    }
}
