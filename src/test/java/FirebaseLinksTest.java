/*
 * Checks the Firebase glue from the engine's side, with a Robolectric shadow replacing
 * nsFirebase's native ReceiveDeepLinkCallback by a recorder. The first test builds a link with
 * createLink and feeds it back as a launch intent's data. It then expects fetchDeepLink, once the
 * main looper has drained, to hand the original target link to the engine. The second test drives
 * openLink, nativeAlertDialog, the options-resource check and registerModule, and reads their
 * results from the started-activity queue, the latest alert dialog and the log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garbevel.GarbevelMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Dynamic links, deep link of the launch intent, open link, alert, options, module check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebaseLinksTest.ShadowNsFirebase.class)
public class FirebaseLinksTest {

    /** The engine's side of nsFirebase's native callback. */
    @Implements(className = "nsFirebase")
    public static class ShadowNsFirebase {
        /**
         * Static, so every shadow instance appends to one list whatever object the callback runs
         * on. Nothing here resets it between tests, so a test must clear it before counting
         * entries.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        public void ReceiveDeepLinkCallback(String link, String status, int errorCode) {
            // Joins link, status and error code with single spaces so one string comparison checks
            // all three; a successful fetch of a link is expected as "<link> success 0".
            calls.add(link + " " + status + " " + errorCode);
        }
    }

    /**
     * Each call launches a fresh activity with the given intent, asks for the deep link, then
     * idles the main looper. Without the idle step, callbacks posted to the looper would not yet
     * have reached the recorder when the caller asserts.
     */
    private static void fetchOnLaunch(Intent intent) {
        Robolectric.buildActivity(GarbevelMainActivity.class, intent).setup();
        // A new instance each time; the test expects it to act on the launch intent of the
        // activity set up on the line above.
        new nsFirebase_playstore().fetchDeepLink();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createdLinkReachesEngineWhenAppIsLaunchedWithIt() {
        Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        // Worked example: the target URL is percent-encoded into the link query parameter of the
        // short domain, followed by apn with the Android package and ibi with the iOS bundle id,
        // in that order.
        String link = new nsFirebase_playstore().createLink("https://game.example/gift?id=7",
                "https://game.page.link", "com.example.ios", "com.garbevel");
        assertEquals("https://game.page.link?link=https%3A%2F%2Fgame.example%2Fgift%3Fid%3D7"
                + "&apn=com.garbevel&ibi=com.example.ios", link);

        // Clears entries left by earlier tests, since the list is static and the count below must
        // start from zero.
        ShadowNsFirebase.calls.clear();
        // The created link must round-trip: the engine receives the decoded target URL with status
        // success and error code 0, not the short-domain link.
        fetchOnLaunch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(List.of("https://game.example/gift?id=7 success 0"), ShadowNsFirebase.calls);

        // Neither a MAIN intent without data nor a VIEW intent whose URL carries no link parameter
        // may produce a callback, so the count stays at the single success recorded above.
        fetchOnLaunch(new Intent(Intent.ACTION_MAIN));
        fetchOnLaunch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/plain")));
        assertEquals(1, ShadowNsFirebase.calls.size());
    }

    @Test
    public void openLinkAlertOptionsAndModule() {
        GarbevelMainActivity activity = Robolectric.buildActivity(GarbevelMainActivity.class).setup().get();
        nsFirebase_playstore fb = new nsFirebase_playstore();
        // openLink is expected to start a VIEW activity whose data is the given URL, read back
        // from the shadow's queue of started intents.
        fb.openLink("https://game.example/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());

        // The dialog is expected to show at once, with the fixed title NSFIREBASE and the given
        // text as its message.
        fb.nativeAlertDialog("hello");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("NSFIREBASE", shadowOf(dialog).getTitle().toString());
        assertEquals("hello", shadowOf(dialog).getMessage().toString());

        assertFalse(fb.isOptionsResourcePresent());   // the repo ships neither google_app_id nor google_api_key

        // Only the suffix of the newest log line under the nsFirebase tag is compared, so the text
        // before the notification key names may change freely.
        fb.registerModule();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("nsFirebase");
        assertTrue(logs.get(logs.size() - 1).msg.endsWith(
                "nsLocalNotifIdKey = NSLocalNotificationId, nsLocalNotifIdHashKey = NSLocalNotificationIdHash"));
    }
}
