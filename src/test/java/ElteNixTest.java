/*
 * Calls the nsElteNix plugin as the engine does and checks what arrives at a local ElteNixServer:
 * the balancer request, the batches the worker receives, a batch retried after a failure and a
 * restart, and default settings when the balancer refuses. Before each test the server starts, the
 * balancer URL property points at it, the main activity is built and newProcess resets the
 * statics. await and flush move the main looper on and wait for the SDK's request threads, so
 * assertions see finished sends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.server.ElteNixServer;
import com.garbevel.GarbevelMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The engine's ElteNix calls, through the SDK, to the local stand-in of the ElteNix server. */
@RunWith(RobolectricTestRunner.class)
public class ElteNixTest {
    static final String ID = "YOUR_ELTENIX_APP_ID";
    ElteNixServer server;

    @Before
    public void start() throws Exception {
        server = new ElteNixServer(ID, "YOUR_ELTENIX_SECRET_KEY");
        server.countForRequest = 100;
        // Points the balancer at the local server's /web path; stop clears the property again.
        System.setProperty("eltenix.balancer.url", server.url() + "/web");
        Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        newProcess();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("eltenix.balancer.url");
    }

    /** The statics as a new process has them: plugin not initialised, no SDK client. */
    static void newProcess() throws Exception {
        // Only static state is reset, and files the SDK saved stay, which the restart test relies
        // on to find its failed batch.
        Field f = nsElteNix.class.getDeclaredField("isNotInit");
        f.setAccessible(true);
        f.set(null, true);
        f = SDKClient.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until done holds and no request is in flight. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of idling plus a 10 ms sleep, roughly ten seconds, before the test
        // fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Requests run on threads named "ElteNix request", and done alone is not enough while
            // one of them may still post its result.
            if (done.getAsBoolean() && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("ElteNix request"))) {
                // One more idle handles work the finished request posted to the main thread.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static nsElteNix init(nsElteNix plugin) throws Exception {
        // Init must report acceptance; the SDK then finishes starting in the background, so await
        // polls isInitialized.
        assertTrue(plugin.nsElteNix_Init());
        await(() -> SDKClient.getInstance().isInitialized());
        return plugin;
    }

    /** Lets the flush timer fire; returns the worker's batch number n (from 1). */
    JSONObject flush(int n) throws Exception {
        // Moves the main looper's clock on by the server's timeForRequest seconds so the flush
        // timer fires; batch n is list element n-1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(server.timeForRequest));
        await(() -> server.batches.size() >= n);
        return new JSONObject(server.batches.get(n - 1));
    }

    static JSONArray events(JSONObject batch, int level, String code) throws Exception {
        // A batch is keyed by level as a string, for example "2", and each level's events object
        // holds one array per code such as ce, rp, ip, tr or pe.
        return batch.getJSONObject("" + level).getJSONObject("events").getJSONArray(code);
    }

