package com.yandex.mobile.ads.mediation.base;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.yandex.mobile.ads.AdRequestError;

/**
 * One instance per process. Only the config from the first getInstance call is kept, and later
 * arguments are ignored.
 */
@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public final class UnityAdsManager {

    private static final Object instanceLock = new Object();
    private static volatile UnityAdsManager instance;

    public static UnityAdsManager getInstance(UnityErrorMapper config) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new UnityAdsManager(config);
                }
            }
        }
        return instance;
    }

    // When the SDK is already initialized, the callback hears ready or an error at once. Otherwise
    // the callback waits on the listener, and only the first caller starts initialization.
    public final void loadAd(Activity activity,
                             String gameId,
                             String placementId,
                             GdprConsentProvider gdprConsentProvider,
                             UnityAdsCallback callback) {
        if (UnityAds.isSupported()) {
            Boolean gdprConsent = gdprConsentProvider.getConsent();

            // Consent is written only when known, and it is committed before initialize is called.
            if (gdprConsent != null) {
                MetaData metaData = new MetaData(activity);
                metaData.set("gdpr.consent", gdprConsent);
                metaData.commit();
            }

            if (UnityAds.isInitialized()) {
                if (UnityAds.isReady(placementId)) {
                    callback.onAdReady();
                } else {
                    callback.onAdLoadError(UnityErrorMapper.mapPlacementError(placementId));
                }
            } else {
                //register the callback for this placement until initialization finishes
                listener.registerCallback(placementId, callback);
                //do not call Unity initialize method concurrently
                synchronized (instanceLock) {
                    //check if we or the other adapter instance have called the method
                    if (initializing) {
                        // Another request already started initialization. This one relies on the
                        // callback registered above.
                        return;
                    }
                    //do not call the method again if there will be another request
                    initializing = true;

                    // The listener is added before initialize so that no init event is missed.
                    UnityAds.addListener(listener);

                    MediationMetaData meta = new MediationMetaData(activity);
                    meta.setName("Yandex");
                    meta.setVersion("1.4.0");
                    meta.commit();

                    UnityAds.initialize(activity, gameId);
                    //check for timeout after 60 seconds
                    handler.postDelayed(new UnityAdsInitTimeoutTask(), 60000);
                }
            }
        } else {
            callback.onAdLoadError(new AdRequestError(2, "Unity ads is not supported on this device"));
        }
    }

    public final void setPlacementListener(String placementId,
                                            UnityAdsCallback callback) {

        // A null placement or callback is ignored silently.
        if (placementId == null || callback == null) {
            return;
        }

        listener.setCallback(placementId, callback);
    }

    private UnityAdsManager(UnityErrorMapper config) {
        this.config = config;
        // Handler() binds to the calling thread's Looper, so the first getInstance call must run
        // on a thread that has one.
        this.handler = new Handler();
        this.stateTracker = new UnityAdsStateTracker();
        this.placementTracker = new UnityAdsPlacementTracker();
        this.listener = new UnityAdsListener(config);
    }

    private boolean initializing;
    private final UnityErrorMapper config;
    private final Handler handler;
    private final UnityAdsStateTracker stateTracker;
    private final UnityAdsPlacementTracker placementTracker;
    private final UnityAdsListener listener;

    // Runs 60 s after initialize, under the same lock as loadAd. Unless the SDK has initialized by
    // then, it clears the flag so that a later loadAd can start initialization again, detaches the
    // listener and tells it that init failed.
    final class UnityAdsInitTimeoutTask implements Runnable {
        @Override
        public void run() {
            synchronized (instanceLock) {
                if (UnityAds.isInitialized()) return;
                initializing = false;
                UnityAds.removeListener(listener);
                listener.notifyInitFailed();
            }
        }
    }
}
