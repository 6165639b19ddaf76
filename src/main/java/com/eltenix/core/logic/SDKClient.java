/*
 * Client behind the public API: a lazily created singleton with the ClientState, a deferral runner
 * and a main-thread handler. init validates, builds and loads the state, registers activity
 * callbacks and then asks MetricsSender for settings. The callback stores those settings, starts
 * the session, replays deferred calls and schedules the repeating flush timer. Tracking methods
 * wrap their work in runOrDefer, update the user tracker, and then flush or save.
 */
package com.eltenix.core.logic;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.ingamepurchase.InGamePurchaseMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionEvent;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.data.metrics.aggregated.realpayment.RealPaymentMetric;
import com.eltenix.core.data.metrics.simple.TutorialMetric;
import com.eltenix.core.logic.client.ActivitySessionTracker;
import com.eltenix.core.logic.client.ClientState;
import com.eltenix.core.logic.client.DeferredRunner;
import com.eltenix.core.logic.client.InitValidator;
import com.eltenix.core.logic.people.PlayerPreferences;
import com.eltenix.core.network.StorageCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's client. init loads the saved state, asks the balancer for the worker and then starts
 * the session; calls made before that are deferred and run in order once it is done. Metrics are
 * flushed to the worker when countForRequest of them are pending and every timeForRequest.
 */
public final class SDKClient {
    private static SDKClient instance;
    private final DeferredRunner runner = new DeferredRunner();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until init passes validation. Most getters return null while it is null, but
     * getApplicationKey, getSecretKey and getActivePlayer need init first.
     */
    private ClientState state;

    private final Runnable flushTimer = new Runnable() {
        @Override
        public void run() {
            // While initialized, the timer sends, saves and re-posts itself at least one second
            // apart, so a timeForRequest of 200 ms still waits 1000 ms. Once not initialized, it
            // stops re-posting.
            if (isInitialized()) {
                state.sendSettings();
                saveStorages();
                handler.postDelayed(this, Math.max(1000, state.getSettings().getTimeForRequest()));
            }
        }
    };

    private SDKClient() {
    }

    public static SDKClient getInstance() {
        if (instance == null) instance = new SDKClient();
        return instance;
    }

    public void init(Context context, String appId, String secretKey) {
        // The validator also receives the current state; when it rejects the call, init returns
        // without changing anything.
        if (!new InitValidator().isConfigValid(context, appId, secretKey, state)) return;
        // Keeping the application context stops the state from holding an Activity; the cast below
        // requires this context to be an Application.
        Context app = context.getApplicationContext();
        state = new ClientState.ClientStateBuilder(app).withAppKey(appId).withSecretKey(secretKey).build();
        state.load();
        ((Application) app).registerActivityLifecycleCallbacks(new ActivitySessionTracker());
        // Deferred calls run only after this callback has set the settings and started the
        // session.
        MetricsSender.requestWorkerUrl(app, new StorageCallback() {
            @Override
            public void onStorageReady(NetworkStorage settings) {
                state.setSettings(settings);
                state.initSession();
                // Replays the calls queued before init in their original order, ahead of the
                // buffered flush, so their metrics count toward it.
                runner.runDeferred();
                sendBufferedEvents();
                // Removing the timer first keeps a repeated init from running two flush timers at
                // once.
                handler.removeCallbacks(flushTimer);
                handler.postDelayed(flushTimer, Math.max(1000, settings.getTimeForRequest()));
            }
        });
    }

    public boolean isInitialized() {
        // Checks the state for null, then the initialized flags of the state and of the tracker;
        // flush paths return early while this is false.
        return state != null && state.isInitialized() && state.getUsersStorages().isInitialized();
    }

    public Context getContext() {
        return state == null ? null : state.getContext();
    }

    public NetworkStorage getNetworkStorage() {
        return state == null ? null : state.getSettings();
    }

    public UserTracker getUsersStorages() {
        return state == null ? null : state.getUsersStorages();
    }

    /** The app id, sent with each request. */
    public String getApplicationKey() {
        return state.getAppKey();
    }

    /** The secret key, which signs requests and is never sent. */
    public String getSecretKey() {
        return state.getSecretKey();
    }

    public String getUserUdid() {
        return state == null ? null : getUsersStorages().getUserData().getUserId();
    }

    public PlayerPreferences getActivePlayer() {
        return getUsersStorages().getUserData().getPlayerPreferences();
    }

    public void saveStorages() {
        if (state != null) state.save();
    }

    /** Flushes once countForRequest metrics are pending, and saves. */
    public void sendBufferedEvents() {
        if (!isInitialized()) return;
        // With countForRequest 10, the tenth pending metric triggers a send; below the threshold
        // only a save happens.
        if (getUsersStorages().getPendingMetricsCount() >= state.getSettings().getCountForRequest()) {
            state.sendSettings();
        }
        saveStorages();
    }

