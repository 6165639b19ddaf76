// Stand-in for the AppsFlyer SDK's entry point (an attribution service; the SDK is not served here).
// Plain local behaviour: conversion data for this install from the package manager, or a failure
// without network; deep-link attribution from an activity's data URI; an install id kept in
// preferences; events, settings and purchases written to the log (tag "AppsFlyerLib").
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One shared instance keeps the listeners and settings in memory; unlike the SDK, nothing is sent
 * to the attribution service, so every answer comes from local checks.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private String devKey;
    private boolean trackingDisabled;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        this.devKey = key;
        this.conversionListener = listener;
        Log.i(TAG, "init " + key);
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + devKey);
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        final Map<String, Object> data = new HashMap<>();
        long installTime = 0;
        try {
            installTime = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            Log.w(TAG, "no package info", e);
        }
        SharedPreferences prefs = prefs(application);
        // Unlike the SDK, whose conversion data comes from its service, every install is reported
        // as Organic with a null media source.
        data.put("af_status", "Organic");
        data.put("media_source", null);
        data.put("install_time", String.valueOf(installTime));
        data.put("is_first_launch", !prefs.getBoolean("launched", false));
        prefs.edit().putBoolean("launched", true).apply();
        final boolean online = network != null && network.isConnected();
        mainHandler.post(() -> {
            if (conversionListener == null) return;
            if (online) conversionListener.onConversionDataSuccess(data);
            else conversionListener.onConversionDataFail("no network connection");
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                Uri uri = activity.getIntent() != null ? activity.getIntent().getData() : null;
                if (uri == null || conversionListener == null) return;
                Map<String, String> attribution = new HashMap<>();
                attribution.put("link", uri.toString());
                for (String name : uri.getQueryParameterNames()) attribution.put(name, uri.getQueryParameter(name));
                mainHandler.post(() -> { if (conversionListener != null) conversionListener.onAppOpenAttribution(attribution); });
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }

    public void setCurrencyCode(String code) {
        Log.i(TAG, "currency " + code);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "customer user id " + id);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setAdditionalData(HashMap<String, Object> data) {
        Log.i(TAG, "additional data " + data);
    }

    public void setDeviceTrackingDisabled(boolean disabled) {
        trackingDisabled = disabled;
        Log.i(TAG, "device tracking disabled " + disabled);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (trackingDisabled) return;
        Log.i(TAG, "event " + eventName + " " + new HashMap<>(eventValues));
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /**
     * The public key is ignored and the signature is never verified: non-empty purchase data and
     * signature count as valid, whereas the SDK has the purchase checked by its service.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, HashMap<String, String> additionalParameters) {
        final boolean valid = purchaseData != null && !purchaseData.isEmpty() && signature != null && !signature.isEmpty();
        if (valid) Log.i(TAG, "purchase " + price + " " + currency + " " + additionalParameters);
        mainHandler.post(() -> {
            if (validatorListener == null) return;
            if (valid) validatorListener.onValidateInApp();
            else validatorListener.onValidateInAppFailure("purchase data or signature missing");
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    }
}