    /** The sorted names of a batch's custom events at a level. */
    static List<String> names(JSONObject batch, int level) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray ce = events(batch, level, "ce");
        for (int i = 0; i < ce.length(); i++) names.add(ce.getJSONObject(i).getString("name"));
        Collections.sort(names);
        return names;
    }

    static JSONObject entry(JSONArray named, String name) throws Exception {
        for (int i = 0; i < named.length(); i++) {
            // Entries are grouped by name, and only the first entry of the matching group is
            // returned.
            if (named.getJSONObject(i).getString("name").equals(name)) return named.getJSONObject(i).getJSONArray("entries").getJSONObject(0);
        }
        throw new AssertionError(name);
    }

    @Test
    public void engineCallsReachTheWorker() throws Exception {
        nsElteNix plugin = new nsElteNix();
        // Calls made before init are dropped: after the flush the batch has neither beforeInit nor
        // a level 9 key.
        plugin.nsElteNix_CustomEvent("beforeInit");
        plugin.nsElteNix_LevelUp(9);
        init(plugin);
        // The balancer request carries the app id under "id".
        assertEquals(ID, server.balancerRequests.get(0).get("id"));

        plugin.nsElteNix_LevelUpWithResources(2, new HashMap<>(Map.of("gold", 100)));
        // These accruals and purchases show up under level key 3, written when LevelUp(3) runs:
        // type 0 as earned gold 5, type 1 as bought gems 3, and spent gold 30 and gems 2 from the
        // two purchases.
        plugin.nsElteNix_CurrencyAccrual("gold", 5, 0);
        plugin.nsElteNix_CurrencyAccrual("gems", 3, 1);
        plugin.nsElteNix_CurrencyAccrual("gems", 3, 2);
        plugin.nsElteNix_InAppPurchase("sword", "gold", 1, 30, "weapon");
        plugin.nsElteNix_InAppPurchaseWithResources("shield", "armor", 1, new HashMap<>(Map.of("gems", 2)));
        // The repeat with the same orderId is recorded once, so rp has a single entry.
        plugin.nsElteNix_RealPayment("USD", 1.99f, "pack", "order-1");
        plugin.nsElteNix_RealPayment("USD", 1.99f, "pack", "order-1");
        plugin.nsElteNix_CustomEvent("opened");
        CustomEventParams params = new CustomEventParams();
        params.putInteger("score", 7);
        params.putString("mode", "hard");
        plugin.nsElteNix_CustomEventWithParams("won", params);
        // A repeated tutorial step is also recorded once.
        plugin.nsElteNix_TutorialCompleted(1);
        plugin.nsElteNix_TutorialCompleted(1);
        ProgressionEventParams quest = new ProgressionEventParams();
        quest.putString("difficulty", "easy");
        // While quest runs, custom events carry inProgress ["quest"], but "opened", sent before
        // the start, has none; the end call yields one pe entry with the start params and a
        // duration of at least 0.
        plugin.nsElteNix_StartProgressionEvent("quest", quest);
        plugin.nsElteNix_CustomEvent("during");
        plugin.nsElteNix_EndProgressionEvent("quest", new ProgressionEventParams());
        plugin.nsElteNix_LevelUp(3);
        plugin.nsElteNix_LevelUp(3);

        JSONObject batch = flush(1);
        System.out.println("worker received: " + batch);
        assertFalse(batch.toString().contains("beforeInit") || batch.has("9"));
        JSONObject start = batch.getJSONObject("1").getJSONObject("events");
        assertTrue(start.has("di") && start.has("ui") && start.has("ss"));
        assertEquals(100, batch.getJSONObject("2").getJSONObject("balance").getInt("gold"));
        assertEquals(List.of("during", "opened", "won"), names(batch, 2));
        JSONObject won = entry(events(batch, 2, "ce"), "won").getJSONObject("params");
        assertEquals(7, won.getInt("score"));
        assertEquals("hard", won.getString("mode"));
        assertEquals("[\"quest\"]", entry(events(batch, 2, "ce"), "during").getJSONArray("inProgress").toString());
        assertFalse(entry(events(batch, 2, "ce"), "opened").has("inProgress"));
        assertEquals(1, events(batch, 2, "rp").length());
        assertEquals("order-1", entry(events(batch, 2, "rp"), "pack").getString("orderId"));
        JSONArray ip = events(batch, 2, "ip");
        assertEquals(2, ip.length());
        assertEquals("sword", ip.getJSONObject(0).getString("purchaseId"));
        assertEquals(30, ip.getJSONObject(0).getInt("purchasePrice"));
        assertEquals("gems", ip.getJSONObject(1).getString("purchasePriceCurrency"));
        assertEquals(1, events(batch, 2, "tr").length());
        assertEquals(1, events(batch, 2, "tr").getJSONObject(0).getInt("step"));
        JSONObject pe = events(batch, 2, "pe").getJSONObject(0);
        assertEquals("quest", pe.getString("name"));
        assertEquals("easy", pe.getString("difficulty"));
        assertTrue(pe.getLong("duration") >= 0);
        JSONObject level3 = batch.getJSONObject("3");
        assertTrue(level3.getLong("timestamp") > 0);
        assertEquals("{\"gold\":5}", level3.getJSONObject("earned").toString());
        assertEquals("{\"gems\":3}", level3.getJSONObject("bought").toString());
        assertEquals(30, level3.getJSONObject("spent").getInt("gold"));
        assertEquals(2, level3.getJSONObject("spent").getInt("gems"));

        // Events after this go under level key 5, as the second batch shows.
        plugin.nsElteNix_SetCurrentLevel(5);
        plugin.nsElteNix_CustomEvent("atFive");
        assertEquals(List.of("atFive"), names(flush(2), 5));
    }

    @Test
    public void failedBatchIsKeptAcrossRestartAndExcludedMetricsDropped() throws Exception {
        // The server's exclude list names the custom event hidden, which the SDK then drops;
        // failNext makes the first batch send fail.
        server.exclude = "{\"ce\":[\"hidden\"]}";
        server.failNext = 1;
        nsElteNix plugin = init(new nsElteNix());
        plugin.nsElteNix_CustomEvent("hidden");
        plugin.nsElteNix_CustomEvent("shown");
        // Step 4 is sent again after the restart, yet the next batch has no tr, so the step is
        // remembered across processes.
        plugin.nsElteNix_TutorialCompleted(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(server.timeForRequest));
        await(() -> server.failed == 1);
        assertEquals(0, server.batches.size());

        // After the reset, the failed batch is read back from the SDK's files and sent first as
        // batch 1, and new events follow in batch 2.
        newProcess();
        plugin = init(new nsElteNix());
        plugin.nsElteNix_TutorialCompleted(4);
        plugin.nsElteNix_CustomEvent("afterRestart");
        JSONObject kept = flush(1);
        assertEquals(List.of("shown"), names(kept, 1));
        assertEquals(4, events(kept, 1, "tr").getJSONObject(0).getInt("step"));
        JSONObject next = flush(2);
        assertEquals(List.of("afterRestart"), names(next, 1));
        assertFalse(next.getJSONObject("1").getJSONObject("events").has("tr"));
    }

    @Test
    public void refusedBalancerLeavesDefaultSettingsAndKeepsMetrics() throws Exception {
        server.stop();
        // A different secret makes the balancer refuse, so the settings stay at their defaults: no
        // worker, 120 seconds, count 10.
        server = new ElteNixServer(ID, "another secret");
        System.setProperty("eltenix.balancer.url", server.url() + "/web");
        nsElteNix plugin = init(new nsElteNix());
        NetworkStorage settings = SDKClient.getInstance().getNetworkStorage();
        assertEquals("", field(settings, "worker"));
        assertEquals(120L, field(settings, "timeForRequest"));
        assertEquals(10, settings.getCountForRequest());
        plugin.nsElteNix_CustomEvent("refused");
        // 120 seconds is the default interval; with no worker the event is kept rather than sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));

        server.stop();
        // start brings back a correctly keyed server and resets the statics, and the kept event
        // arrives in its first batch.
        start();
        init(new nsElteNix());
        assertEquals(List.of("refused"), names(flush(1), 1));
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void optOutQueuesNothingAndLogLevelIsKeptOnBadIndex() throws Exception {
        nsElteNix plugin = init(new nsElteNix());
        // Events sent while tracking is disabled are not queued, so only tracked reaches the
        // batch.
        SDKClient.getInstance().getUsersStorages().setTrackingEnabled(false);
        plugin.nsElteNix_CustomEvent("optedOut");
        SDKClient.getInstance().getUsersStorages().setTrackingEnabled(true);
        plugin.nsElteNix_CustomEvent("tracked");
        assertEquals(List.of("tracked"), names(flush(1), 1));

        // 4 is Debug's ordinal, and 5 is past the last level and leaves Debug set, so the next
        // event logs its quoted name under ElteNix.
        plugin.nsElteNix_SetLogLevel(4);
        plugin.nsElteNix_SetLogLevel(5);
        ShadowLog.clear();
        plugin.nsElteNix_CustomEvent("logged");
        assertTrue(ShadowLog.getLogsForTag("ElteNix").get(0).msg.contains("'logged'"));
        // 0 is No, and -1 is ignored the same way, so the level stays No and nothing is logged.
        plugin.nsElteNix_SetLogLevel(0);
        plugin.nsElteNix_SetLogLevel(-1);
        ShadowLog.clear();
        plugin.nsElteNix_CustomEvent("quiet");
        assertTrue(ShadowLog.getLogsForTag("ElteNix").isEmpty());
    }
}
