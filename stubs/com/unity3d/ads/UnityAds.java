// Stand-in for the Unity Ads SDK's entry point (ad services are not rebuilt here; the SDK is not served).
// Plain behaviour: load(p) moves the placement through WAITING to READY, or to NOT_AVAILABLE without
// an active network, or to NO_FILL for an empty placement id; show of a ready placement reports start,
// then finish COMPLETED, and uses the ad up (NOT_AVAILABLE). Every callback is posted to the main
// looper and reaches the listeners registered at delivery time.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class UnityAds {
    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static final Set<IUnityAdsExtendedListener> listeners = new LinkedHashSet<>();
    private static final Map<String, PlacementState> states = new HashMap<>();
    private static Activity activity;

    public static void initialize(Activity activity, String gameId, boolean testMode, boolean enablePerPlacementLoad) {
        UnityAds.activity = activity;
        Log.i("UnityAds", "initialize " + gameId + " test mode " + testMode);
    }

    public static boolean isInitialized() {
        return activity != null;
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsExtendedListener listener) {
        listeners.remove(listener);
    }

    public static PlacementState getPlacementState(String placementId) {
        PlacementState state = states.get(placementId);
        return state == null ? PlacementState.NOT_AVAILABLE : state;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    public static void load(final String placementId) {
        if (activity == null) {
            post(l -> l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "load before initialize"));
            return;
        }
        change(placementId, PlacementState.WAITING);
        NetworkInfo net = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            change(placementId, PlacementState.NOT_AVAILABLE);
        } else if (placementId.isEmpty()) {
            change(placementId, PlacementState.NO_FILL);
        } else {
            change(placementId, PlacementState.READY);
            post(l -> l.onUnityAdsReady(placementId));
        }
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            post(l -> l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready"));
            post(l -> l.onUnityAdsFinish(placementId, FinishState.ERROR));
            return;
        }
        post(l -> l.onUnityAdsStart(placementId));
        post(l -> l.onUnityAdsFinish(placementId, FinishState.COMPLETED));
        change(placementId, PlacementState.NOT_AVAILABLE);
    }

    private static void change(final String placementId, final PlacementState state) {
        final PlacementState old = getPlacementState(placementId);
        states.put(placementId, state);
        post(l -> l.onUnityAdsPlacementStateChanged(placementId, old, state));
    }

    private static void post(final Consumer<IUnityAdsExtendedListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsExtendedListener l : new ArrayList<>(listeners)) {
                if (listeners.contains(l)) call.accept(l);
            }
        });
    }
}
