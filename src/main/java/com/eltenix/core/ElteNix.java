/*
 * Static entry points for the host app or engine, all sharing the one lazily created SDKClient.
 * Most methods forward straight to it and fill in defaults: levelUp without resources passes null,
 * customEvent without params passes null, and the single-currency inAppPurchase wraps its one
 * price in a map. setLogLevel is the one call that skips the client and goes directly to CoreLog.
 */
package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.data.consts.AccrualType;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.people.PlayerPreferences;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.core.utils.log.LogLevel;

import java.util.Collections;
import java.util.HashMap;

/** The SDK's public face: every call goes to the client, which defers it until init is done. */
public final class ElteNix {
    /**
     * Looked up on every call, so each entry point reaches the same instance that getInstance
     * created on first use.
     */
    private static SDKClient client() {
        return SDKClient.getInstance();
    }

    public static void init(Context context, String appId, String secretKey) {
        client().init(context, appId, secretKey);
    }

    public static void tutorialCompleted(int step) {
        client().tutorialCompleted(step);
    }

    public static void levelUp(int level) {
        client().levelUp(level, null);
    }

    public static void levelUp(int level, HashMap<String, Integer> resources) {
        client().levelUp(level, resources);
    }

    public static void currencyAccrual(String currency, int amount, AccrualType type) {
        client().currencyAccrual(currency, amount, type);
    }

    public static void realPayment(String currency, float amount, String paymentType, String orderId) {
        client().realPayment(currency, amount, paymentType, orderId);
    }

    public static void inAppPurchase(String purchaseId, String currency, int amount, int price, String purchaseType) {
        // The client takes purchaseType second and amount third, unlike this signature; the single
        // price becomes a one-entry map keyed by currency, so exactly one purchase is recorded.
        client().inAppPurchase(purchaseId, purchaseType, amount, Collections.singletonMap(currency, price));
    }

    public static void inAppPurchase(String purchaseId, String purchaseType, int amount, HashMap<String, Integer> prices) {
        client().inAppPurchase(purchaseId, purchaseType, amount, prices);
    }

    public static void customEvent(String name) {
        client().customEvent(name, null);
    }

    public static void customEvent(String name, CustomEventParams params) {
        client().customEvent(name, params);
    }

    public static void startProgressionEvent(String name, ProgressionEventParams params) {
        client().startProgressionEvent(name, params);
    }

    public static void endProgressionEvent(String name, ProgressionEventParams params) {
        client().endProgressionEvent(name, params);
    }

    public static void setLogLevel(LogLevel level) {
        CoreLog.setLogLevel(level);
    }

    public static void setCurrentLevel(int level) {
        client().setCurrentLevel(level);
    }

    public static PlayerPreferences getActivePlayer() {
        // Precondition: init must have created the client state, because the client dereferences
        // its user tracker here without a null check.
        return client().getActivePlayer();
    }

    public static void sendBufferedEvents() {
        // Before init this does nothing; after it, a send happens only once the pending count
        // reaches the server's threshold, and a save happens either way.
        client().sendBufferedEvents();
    }
}
