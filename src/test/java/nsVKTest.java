/*
 * Exercises nsVK under Robolectric with EngineShadow recording its authorize, share and request
 * callbacks, and keeping the last response object for the test to inspect. The login screen is an
 * activity started for result, which answer() finds and completes with a chosen result. The share
 * dialog is a DialogFragment tagged VK_SHARE_DIALOG whose buttons press() clicks. The first test
 * signs in, saves and restores a token and plays the share outcomes; the second sends requests
 * without and with a token, deletes one and terminates with one pending.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.garbevel.GarbevelMainActivity;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** VK sign-in, token save/restore, share dialog, API requests, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = nsVKTest.EngineShadow.class)
public class nsVKTest {
    static final List<String> calls = new ArrayList<>();
    /**
     * Holds the last response handed to RequestCallback; the test reads it through nsVKResponse_*
     * calls and frees it with nsVKResponse_Delete.
     */
    static Object response;

    @Implements(className = "nsVK")
    public static class EngineShadow {
        /**
         * Instance methods, unlike the other shadows here, because these nsVK callbacks are not
         * static; the session and dialog arguments are not recorded.
         */
        @Implementation protected void AuthorizeCallback(Object session, boolean authorize) { calls.add("auth " + authorize); }
        @Implementation protected void ShareDialogCallback(Object dialog, boolean completed) { calls.add("share " + completed); }
        @Implementation protected void RequestCallback(Object request, Object r) { calls.add("request"); response = r; }
    }

    Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GarbevelMainActivity.class).setup().get();
        // Logging out first ensures that a token left behind by an earlier test does not leave new
        // sessions already authorized.
        VKSdk.logout();
        calls.clear();
    }

    /**
     * Idles first so that a pending login activity has been started, then answers it with result
     * and data; returns null when none was started, which the tests use to show that no login
     * screen appeared.
     */
    ShadowActivity.IntentForResult answer(int result, Intent data) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) shadowOf(activity).receiveResult(started.intent, result, data);
        return started;
    }

    AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG")).getDialog();
    }

    static void press(AlertDialog dialog, int button) {
        // Idles after the click so that callbacks posted by the dialog are recorded before the
        // assertions.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInSaveRestoreAndShare() {
        nsVK vk = new nsVK();
        Object session = vk.nsVKInit("5551234");
        vk.nsVKSession_Authorize(session, 2 | 8192, false, false);
        // The scope flags 2 | 8192 (8194) are expected to reach the login screen as
        // "friends,wall"; cancelling that screen records auth false.
        assertEquals("friends,wall", answer(Activity.RESULT_CANCELED, null).intent.getStringExtra("scope"));
        vk.nsVKSession_Authorize(session, 2, false, false);
        // An OK result carrying user_id 42 and access_token t0k records auth true.
        answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "42").putExtra("access_token", "t0k"));
        assertEquals(List.of("auth false", "auth true"), calls);
        assertTrue(vk.nsVKSession_LoggedIn(session));
        String saved = vk.nsVKAccessToken_Save(vk.nsVKSession_GetAccessToken(session));
        // A saved token has the form user id, colon, token: "42:t0k".
        assertEquals("42:t0k", saved);

        vk.nsVKSession_Logout(session);
        assertFalse(vk.nsVKSession_LoggedIn(session));
        // Logout opens no login screen but still records auth false.
        assertNull(answer(Activity.RESULT_CANCELED, null));   // logged out, no login screen
        assertEquals(List.of("auth false", "auth true", "auth false"), calls);
        vk.nsVKTerminate(session);

        // a fresh run restores the saved token: authorized at once, no login screen
        calls.clear();
        nsVK vk2 = new nsVK();
        Object session2 = vk2.nsVKInit("5551234");
        // A string that is not in the saved form loads as null.
        assertNull(vk2.nsVKAccessToken_Load("garbage"));
        vk2.nsVKSession_SetAccessToken(session2, vk2.nsVKAccessToken_Load(saved));
        assertTrue(vk2.nsVKSession_LoggedIn(session2));
        assertEquals(saved, vk2.nsVKAccessToken_Save(vk2.nsVKSession_GetAccessToken(session2)));
        vk2.nsVKSession_Authorize(session2, 2, false, false);
        // With the restored token, Authorize starts no login activity and reports auth true at
        // once.
        assertNull(answer(Activity.RESULT_OK, null));
        assertEquals(List.of("auth true"), calls);

        // A real local file, so the dialog counts one image; a remote URL below counts none.
        String image = new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath();
        Object dialog = vk2.nsVKShareDialog_Create(session2, "https://x.test/l", "hello", image, "cap");
        // Complete is false before the dialog has ever been shown.
        assertFalse(vk2.nsVKShareDialog_Complete(dialog));
        vk2.nsVKShareDialog_Show(dialog);
        AlertDialog shown = shownDialog();
        // The expected message is the text, then the caption and link, then the image count.
        assertEquals("hello\ncap https://x.test/l\n1 image(s)", shadowOf(shown).getMessage().toString());
        press(shown, AlertDialog.BUTTON_POSITIVE);
        assertTrue(vk2.nsVKShareDialog_Complete(dialog));
        vk2.nsVKShareDialog_Show(dialog);
        press(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Complete reflects the latest outcome, so a cancel after an earlier success turns it
        // false again.
        assertFalse(vk2.nsVKShareDialog_Complete(dialog));
        vk2.nsVKSession_Logout(session2);
        vk2.nsVKShareDialog_Show(dialog);
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        // With the session logged out, confirming fails with error 5 and reports share false,
        // after the auth false from the logout.
        assertEquals(5, vk2.nsVKShareDialog_Error(dialog));
        assertEquals(List.of("auth true", "share true", "share false", "auth false", "share false"), calls);

        Object remote = vk2.nsVKShareDialog_Create(session2, "https://x.test/l", "hi", "https://x.test/i.png", "cap");
        vk2.nsVKShareDialog_Show(remote);
        shown = shownDialog();
        assertTrue(shadowOf(shown).getMessage().toString().endsWith("\n0 image(s)"));
        vk2.nsVKShareDialog_Delete(remote);
        press(shown, AlertDialog.BUTTON_POSITIVE);   // ends after Delete: dropped
        // The dialog deleted while still open reports nothing, so the list stays at the five lines
        // asserted above.
        assertEquals(5, calls.size());
        vk2.nsVKTerminate(session2);
    }

    @Test
    public void requestsAnswerErrorAndCancel() {
        nsVK vk = new nsVK();
        Object session = vk.nsVKInit("5551234");
        // Sent before any token is set, so the send brings up the login screen that answer()
        // cancels below.
        Object request = vk.nsVKRequest_Create(session, "users.get", null);
        vk.nsVKRequest_Send(request);
        answer(Activity.RESULT_CANCELED, null);
        // The cancelled login ends the request with error 5, a non-empty error string and no JSON.
        assertEquals(5, vk.nsVKResponse_ErrorCode(response));
        assertFalse(vk.nsVKResponse_ErrorString(response).isEmpty());
        assertNull(vk.nsVKResponse_GetJson(response));
        vk.nsVKResponse_Delete(response);

        // The token "7:abc" sets user id 7, which the response JSON is expected to carry as the
        // string "user_id":"7", while owner_id was added as the number 7.
        vk.nsVKSession_SetAccessToken(session, vk.nsVKAccessToken_Load("7:abc"));
        request = vk.nsVKRequest_Create(session, "wall.post", null);
        vk.nsVKRequest_AddString(request, "message", "hi");
        vk.nsVKRequest_AddNumber(request, "owner_id", 7L);
        vk.nsVKRequest_SetAttempts(request, 3);
        vk.nsVKRequest_Send(request);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(0, vk.nsVKResponse_ErrorCode(response));
        String json = vk.nsVKResponse_GetJson(response);
        assertTrue(json, json.contains("\"wall.post\"") && json.contains("\"message\":\"hi\"")
                && json.contains("\"owner_id\":7") && json.contains("\"user_id\":\"7\""));

        Object deleted = vk.nsVKRequest_Create(session, "users.get", null);
        vk.nsVKRequest_Send(deleted);
        vk.nsVKRequest_Delete(deleted);
        vk.nsVKRequest_Send(vk.nsVKRequest_Create(session, "friends.get", null));
        vk.nsVKTerminate(session);
        answer(Activity.RESULT_CANCELED, null);
        // The two request lines come from the earlier sends; neither the deleted request nor the
        // one cut off by nsVKTerminate adds one, and only auth false follows.
        assertEquals(List.of("request", "request", "auth false"), calls);
    }
}
