/*
 * Drives nsUnityAds under Robolectric the way the engine does, with Engine recording the plugin's
 * native callbacks as text lines that take() drains after each step. Besides the plugin's own API,
 * the tests call its public listener methods onUnityAdsFinish and onUnityAdsPlacementStateChanged
 * directly to inject SDK events at chosen moments. The tests cover interstitial and rewarded
 * playback and skip and error handling, the banner container in the activity's content view, then
 * failures and Terminate.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garbevel.GarbevelMainActivity;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import org.junit.After;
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

/** Unity Ads placements and banners through nsUnityAds, as the engine creates and calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = nsUnityAdsTest.Engine.class)
public class nsUnityAdsTest {
    /**
     * Static because the shadow methods are static and cannot reach the test instance.
     */
    static final List<String> calls = new ArrayList<>();

    /** Records the plugin's native callbacks, as the engine would receive them. */
    @Implements(className = "nsUnityAds")
    public static class Engine {
        /**
         * f is the ad kind as recorded here: rewarded precaches report 0, interstitial 1, banner
         * 2.
         */
        @Implementation protected static void nsUnityAds_Native_OnPrecacheFinished(int f, String id) { calls.add("loaded " + f + " " + id); }
        /**
         * s and t are recorded and the text d is dropped, so e.g. an empty placement id gives
         * "loadfail 1  4 20".
         */
        @Implementation protected static void nsUnityAds_Native_OnPrecacheFailed(int f, String id, int s, String d, int t) { calls.add("loadfail " + f + " " + id + " " + s + " " + t); }
        @Implementation protected static void nsUnityAds_Native_OnPlaybackStart(int f, String id) { calls.add("start " + f + " " + id); }
        /**
         * done is true for a completed ad and false for a skip or a cancelled banner.
         */
        @Implementation protected static void nsUnityAds_Native_OnPlaybackFinished(int f, String id, boolean done) { calls.add("end " + f + " " + id + " " + done); }
        /**
         * Codes seen here: 0 for a show that is not ready, 1 when the SDK has dropped the cached
         * ad, 2 when the finish state is ERROR.
         */
        @Implementation protected static void nsUnityAds_Native_OnPlaybackFailed(int f, String id, int e, String d) { calls.add("showfail " + f + " " + id + " " + e); }
        @Implementation protected static void nsUnityAds_Native_OnAdClicked(int f, String id) { calls.add("click " + f + " " + id); }
    }

    ActivityController<GarbevelMainActivity> controller;
    nsUnityAds ads;

    // The SDK stand-in's listeners and placements are static: each test uses its own placement ids
    // and takes its plugin off the SDK afterwards.
    @Before
    public void start() {
        calls.clear();
        controller = Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        ads = new nsUnityAds();
    }

    @After
    public void end() {
        ads.nsUnityAds_Terminate();
    }

    List<String> take() {
        // Runs queued main-looper tasks so that posted callbacks are recorded before the copy.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<>(calls);
        calls.clear();
        return r;
    }

    @Test
    public void placementsPlay() {
        assertTrue(ads.nsUnityAds_Init("game"));
        ads.nsUnityAds_PrecacheInterstitial("i");
        // Validate is still false before the looper runs, because the load result only arrives
        // through a queued task.
        assertFalse(ads.nsUnityAds_Validate("i"));
        assertEquals(List.of("loaded 1 i"), take());
        assertTrue(ads.nsUnityAds_Validate("i"));
        ads.nsUnityAds_Show("i", false);
        assertEquals(List.of("start 1 i", "end 1 i true"), take());
        // A completed interstitial is used up: Validate is false again, and the show below fails
        // with code 0.
        assertFalse(ads.nsUnityAds_Validate("i"));
        ads.nsUnityAds_Show("i", true);
        assertEquals(List.of("showfail 1 i 0"), take());

        // the player skips, then a show errors: the SDK's own later "completed" is dropped
        ads.nsUnityAds_PrecacheRewardedVideo("r");
        assertEquals(List.of("loaded 0 r"), take());
        ads.nsUnityAds_Show("r", false);
        // Runs only the first queued task, so start is recorded while the SDK's own finish stays
        // queued; SKIPPED is injected ahead of it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ads.onUnityAdsFinish("r", UnityAds.FinishState.SKIPPED);
        assertEquals(List.of("start 0 r", "end 0 r false"), take());
        ads.nsUnityAds_PrecacheRewardedVideo("r");
        ads.nsUnityAds_Show("r", true);   // only banners show unprepared
        // The show fails at once with code 0; the load queued by the precache just before it lands
        // afterwards.
        assertEquals(List.of("showfail 0 r 0", "loaded 0 r"), take());
        ads.nsUnityAds_Show("r", false);
        shadowOf(Looper.getMainLooper()).runOneTask();
        ads.onUnityAdsFinish("r", UnityAds.FinishState.ERROR);
        // An ERROR finish yields showfail with code 2 in place of an end line.
        assertEquals(List.of("start 0 r", "showfail 0 r 2"), take());
    }

    @Test
    public void bannerShowsAndCancelKeepsItReady() {
        assertTrue(ads.nsUnityAds_Init("game"));
        ads.nsUnityAds_PrecacheBanner("b");
        assertEquals(List.of("loaded 2 b"), take());
        ads.nsUnityAds_Show("b", false);
        assertEquals(List.of("start 2 b"), take());
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The banner container is expected as the last child of the content view, with the
        // BannerView visible at its index 0.
        ViewGroup cont = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(cont.getChildAt(0) instanceof BannerView);
        assertEquals(View.VISIBLE, cont.getChildAt(0).getVisibility());

        ads.nsUnityAds_Cancel("b");
        assertNull(cont.getParent());
        // Cancelling reports end false and then loaded again, which is why Validate stays true and
        // the same container can be re-added below.
        assertEquals(List.of("end 2 b false", "loaded 2 b"), take());
        assertTrue(ads.nsUnityAds_Validate("b"));
        ads.nsUnityAds_Show("b", false);
        assertSame(content, cont.getParent());

        // shown while loading; the load that lands meanwhile makes it ready after Cancel
        ads.nsUnityAds_PrecacheBanner("u");
        ads.nsUnityAds_Show("u", true);
        // "start 2 b" comes from the re-show above, which was never drained; no "loaded 2 u"
        // appears while "u" is on screen.
        assertEquals(List.of("start 2 b", "start 2 u"), take());
        ads.nsUnityAds_Cancel("u");
        assertEquals(List.of("end 2 u false", "loaded 2 u"), take());
    }

    @Test
    public void errorsAndTerminate() {
        assertFalse(ads.nsUnityAds_Init(""));   // the manifest ships no ApplicationId
        assertTrue(ads.nsUnityAds_Init("game"));
        ads.nsUnityAds_PrecacheInterstitial("x");
        // An empty placement id fails in the same drain, with code 4 and type 20.
        ads.nsUnityAds_PrecacheInterstitial("");
        assertEquals(List.of("loaded 1 x", "loadfail 1  4 20"), take());

        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // The old NetworkInfo is kept and restored afterwards, so the precaches for "t" and "tb"
        // run with a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.nsUnityAds_PrecacheRewardedVideo("n");
        ads.nsUnityAds_PrecacheBanner("nb");
        ads.nsUnityAds_PrecacheInterstitial("d");
        // A change to DISABLED turns into loadfail for "d" with code 2 and type 20.
        ads.onUnityAdsPlacementStateChanged("d", UnityAds.PlacementState.WAITING, UnityAds.PlacementState.DISABLED);
        UnityAds.load("x");   // the SDK loses the cached ad before the show
        ads.nsUnityAds_Show("x", false);
        // The offline failures for "n" and "nb" (code 1, type 10) were requested first but are
        // expected last, after the failures from the direct state change and the show.
        assertEquals(List.of("loadfail 1 d 2 20", "showfail 1 x 1", "loadfail 0 n 1 10", "loadfail 2 nb 1 10"), take());
        shadowOf(cm).setActiveNetworkInfo(net);

        ads.nsUnityAds_PrecacheInterstitial("t");
        ads.nsUnityAds_PrecacheBanner("tb");
        // "t" and "tb" are still loading at Terminate, and the empty drain shows that their
        // results are never reported.
        ads.nsUnityAds_Terminate();
        assertEquals(List.of(), take());
        assertFalse(ads.nsUnityAds_Validate("x"));
        // After Terminate, Show and Cancel produce no callbacks at all.
        ads.nsUnityAds_Show("t", false);
        ads.nsUnityAds_Cancel("tb");
        assertEquals(List.of(), take());
    }
}
