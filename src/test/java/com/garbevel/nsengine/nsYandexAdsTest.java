/*
 * Plays the engine side of nsYandexAds. A shadow replaces its static native callbacks with
 * recorders into a shared list, and each test inits a fresh plugin on a new activity. The tests
 * call precache, validate, show and cancel by ad unit string, then drain the main looper and
 * compare the callbacks in order. Each callback carries a format number, which the tests expect to
 * be 0 for rewarded, 1 for interstitial and 2 for banner, plus the unit. Private fields are read
 * by reflection to reach the SDK ad object and its listener.
 */
package com.garbevel.nsengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garbevel.GarbevelMainActivity;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Yandex interstitial, rewarded and banner through nsYandexAds's state machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = nsYandexAdsTest.EngineShadow.class)
public class nsYandexAdsTest {

    /**
     * Shared between the static shadow methods and the tests; cleared in start and by every take.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * Named by class-name string, and every method is static, matching the plugin's native
     * declarations.
     */
    @Implements(className = "com.garbevel.nsengine.nsYandexAds")
    public static class EngineShadow {
        @Implementation
        protected static void nsYandexAds_Native_OnPrecacheFinished(int format, String unit) { calls.add("finished " + format + " " + unit); }
        @Implementation
        protected static void nsYandexAds_Native_OnPrecacheFailed(int format, String unit, int code, String text, int type) {
            // The text argument is left out, so comparisons do not depend on message wording.
            calls.add("failed " + format + " " + unit + " " + code + " " + type);
        }
        @Implementation
        protected static void nsYandexAds_Native_OnPlaybackStart(int format, String unit) { calls.add("start " + format + " " + unit); }
        @Implementation
        protected static void nsYandexAds_Native_OnPlaybackFinished(int format, String unit, boolean rewarded) {
            calls.add("done " + format + " " + unit + " " + rewarded);
        }
        @Implementation
        protected static void nsYandexAds_Native_OnPlaybackFailed(int format, String unit, int code, String text) {
            calls.add("playfail " + format + " " + unit + " " + code);
        }
        @Implementation
        protected static void nsYandexAds_Native_OnAdClicked(int format, String unit) { calls.add("click " + format + " " + unit); }
    }

    private GarbevelMainActivity activity;
    private nsYandexAds plugin;

    @Before
    public void start() {
        calls.clear();
        activity = Robolectric.buildActivity(GarbevelMainActivity.class).setup().get();
        plugin = new nsYandexAds();
        assertTrue(plugin.nsYandexAds_Init());
    }

    /**
     * Looks only at fields declared on the owner's runtime class, not its superclasses; a missing
     * name throws NoSuchFieldException.
     */
    private static <T> T field(Object owner, String name, Class<T> type) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return type.cast(f.get(owner));
    }

    /**
     * Idles first so posted callbacks arrive, then returns and clears, so each assertion sees only
     * the callbacks since the previous take.
     */
    private static List<String> take() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>(calls);
        calls.clear();
        return out;
    }

    @Test
    public void interstitialRewardedAndBannerPlay() throws Exception {
        plugin.nsYandexAds_PrecacheInterstitial("R-M-1");
        // An interstitial precache reports finished with format 1.
        assertEquals(List.of("finished 1 R-M-1"), take());
        assertTrue(plugin.nsYandexAds_Validate("R-M-1"));
        plugin.nsYandexAds_Show("R-M-1", false);
        // Show reports start and then done, and an interstitial's done carries rewarded false.
        assertEquals(List.of("start 1 R-M-1", "done 1 R-M-1 false"), take());

        plugin.nsYandexAds_PrecacheRewardedVideo("R-M-2");
        assertEquals(List.of("finished 0 R-M-2"), take());
        plugin.nsYandexAds_Show("R-M-2", false);
        // A rewarded video played through to the end reports done with rewarded true.
        assertEquals(List.of("start 0 R-M-2", "done 0 R-M-2 true"), take());

        // Closed before the reward: the SDK's own events are dropped and the test plays them.
        plugin.nsYandexAds_PrecacheRewardedVideo("R-M-2");
        take();
        plugin.nsYandexAds_Show("R-M-2", false);
        // mRequests maps each unit to its request, which holds the SDK ad in mRewardedVideo; the
        // listener lives in a field on FullScreenAd.
        RewardedAd ad = (RewardedAd) field(field(plugin, "mRequests", java.util.Map.class).get("R-M-2"), "mRewardedVideo", Object.class);
        java.lang.reflect.Field held = com.yandex.mobile.ads.FullScreenAd.class.getDeclaredField("listener");
        held.setAccessible(true);
        RewardedAdEventListener listener = (RewardedAdEventListener) held.get(ad);
        ad.destroy();
        // Shown followed by dismissed with no reward callback between them must report done with
        // rewarded false.
        listener.onAdShown();
        listener.onAdDismissed();
        assertEquals(List.of("start 0 R-M-2", "done 0 R-M-2 false"), take());

        // The "320x50." prefix on the unit gives the banner size, expected as minimum width 320
        // and height 50.
        plugin.nsYandexAds_PrecacheBanner("320x50.R-M-3");
        assertEquals(List.of("finished 2 320x50.R-M-3"), take());
        plugin.nsYandexAds_Show("320x50.R-M-3", false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner's container is expected as the last child added to the content view, with the
        // AdView as its first child.
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(320, banner.getMinimumWidth());
        assertEquals(50, banner.getMinimumHeight());
        // Cancel detaches the container, reports done with false, then a new finished, so the unit
        // is precached again and still validates.
        plugin.nsYandexAds_Cancel("320x50.R-M-3");
        assertNull(container.getParent());
        assertEquals(List.of("start 2 320x50.R-M-3", "done 2 320x50.R-M-3 false", "finished 2 320x50.R-M-3"), take());
        assertTrue(plugin.nsYandexAds_Validate("320x50.R-M-3"));
    }

    @Test
    public void errorsDebugModeAndTerminate() {
        plugin.nsYandexAds_PrecacheInterstitial("");
        // An empty unit fails precache with code 2 and type 20; the double space in the string is
        // the empty unit.
        assertEquals(List.of("failed 1  2 20"), take());
        plugin.nsYandexAds_Show("", false);
        // Showing an empty, never-loaded unit reports a playback failure with code 0.
        assertEquals(List.of("playfail 1  0"), take());

        plugin.nsYandexAds_DebugMode();
        // Debug mode is seen only through its log line under the YandexAds tag.
        assertTrue(ShadowLog.getLogsForTag("YandexAds").stream().anyMatch(l -> l.msg.equals("debug error indicator true")));

        plugin.nsYandexAds_PrecacheRewardedVideo("R-M-2");
        assertEquals(List.of("finished 0 R-M-2"), take());
        // After terminate the unit no longer validates, and show produces no callbacks at all.
        plugin.nsYandexAds_Terminate();
        assertFalse(plugin.nsYandexAds_Validate("R-M-2"));
        plugin.nsYandexAds_Show("R-M-2", false);
        assertEquals(List.of(), take());

        Context app = activity.getApplicationContext();
        // With no active network on the application context, precache is expected to fail with
        // code 3 and type 10.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        plugin.nsYandexAds_PrecacheRewardedVideo("R-M-2");
        assertEquals(List.of("failed 0 R-M-2 3 10"), take());
    }
}
