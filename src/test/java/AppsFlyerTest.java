/*
 * Drives the AppsFlyer bridge class under Robolectric and checks two outputs: the callbacks it
 * sends to the engine, captured by EngineShadow into calls, and the SDK's actions, read from log
 * lines under the AppsFlyerLib tag. The first test follows the conversion result from application
 * start to when the bridge attaches, then a deep link and a network failure; the second covers
 * events, purchase validation and settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.garbevel.GarbevelMainActivity;
import com.garbevel.loader.event.CreateTerminateEvent;
import com.garbevel.nsengine.Loader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Attribution buffered from app start, events, purchase validation, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsFlyerTest.EngineShadow.class)
public class AppsFlyerTest {

    static final List<String> calls = new ArrayList<>();

    /**
     * Binds by name to the default-package AppsFlyer class and replaces its three engine
     * callbacks, so each one becomes a readable string instead of a call into the engine.
     */
    @Implements(className = "AppsFlyer")
    public static class EngineShadow {
        @Implementation
        protected void CallbackValidator() { calls.add("validator"); }
        @Implementation
        protected void CallbackParams(int id, Object[] keys, Object[] values) {
            Map<Object, Object> map = new HashMap<>();
            for (int i = 0; i < keys.length; i++) map.put(keys[i], values[i]);
            calls.add("params " + id + " " + map);
            assertEquals(keys.length, values.length);
        }
        @Implementation
        protected void CallbackFailure(int id, String message) { calls.add("failure " + id + " " + message); }
    }

    @Before
    public void clear() {
        calls.clear();
    }

    private static void idle() {
        // Runs everything posted to the main looper, so callbacks the bridge posts have arrived
        // before calls is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sdkLog() {
        return ShadowLog.getLogsForTag("AppsFlyerLib").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void conversionFromAppStartReachesEngineWhenListenerAttaches() {
        // Application CREATE has already started the SDK; its conversion result is held while no
        // bridge is attached, so calls stays empty.
        idle();
        assertTrue(sdkLog().contains("init YOUR_APPSFLYER_DEV_KEY"));
        assertEquals(List.of(), calls);

        AppsFlyer bridge = new AppsFlyer();
        // Setting a key attaches the bridge, which delivers the held conversion at once, without
        // idling, as callback id 1; this key is not the one logged at init.
        bridge.AF_setAppsFlyerKey("ignored");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("params 1 {"));
        assertTrue(calls.get(0), calls.get(0).contains("af_status=Organic") && calls.get(0).contains("media_source=null"));

        calls.clear();
        // An activity opened with a VIEW link makes the deep-link result arrive as callback id 2,
        // carrying the link's query parameter.
        Robolectric.buildActivity(GarbevelMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?campaign=summer"))).setup();
        idle();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("params 2 ") && calls.get(0).contains("campaign=summer"));

        calls.clear();
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, a fresh CREATE reports a failure on id 1 instead of conversion
        // data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Loader.get().notifyListeners(new CreateTerminateEvent(CreateTerminateEvent.EventType.CREATE));
        idle();
        assertEquals(List.of("failure 1 no network connection"), calls);
    }

    @Test
    public void eventsPurchasesAndSettingsReachTheSdk() {
        Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        AppsFlyer bridge = new AppsFlyer();
        // Parameters pushed after AF_newEventMap go out with the next AF_trackEvent, logged as
        // {level=3}; AF_trackEventEx sends its own map instead.
        bridge.AF_newEventMap();
        bridge.AF_pushEventParam("level", "3");
        bridge.AF_trackEvent("level_up");
        Map<String, Object> own = new HashMap<>();
        own.put("gems", 5);
        bridge.AF_trackEventEx("buy", own);

        // Registering reports back at once, before any purchase is validated.
        bridge.AF_registerValidatorListener();
        assertEquals(List.of("validator"), calls);
        bridge.AF_validateAndTrackInAppPurchase("key", "sig", "{\"orderId\":1}", "1.99", "USD", new HashMap<>());
        // After idling, the two validations add one more validator entry and a failure with id 0
        // for the empty data and signature.
        bridge.AF_validateAndTrackInAppPurchase("key", "", "", "1.99", "USD", new HashMap<>());
        idle();
        assertEquals(List.of("validator", "validator", "failure 0 purchase data or signature missing"), calls);

        bridge.AF_setCurrencyCode("EUR");
        bridge.AF_setCustomerUserId("user-7");
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("channel", "test");
        bridge.AF_setAdditionalData(extra);
        String uid = bridge.AF_getAppsFlyerUID();
        assertNotNull(uid);
        assertEquals(uid, bridge.AF_getAppsFlyerUID());
        bridge.AF_setDeviceTrackingDisabled(true);
        // While tracking is disabled this event must not reach the SDK log, which the last
        // assertion checks.
        bridge.AF_trackEvent("hidden");
        bridge.AF_setDeviceTrackingDisabled(false);

        List<String> log = sdkLog();
        for (String expected : Arrays.asList("event level_up {level=3}", "event buy {gems=5}", "currency EUR",
                "customer user id user-7", "additional data {channel=test}", "device tracking disabled true")) {
            assertTrue(expected + " in " + log, log.contains(expected));
        }
        assertTrue(log.stream().noneMatch(l -> l.startsWith("event hidden")));
    }
}
