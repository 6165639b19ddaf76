/*
 * Robolectric tests drive nsFB as the engine would. nsFBInit returns a session object that every
 * session call takes back, sign-in and game requests start a screen that answer() completes with a
 * result, and graph requests finish on the main looper. EngineShadow records each callback's name
 * in calls and its object arguments in args, at matching indexes. App events are checked through
 * AppEventsLogger.getLoggedEvents, and dictionaries built with the nsFBDictKV calls supply the
 * parameters for events, graph requests and game requests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.garbevel.GarbevelMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Facebook sign-in, app events, graph requests, game requests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = nsFBTest.EngineShadow.class)
public class nsFBTest {

    /**
     * calls and args grow together: args.get(i) holds the two objects of the callback named at
     * calls.get(i), with null where the callback passes only one.
     */
    static final List<String> calls = new ArrayList<>();
    static final List<Object[]> args = new ArrayList<>();

    /**
     * The shadowed methods are instance methods, so the callbacks of the nsFB created in start()
     * are captured.
     */
    @Implements(className = "nsFB")
    public static class EngineShadow {
        @Implementation
        protected void nativeAuthorizeCallback(Object session, boolean success) { record("auth " + success, session, null); }
        @Implementation
        protected void nativeRequestCallback(Object request, Object response) { record("request", request, response); }
        @Implementation
        protected void nativeGameRequestCallback(Object request, Object response) { record("game", request, response); }

        private static void record(String call, Object a, Object b) {
            calls.add(call);
            args.add(new Object[] {a, b});
        }
    }

    ActivityController<GarbevelMainActivity> controller;
    ShadowActivity activity;
    nsFB fb;
    Object session;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        activity = shadowOf(controller.get());
        fb = new nsFB();
        session = fb.nsFBInit();
        // Logging out before clearing the lists means each test begins signed out and with no
        // recorded callbacks.
        fb.nsFBSession_Logout(session);
        calls.clear();
        args.clear();
    }

    /** Answers the screen the plugin started last; returns that screen's intent. */
    Intent answer(int resultCode, String... extras) {
        // Takes the screen the plugin started for a result, and throws if it started none. Extras
        // come as key/value pairs; "expires_in" is stored as a long, so "-60" becomes -60L, and
        // every other value is stored as a string.
        Intent screen = activity.getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i].equals("expires_in")) data.putExtra(extras[i], Long.parseLong(extras[i + 1]));
            else data.putExtra(extras[i], extras[i + 1]);
        }
        // Delivers the result to the activity against the intent that started the screen, as a
        // real return from that screen would.
        activity.receiveResult(screen, resultCode, data);
        return screen;
    }

    @Test
    public void authorizeReauthorizeLogout() {
        assertNotNull(session);
        // Authorize returns 0 and opens the Facebook activity; the behavior argument 2 shows up as
        // WEB_ONLY login in the started intent.
        assertEquals(0, fb.nsFBSession_Authorize(session, new String[] {"public_profile", "email"}, 2));
        Intent screen = answer(Activity.RESULT_OK, "access_token", "tok1", "user_id", "42");
        assertEquals("com.facebook.FacebookActivity", screen.getComponent().getClassName());
        assertEquals("WEB_ONLY", screen.getStringExtra("login_behavior"));
        assertEquals(Arrays.asList("auth true"), calls);
        // The callback hands back the same session object the engine holds.
        assertSame(session, args.get(0)[0]);
        assertTrue(fb.nsFBSession_LoggedIn(session));
        assertEquals("tok1", fb.nsFBSession_SaveAccessToken(session));
        // Sorted because permission order is not part of what is checked.
        String[] perms = fb.nsFBSession_GetPermissions(session);
        Arrays.sort(perms);
        assertArrayEquals(new String[] {"email", "public_profile"}, perms);

        // Publish reauthorization with the audience argument 10 shows up as ONLY_ME; afterwards
        // the session holds the two read permissions plus the publish one, and the new token.
        assertEquals(0, fb.nsFBSession_ReauthorizeWithPublishPermissions(session, new String[] {"publish_actions"}, 10));
        screen = answer(Activity.RESULT_OK, "access_token", "tok2", "user_id", "42");
        assertEquals("ONLY_ME", screen.getStringExtra("default_audience"));
        assertEquals(3, fb.nsFBSession_GetPermissions(session).length);
        assertEquals("tok2", fb.nsFBSession_SaveAccessToken(session));

        fb.nsFBSession_ReauthorizeWithReadPermissions(session, new String[] {"user_friends"});
        // A cancelled screen reports failure but leaves the earlier token in place.
        answer(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("auth true", "auth true", "auth false"), calls);
        assertEquals("tok2", fb.nsFBSession_SaveAccessToken(session));

        // Logout clears the token and the permissions and sends no callback, which is why the next
        // callback sits at index 3.
        fb.nsFBSession_Logout(session);
        assertFalse(fb.nsFBSession_LoggedIn(session));
        assertNull(fb.nsFBSession_SaveAccessToken(session));
        assertNull(fb.nsFBSession_GetPermissions(session));

        // an expired token reads as no token
        fb.nsFBSession_Authorize(session, new String[] {"email"}, 0);
        // A token that expired 60 seconds ago still reports success, yet the session counts as
        // signed out.
        answer(Activity.RESULT_OK, "access_token", "old", "user_id", "42", "expires_in", "-60");
        assertEquals("auth true", calls.get(3));
        assertFalse(fb.nsFBSession_LoggedIn(session));
        assertNull(fb.nsFBSession_SaveAccessToken(session));
    }

    @Test
    public void customEventsAndPurchases() {
        // Events logged before the test are skipped by taking the sublist from this count.
        int before = AppEventsLogger.getLoggedEvents().size();
        Object dict = nsFB.nsFBDictKV_Create();
        nsFB.nsFBDictKV_AddString(dict, "level", "forest");
        nsFB.nsFBDictKV_AddNumber(dict, "score", 120);
        Object inner = nsFB.nsFBDictKV_Create();
        nsFB.nsFBDictKV_AddString(inner, "weapon", "bow");
        nsFB.nsFBDictKV_AddDict(dict, "loadout", inner);
        // Freeing the nested dictionary returns 0 and does not remove it from dict: the later
        // events still read loadout.weapon.
        assertEquals(0, nsFB.nsFBDictKV_Free(inner));

        // A zero value adds no _valueToSum key; any other value becomes it, as with 5 and 2.5.
        fb.nsFBLogCustom("started", 0f, null);
        fb.nsFBLogCustom("coins", 5f, null);
        fb.nsFBLogCustom("won", 0f, dict);
        fb.nsFBLogCustom("hunted", 2.5f, dict);
        fb.nsFBLogPurchased(0.99f, "USD", null);
        fb.nsFBLogPurchased(4.99f, "EUR", dict);

        List<Bundle> events = AppEventsLogger.getLoggedEvents();
        events = events.subList(before, events.size());
        assertEquals(6, events.size());
        assertEquals("started", events.get(0).getString("_eventName"));
        assertFalse(events.get(0).containsKey("_valueToSum"));
        assertEquals(5.0, events.get(1).getDouble("_valueToSum"), 0);
        assertFalse(events.get(2).containsKey("_valueToSum"));
        for (Bundle e : new Bundle[] {events.get(2), events.get(3), events.get(5)}) {
            assertEquals("forest", e.getString("level"));
            assertEquals(120, e.getInt("score"));
            assertEquals("bow", e.getBundle("loadout").getString("weapon"));
        }
        assertEquals(2.5, events.get(3).getDouble("_valueToSum"), 0);
        // Purchases are logged as fb_mobile_purchase, with the amount as _valueToSum and the
        // currency under fb_currency.
        assertEquals("fb_mobile_purchase", events.get(4).getString("_eventName"));
        assertEquals(0.99, events.get(4).getDouble("_valueToSum"), 0);
        assertEquals("USD", events.get(4).getString("fb_currency"));
        assertEquals(4.99, events.get(5).getDouble("_valueToSum"), 0);
        assertEquals("EUR", events.get(5).getString("fb_currency"));
    }

    @Test
    public void graphRequestWithAndWithoutToken() throws Exception {
        // Signs in with user "7" so the graph request has a token.
        fb.nsFBSession_Authorize(session, new String[] {"user_friends"}, 1);
        answer(Activity.RESULT_OK, "access_token", "tok", "user_id", "7");
        calls.clear();
        args.clear();

        // The response object is tied to the request before sending; the engine reads the results
        // through it.
        Object request = fb.nsFBRequest_WithGraphPath(session, "me/scores", "POST");
        Object response = fb.nsFBRequest_CreateResponse(request);
        Object params = nsFB.nsFBDictKV_Create();
        nsFB.nsFBDictKV_AddNumber(params, "score", 300);
        fb.nsFBRequest_Send(request, params);
        // Sending does not complete the request; the answer and its callback come when the main
        // looper runs.
        assertFalse(fb.nsFBResponse_Complete(response));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("request"), calls);
        assertArrayEquals(new Object[] {request, response}, args.get(0));
        assertTrue(fb.nsFBResponse_Complete(response));
        assertFalse(fb.nsFBResponse_Error(response));
        // The raw result is JSON; here it echoes the path, method, params and user id of the
        // request.
        JSONObject json = new JSONObject(fb.nsFBResponse_ResultRaw(response));
        assertEquals("me/scores", json.getString("path"));
        assertEquals("POST", json.getString("method"));
        assertEquals(300, json.getJSONObject("params").getInt("score"));
        assertEquals("7", json.getString("user_id"));
        // Without an error the code reads -1 and the error string is null.
        assertEquals(-1, fb.nsFBResponse_ErrorCode(response));
        assertNull(fb.nsFBResponse_ErrorString(response));

        fb.nsFBSession_Logout(session);
        // After logout the request fails with code 2500, both in the accessor and in the raw
        // JSON's error object; a null method is accepted.
        request = fb.nsFBRequest_WithGraphPath(session, "me", null);
        response = fb.nsFBRequest_CreateResponse(request);
        fb.nsFBRequest_Send(request, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
        assertTrue(fb.nsFBResponse_Complete(response));
        assertTrue(fb.nsFBResponse_Error(response));
        assertEquals(2500, fb.nsFBResponse_ErrorCode(response));
        assertEquals(2500, new JSONObject(fb.nsFBResponse_ResultRaw(response)).getJSONObject("error").getInt("code"));
        assertTrue(fb.nsFBResponse_ErrorString(response).contains("active access token"));
    }

    @Test
    public void gameRequestSentCancelledAndForceCancelled() throws Exception {
        // The test pairs the arguments (2, 1) with action type ASKFOR and no filters, and (0, 2)
        // further down with filters APP_NON_USERS and no action type.
        Object request = fb.nsFBGameRequest_Create(session, 2, 1);
        Object response = fb.nsFBRequest_CreateResponse(request);
        Object dict = nsFB.nsFBDictKV_Create();
        nsFB.nsFBDictKV_AddString(dict, "title", "Help");
        nsFB.nsFBDictKV_AddString(dict, "message", "Send arrows");
        Object to = nsFB.nsFBDictKV_Create();
        nsFB.nsFBDictKV_AddString(to, "0", "u1");
        nsFB.nsFBDictKV_AddString(to, "1", "u2");
        // The recipients dictionary, keyed "0" and "1", becomes the dialog's ordered "to" list.
        nsFB.nsFBDictKV_AddDict(dict, "recipients", to);
        fb.nsFBGameRequest_Send(request, dict);
        Intent screen = answer(Activity.RESULT_OK, "request", "r77");
        assertEquals("Help", screen.getStringExtra("title"));
        assertEquals("Send arrows", screen.getStringExtra("message"));
        assertEquals(Arrays.asList("u1", "u2"), screen.getStringArrayListExtra("to"));
        assertEquals("ASKFOR", screen.getStringExtra("action_type"));
        assertNull(screen.getStringExtra("filters"));
        assertEquals(Arrays.asList("game"), calls);
        assertArrayEquals(new Object[] {request, response}, args.get(0));
        assertFalse(fb.nsFBResponse_Error(response));
        // A sent request's result holds the request id returned by the screen and the recipients.
        JSONObject json = new JSONObject(fb.nsFBResponse_ResultRaw(response));
        assertEquals("r77", json.getString("request"));
        assertEquals("[\"u1\",\"u2\"]", json.getJSONArray("to").toString());

        Object cancelled = fb.nsFBGameRequest_Create(session, 0, 2);
        Object cancelledResponse = fb.nsFBRequest_CreateResponse(cancelled);
        Object titleOnly = nsFB.nsFBDictKV_Create();
        nsFB.nsFBDictKV_AddString(titleOnly, "title", "Join");
        fb.nsFBGameRequest_Send(cancelled, titleOnly);
        // Cancelling the screen still calls back, with the error string set and no raw result.
        screen = answer(Activity.RESULT_CANCELED);
        assertEquals("APP_NON_USERS", screen.getStringExtra("filters"));
        assertNull(screen.getStringExtra("action_type"));
        assertTrue(fb.nsFBResponse_Error(cancelledResponse));
        assertEquals("GameRequestDialog was cancelled", fb.nsFBResponse_ErrorString(cancelledResponse));
        assertNull(fb.nsFBResponse_ResultRaw(cancelledResponse));

        Object open = fb.nsFBGameRequest_Create(session, 1, 0);
        Object openResponse = fb.nsFBRequest_CreateResponse(open);
        fb.nsFBGameRequest_Send(open, titleOnly);
        // The dialog for open is never answered; after two pause-resume cycles exactly one more
        // callback arrives, for open, reporting a forced cancel.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(Arrays.asList("game", "game", "game"), calls);
        assertSame(open, args.get(2)[0]);
        assertEquals("GameRequestDialog was force cancelled", fb.nsFBResponse_ErrorString(openResponse));
        for (Object r : new Object[] {request, cancelled, open}) {
            // Deleting each game request returns 0, whether it was sent, cancelled or force
            // cancelled.
            assertEquals(0, fb.nsFBGameRequest_Delete(r));
        }
    }
}
