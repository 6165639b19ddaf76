/*
 * Drives nsIronSrc under Robolectric on a started GarbevelMainActivity, with EngineShadow
 * replacing the plugin's native callbacks so that each one appends a short text line to the shared
 * calls list. Each step calls the plugin and then take(), which drains the main looper and hands
 * back and clears the recorded lines, so each assertion sees only that step's callbacks, in order.
 * The first test plays types 0, 1 and 2 (type 2 shows as a banner view) through precache, show,
 * validate, click and cancel. The second test covers a rejected key, a missing network and the
 * activity's pause and resume.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.garbevel.GarbevelMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** ironSource rewarded, interstitial and banner through nsIronSrc's state machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = nsIronSrcTest.EngineShadow.class)
public class nsIronSrcTest {

    static final List<String> calls = new ArrayList<>();

    /**
     * Bound by class name, so each listed method of nsIronSrc runs this body and records its
     * arguments instead.
     */
    @Implements(className = "nsIronSrc")
    public static class EngineShadow {
        @Implementation
        protected static void nsIronSrc_Native_OnPrecacheFinished(int type, String unit) { calls.add("finished " + type + " " + unit); }
        @Implementation
        protected static void nsIronSrc_Native_OnPrecacheFailed(int type, String unit, int code, String message, int errorType) {
            // The message is left out of the record, so assertions depend only on code and
            // errorType, e.g. "failed 1 Inter 520 10".
            calls.add("failed " + type + " " + unit + " " + code + " " + errorType);
        }
        @Implementation
        protected static void nsIronSrc_Native_OnPlaybackStart(int type, String unit) { calls.add("start " + type + " " + unit); }
        @Implementation
        protected static void nsIronSrc_Native_OnPlaybackFinished(int type, String unit, String reward, int count) {
            // An empty reward leaves two spaces in a row in the record, as in "done 1 Inter  0".
            calls.add("done " + type + " " + unit + " " + reward + " " + count);
        }
        @Implementation
        protected static void nsIronSrc_Native_OnPlaybackFailed(int type, String unit, int code, String message) {
            calls.add("playfail " + type + " " + unit + " " + code);
        }
        @Implementation
        protected static void nsIronSrc_Native_OnAdClicked(int type, String unit) { calls.add("click " + type + " " + unit); }
    }

    private ActivityController<GarbevelMainActivity> controller;
    private nsIronSrc plugin;

    @Before
    public void start() {
        calls.clear();
        // setup() runs create, start and resume, so the content view exists before the plugin is
        // built; the second test later pauses and resumes this same controller.
        controller = Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        plugin = new nsIronSrc();
    }

    private static List<String> take() {
        // Runs every task queued on the main looper, so callbacks that were posted rather than
        // called directly are recorded before the snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>(calls);
        calls.clear();
        return out;
    }

    @Test
    public void rewardedInterstitialAndBannerPlay() {
        assertTrue(plugin.nsIronSrc_Init("app-key"));
        // Drops whatever Init produced so that the next assertion holds only the precache's lines.
        take();
        plugin.nsIronSrc_Precache(0, "Level1", "user-1");
        assertEquals(List.of("finished 0 Level1"), take());
        plugin.nsIronSrc_Show(0, "Level1", false);
        // A rewarded finish is expected to report the unit name as the reward with count 1.
        assertEquals(List.of("start 0 Level1", "done 0 Level1 Level1 1"), take());

        plugin.nsIronSrc_Precache(1, "Inter", "");
        assertEquals(List.of("finished 1 Inter"), take());
        assertTrue(plugin.nsIronSrc_Validate(1, "Inter"));
        // Validate matches on type and unit together: a different unit under type 1, or the same
        // unit under type 0, gives false.
        assertFalse(plugin.nsIronSrc_Validate(1, "Other"));
        assertFalse(plugin.nsIronSrc_Validate(0, "Inter"));
        plugin.nsIronSrc_Show(1, "Inter", false);
        assertEquals(List.of("start 1 Inter", "done 1 Inter  0"), take());

        plugin.nsIronSrc_Precache(2, "Bottom", "");
        assertEquals(List.of("finished 2 Bottom"), take());
        plugin.nsIronSrc_Show(2, "Bottom", false);
        // A banner reports only start on show; its done arrives when it is cancelled.
        assertEquals(List.of("start 2 Bottom"), take());
        Activity activity = controller.get();
        View content = activity.findViewById(android.R.id.content);
        // The banner container is expected as child 1 of android.R.id.content, wrapping the
        // IronSourceBannerLayout at its index 0.
        View banner = ((android.view.ViewGroup) content).getChildAt(1);
        assertTrue(((android.view.ViewGroup) banner).getChildAt(0) instanceof com.ironsource.mediationsdk.IronSourceBannerLayout);
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();   // its page opens outside the app
        assertEquals(List.of("click 2 Bottom"), take());
        // Cancel with type 1 leaves the type 2 banner attached, so cancel must match the type as
        // well as the unit.
        plugin.nsIronSrc_Cancel(1, "Bottom");
        assertSame(content, banner.getParent());
        plugin.nsIronSrc_Cancel(2, "Bottom");
        assertEquals(null, banner.getParent());
        // Cancelling the banner reports done with an empty reward and count 0, then finished
        // again, so the banner counts as loaded once more.
        assertEquals(List.of("done 2 Bottom  0", "finished 2 Bottom"), take());

        List<String> sdk = ShadowLog.getLogsForTag("IronSource").stream().map(l -> l.msg).collect(Collectors.toList());
        // Exactly one user-id line is expected, because the later precaches pass "" as the user
        // id.
        assertEquals(1, sdk.stream().filter(m -> m.startsWith("dynamic user id")).count());
        assertTrue(sdk.contains("dynamic user id user-1"));
    }

    @Test
    public void errorsAndLifecycle() {
        assertFalse(plugin.nsIronSrc_Init(""));

        Context app = controller.get().getApplicationContext();
        // Makes ConnectivityManager report no active network; Init below still succeeds, and the
        // failure only shows up on precache.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(plugin.nsIronSrc_Init("app-key"));
        take();
        plugin.nsIronSrc_Precache(1, "Inter", "");
        assertEquals(List.of("failed 1 Inter 520 10"), take());
        plugin.nsIronSrc_Precache(0, "Level1", "");
        // The type 0 precache records nothing offline, and showing that unit gives playfail with
        // code 0.
        plugin.nsIronSrc_Show(0, "Level1", false);
        assertEquals(List.of("playfail 0 Level1 0"), take());

        // Clears the log so that only lines from the lifecycle calls below are checked.
        ShadowLog.clear();
        controller.pause().resume();
        List<String> sdk = ShadowLog.getLogsForTag("IronSource").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(List.of("onPause", "onResume"), sdk);
    }
}
