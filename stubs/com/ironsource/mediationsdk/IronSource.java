// Stand-in for the ironSource mediation SDK's entry point (ad services are not rebuilt here; the SDK is not served).
// Plain behaviour: without an active network loads fail with 520 (no internet); otherwise rewarded
// video becomes available after init, interstitials and banners load, and shows play opened,
// (reward), closed. Every callback is posted to the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final String TAG = "IronSource";
    private static final int NO_INTERNET = 520;
    private static final int NO_FILL = 509;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static RewardedVideoListener rewardedListener;
    private static InterstitialListener interstitialListener;
    private static Activity activity;
    private static boolean rewardedAvailable;
    private static boolean interstitialReady;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void init(Activity activity, String appKey) {
        IronSource.activity = activity;
        Log.i(TAG, "init " + appKey);
        final boolean available = online(activity);
        // Availability is set once, from the network state at init, and a show never clears it,
        // whereas the SDK reports a new availability as videos load and are used up.
        handler.post(() -> {
            rewardedAvailable = available;
            if (rewardedListener != null) rewardedListener.onRewardedVideoAvailabilityChanged(available);
        });
    }

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    /**
     * Only the activity is kept and the call is logged, whereas the SDK starts the listed units in
     * demand-only mode; no availability is posted, so rewarded video stays unavailable unless init
     * also runs.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.activity = activity;
        Log.i(TAG, "initISDemandOnly " + appKey + " " + java.util.Arrays.toString(adUnits));
    }

    /**
     * Consent and the three setters below are only logged in this stub, whereas the SDK keeps
     * these values for its ad requests.
     */
    public static void setConsent(boolean consent) {
        Log.i(TAG, "consent " + consent);
    }

    public static void setAge(int age) {
        Log.i(TAG, "age " + age);
    }

    public static void setGender(String gender) {
        Log.i(TAG, "gender " + gender);
    }

    public static void setDynamicUserId(String userId) {
        Log.i(TAG, "dynamic user id " + userId);
    }

    /**
     * Lifecycle calls only log here, whereas the SDK passes the activity's resume and pause on to
     * its mediated networks.
     */
    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo() {
        showRewardedVideo("DefaultRewardedVideo");
    }

    public static void showRewardedVideo(final String placement) {
        final RewardedVideoListener l = rewardedListener;
        if (l == null) return;
        if (!rewardedAvailable) {
            handler.post(() -> l.onRewardedVideoAdShowFailed(new IronSourceError(NO_FILL, "No ads to show")));
            return;
        }
        handler.post(() -> {
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoAdStarted();
            l.onRewardedVideoAdEnded();
            l.onRewardedVideoAdRewarded(new Placement(placement, 1));
            l.onRewardedVideoAdClosed();
        });
    }

    public static void loadInterstitial() {
        final InterstitialListener l = interstitialListener;
        final boolean online = activity != null && online(activity);
        interstitialReady = false;
        handler.post(() -> {
            interstitialReady = online;
            if (l == null) return;
            if (online) l.onInterstitialAdReady();
            else l.onInterstitialAdLoadFailed(new IronSourceError(NO_INTERNET, "No internet connection"));
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial("DefaultInterstitial");
    }

    public static void showInterstitial(String placement) {
        final InterstitialListener l = interstitialListener;
        if (l == null) return;
        if (!interstitialReady) {
            handler.post(() -> l.onInterstitialAdShowFailed(new IronSourceError(NO_FILL, "No ads to show")));
            return;
        }
        interstitialReady = false;
        handler.post(() -> {
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
            l.onInterstitialAdClosed();
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, String placement) {
        final boolean online = online(banner.getContext());
        handler.post(() -> {
            if (banner.listener == null) return;
            banner.loaded = online;
            if (online) banner.listener.onBannerAdLoaded();
            else banner.listener.onBannerAdLoadFailed(new IronSourceError(NO_INTERNET, "No internet connection"));
        });
    }

    private static boolean online(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