    public void startSession() {
        runner.runOrDefer(() -> getUsersStorages().trackSessionStart());
    }

    public void endSession() {
        runner.runOrDefer(() -> {
            getUsersStorages().trackUserEngagement();
            state.sendSettings();
            saveStorages();
        });
    }

    private void track(final Metric metric) {
        // Adds the metric to the tracker, then applies the threshold check; every caller reaches
        // this from inside a runOrDefer task.
        getUsersStorages().addMetric(metric);
        sendBufferedEvents();
    }

    public void tutorialCompleted(final int step) {
        runner.runOrDefer(() -> {
            UserProfile profile = getUsersStorages().getUserData();
            // A step already stored in the profile is ignored, so each step is reported at most
            // once.
            if (!profile.hasTutorialStep(step)) {
                profile.addTutorialStep(step);
                track(new TutorialMetric(step));
            }
        });
    }

    /** Each level is reported once; its balance is the resources given. */
    public void levelUp(final int level, final HashMap<String, Integer> resources) {
        runner.runOrDefer(() -> {
            UserTracker tracker = getUsersStorages();
            if (tracker.isLevelTracked(level)) return;
            // The level is marked before it is applied, so passing the same level again is stopped
            // by the check above; resources may be null here.
            tracker.markLevelTracked(level);
            tracker.applyUserLevel(level, resources, true);
            sendBufferedEvents();
        });
    }

    public void setCurrentLevel(final int level) {
        runner.runOrDefer(() -> {
            // Only sets the level and saves; no metric is added, but later accruals and purchases
            // are booked against this level.
            getUsersStorages().setUserLevel(level);
            saveStorages();
        });
    }

    /** Earned currency counts as earned on the current level, purchased as bought. */
    public void currencyAccrual(final String currency, final int amount, final AccrualType type) {
        runner.runOrDefer(() -> {
            UserTracker tracker = getUsersStorages();
            // Any type other than Earned, including null, is booked as bought.
            if (type == AccrualType.Earned) {
                tracker.addEarned(tracker.getUserLevel(), amount, currency);
            } else {
                tracker.addBought(tracker.getUserLevel(), amount, currency);
            }
            saveStorages();
        });
    }

    /** An order id already reported is dropped. */
    public void realPayment(final String currency, final float amount, final String paymentType, final String orderId) {
        runner.runOrDefer(() -> {
            if (!getUsersStorages().getUserData().addTransactionId(orderId)) {
                track(new RealPaymentMetric(paymentType, orderId, amount, currency));
            }
        });
    }

    /** One purchase per price currency; each price is also spent on the current level. */
    public void inAppPurchase(final String purchaseId, final String purchaseType, final int amount, final Map<String, Integer> prices) {
        runner.runOrDefer(() -> {
            UserTracker tracker = getUsersStorages();
            // Each price entry adds one metric and one spent amount. For example, {gold:5, gems:1}
            // gives two purchase metrics and spends 5 gold and 1 gems on the current level; an
            // empty map records nothing but still runs the flush check.
            for (Map.Entry<String, Integer> price : prices.entrySet()) {
                tracker.addMetric(new InGamePurchaseMetric(purchaseId, purchaseType, amount, price.getValue(), price.getKey()));
                tracker.addSpent(tracker.getUserLevel(), price.getValue(), price.getKey());
            }
            sendBufferedEvents();
        });
    }

    public void customEvent(final String name, final CustomEventParams params) {
        runner.runOrDefer(() -> track(new CustomEvent(name, params)));
    }

    /** An event already in progress under that name is not started again. */
    public void startProgressionEvent(final String name, final ProgressionEventParams params) {
        runner.runOrDefer(() -> {
            UserProfile profile = getUsersStorages().getUserData();
            // An event counts as in progress from this point until endProgressionEvent finishes it
            // under the same name.
            if (!profile.getProgressionKeys().contains(name)) {
                profile.addProgressionEntry(new ProgressionEvent(name, params));
                saveStorages();
            }
        });
    }

    /** Ends the started event of that name and records it; one never started is dropped. */
    public void endProgressionEvent(final String name, final ProgressionEventParams params) {
        runner.runOrDefer(() -> {
            UserProfile profile = getUsersStorages().getUserData();
            ProgressionEvent started = profile.getProgression();
            // finish removes the named event from started; the profile's progression is then
            // cleared and refilled from started, so that removal is kept.
            ProgressionEvent finished = started.finish(name, params);
            if (finished != null) {
                profile.clearProgression();
                profile.addProgressionEntry(started);
                // Only the finished event, carrying its end time and duration, is tracked as a
                // metric.
                track(finished);
            }
        });
    }
}
