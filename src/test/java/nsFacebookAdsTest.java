/*
 * Robolectric tests drive nsFacebookAds from a set-up main activity: precache, validate, show,
 * cancel, debug mode and terminate, with the shadowed callbacks appending lines to calls. The
 * helper idle() runs the main looper, where the SDK's answers arrive, and then drains calls, so
 * checking calls without idling shows what the plugin reported inside the call itself. field()
 * reads private state, so a test can invoke the rewarded-video listener directly. As the tests
 * pair them, format 0 is rewarded video, 1 is interstitial and 2 is banner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSettings;
import com.garbevel.GarbevelMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Audience Network ads through nsFacebookAds; the test plays the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = nsFacebookAdsTest.Engine.class)
public class nsFacebookAdsTest {
    static final List<String> calls = new ArrayList<>();

    /** The engine's side of the plugin's native callbacks. */
    @Implements(className = "nsFacebookAds")
    public static class Engine {
        @Implementation protected static void nsFacebookAds_Native_OnAdClicked(int f, String u) {
            calls.add("clicked " + f + " " + u);
        }
        @Implementation protected static void nsFacebookAds_Native_OnPlaybackFailed(int f, String u, int code, String m) {
            calls.add("playfailed " + f + " " + u + " " + code);
        }
        @Implementation protected static void nsFacebookAds_Native_OnPlaybackFinished(int f, String u, boolean rewarded) {
            calls.add("finished " + f + " " + u + " " + rewarded);
        }
        @Implementation protected static void nsFacebookAds_Native_OnPlaybackStart(int f, String u) {
            calls.add("start " + f + " " + u);
        }
        @Implementation protected static void nsFacebookAds_Native_OnPrecacheFailed(int f, String u, int code, String m, int type) {
            calls.add("loadfailed " + f + " " + u + " " + code + " " + type);
        }
        @Implementation protected static void nsFacebookAds_Native_OnPrecacheFinished(int f, String u) {
            calls.add("loaded " + f + " " + u);
        }
    }

    Activity activity;
    nsFacebookAds ads;

    @Before
    public void start() {
        calls.clear();
        activity = Robolectric.buildActivity(GarbevelMainActivity.class).setup().get();
        ads = new nsFacebookAds();
        assertTrue(ads.nsFacebookAds_Init());
    }

    /** Runs the SDK's posted callbacks; returns and clears what reached the engine. */
    static List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<>(calls);
        calls.clear();
        return got;
    }

    /**
     * Looks only at fields declared by the object's own class, not at inherited ones.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void interstitialAndRewardedPlayThrough() throws Exception {
        ads.nsFacebookAds_PrecacheInterstitial("int");
        assertEquals(List.of("loaded 1 int"), idle());
        assertTrue(ads.nsFacebookAds_Validate("int"));
        ads.nsFacebookAds_Show("int", false);
        assertEquals(List.of(), calls);  // start comes with the SDK's "displayed"
        // Display and dismissal both arrive on the looper, so the whole playthrough shows up in
        // one drain.
        assertEquals(List.of("start 1 int", "finished 1 int true"), idle());
        // A shown interstitial is spent until the next precache.
        assertFalse(ads.nsFacebookAds_Validate("int"));
        ads.nsFacebookAds_Show("int", false);  // a shown ad needs a new precache
        assertEquals(List.of("playfailed 1 int 0"), idle());

        ads.nsFacebookAds_PrecacheRewardedVideo("rv");
        assertEquals(List.of("loaded 0 rv"), idle());
        ads.nsFacebookAds_PrecacheRewardedVideo("rv");  // already loaded: answered again
        ads.nsFacebookAds_Show("rv", false);
        // The repeat's loaded answer arrives on the looper ahead of the playthrough.
        assertEquals(List.of("loaded 0 rv", "start 0 rv", "finished 0 rv true"), idle());

        // the user closes the next video before it completes
        ads.nsFacebookAds_PrecacheRewardedVideo("rv");
        idle();
        ads.nsFacebookAds_Show("rv", false);
        // Reaches the listener of the "rv" request in the private mRequests map; setAccessible is
        // needed because the listener's class need not be public, even though the method is.
        Object listener = field(((Map<?, ?>) field(ads, "mRequests")).get("rv"), "mAdListener");
        Method closed = listener.getClass().getMethod("onRewardedVideoClosed");
        closed.setAccessible(true);
        closed.invoke(listener);
        // Closing before completion ends the playback without a reward.
        assertEquals(List.of("start 0 rv", "finished 0 rv false"), idle());
    }

    @Test
    public void bannerShowsInContentAndCancels() {
        ads.nsFacebookAds_PrecacheBanner("b");
        assertEquals(List.of("loaded 2 b"), idle());
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        ads.nsFacebookAds_Show("b", false);
        // Showing adds one container to the content view, with the banner as its first child.
        assertEquals(before + 1, content.getChildCount());
        View banner = ((ViewGroup) content.getChildAt(before)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The click is reported after the start of the showing.
        assertEquals(List.of("start 2 b", "clicked 2 b"), idle());

        ads.nsFacebookAds_Cancel("b");
        assertEquals(before, content.getChildCount());
        // Cancel reports within the call, an unfinished end and then loaded again, and removes the
        // container.
        assertEquals(List.of("finished 2 b false", "loaded 2 b"), calls);
        calls.clear();
        ads.nsFacebookAds_PrecacheBanner("b");
        assertEquals(List.of("loaded 2 b"), calls);  // ready at once
        calls.clear();

        // while loading only a banner may show, and only when asked to show unprepared
        ads.nsFacebookAds_PrecacheBanner("b2");
        ads.nsFacebookAds_PrecacheInterstitial("i2");
        ads.nsFacebookAds_Show("b2", false);
        ads.nsFacebookAds_Show("i2", true);
        ads.nsFacebookAds_Show("b2", true);
        // A loading banner fails to show unless unprepared showing is allowed, an interstitial
        // fails even when it is, and a loading banner shown unprepared starts at once; the
        // interstitial's load lands after all three.
        assertEquals(List.of("playfailed 2 b2 0", "playfailed 1 i2 0", "start 2 b2", "loaded 1 i2"), idle());
        // The started banner b2 takes one container.
        assertEquals(before + 1, content.getChildCount());
    }

    @Test
    public void errorsDebugModeAndTerminate() throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network the load fails with code 1000 and type 10; an empty placement fails with
        // 1001 and type 20.
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.nsFacebookAds_PrecacheInterstitial("int");
        assertEquals(List.of("loadfailed 1 int 1000 10"), idle());
        shadowOf(cm).setActiveNetworkInfo(network);
        ads.nsFacebookAds_PrecacheRewardedVideo("");
        assertEquals(List.of("loadfailed 0  1001 20"), idle());

        Field testMode = AdSettings.class.getDeclaredField("sTestMode");
        testMode.setAccessible(true);
        // Clearing the SDK flag first shows that debug mode itself sets it.
        testMode.setBoolean(null, false);
        ads.nsFacebookAds_DebugMode();
        assertTrue(testMode.getBoolean(null));
        ads.nsFacebookAds_PrecacheRewardedVideo("");  // the test prefix gives a placement
        ads.nsFacebookAds_PrecacheInterstitial("int");
        assertEquals(List.of("loaded 0 ", "loaded 1 int"), idle());

        // Advancing the clock past an hour makes the loaded interstitial invalid, and showing it
        // fails with code 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));  // loaded ads expire
        assertFalse(ads.nsFacebookAds_Validate("int"));
        ads.nsFacebookAds_Show("int", false);
        assertEquals(List.of("playfailed 1 int 1"), idle());

        ads.nsFacebookAds_PrecacheBanner("b");
        idle();
        ads.nsFacebookAds_PrecacheRewardedVideo("rv");  // answer still pending
        // Terminate drops the loaded banner and the pending request: the idle that follows reports
        // nothing, not even the answer for rv.
        ads.nsFacebookAds_Terminate();
        ads.nsFacebookAds_Show("b", false);
        assertEquals(List.of(), idle());
        assertFalse(ads.nsFacebookAds_Validate("b"));

        // The plugin still precaches after terminate.
        ads.nsFacebookAds_PrecacheInterstitial("int");
        assertEquals(List.of("loaded 1 int"), idle());
        activity.finish();  // show() refuses without a live activity
        ads.nsFacebookAds_Show("int", false);
        assertEquals(List.of("playfailed 1 int 2"), idle());
    }
}
