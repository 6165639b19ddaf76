/*
 * Coordinates Unity Ads start-up and reports, per placement, whether an ad is ready. A lazily
 * created singleton owns one UnityAdsLoadNotifier, which it registers with the SDK as a listener.
 * initialize writes consent metadata, then answers at once if the SDK is already initialized.
 * Otherwise it queues the listener and starts SDK initialization once, with a one-minute timeout
 * that fails every queued listener and allows a new attempt.
 */
package com.yandex.mobile.ads.mediation.base;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.yandex.mobile.ads.AdRequestError;

public final class UnityAdsInitializer
{
    @Nullable
    private static volatile UnityAdsInitializer INSTANCE;

    @NonNull
    private static final Object lock = new Object();

    /**
     * The config argument is used only by the first call, which creates the instance. Later calls
     * get the existing instance whatever they pass.
     */
    @NonNull
    public static UnityAdsInitializer getInstance(
            @NonNull final UnityAdsErrorFactory config)
    {
        if (null == INSTANCE)
        {
            synchronized (lock)
            {
                if (null == INSTANCE)
                {
                    INSTANCE = new UnityAdsInitializer(config);
                }
            }
        }

        return INSTANCE;
    }

    private final UnityAdsErrorFactory config;

    /**
     * Built without a Looper argument, so the timeout runs on the looper of the thread that first
     * creates the singleton.
     */
    @NonNull
    private final Handler handler;

    @NonNull
    private final UnityAdsMetaDataHelper metaDataHelper;

    @NonNull
    private final UnityAdsMediationHelper mediationHelper;

    @NonNull
    private final UnityAdsLoadNotifier loadNotifier;

    /**
     * Guarded by the static lock. It is true from the start of SDK initialization until the
     * timeout task resets it.
     */
    private boolean initStarted;

    private UnityAdsInitializer(@NonNull final UnityAdsErrorFactory config)
    {
        this.config = config;
        this.handler = new Handler();
        this.metaDataHelper = new UnityAdsMetaDataHelper();
        this.mediationHelper = new UnityAdsMediationHelper();
        this.loadNotifier = new UnityAdsLoadNotifier(config);
    }

    public void initialize(@NonNull final Activity activity,
                           @NonNull final String gameId,
                           @NonNull final String placementId,
                           @NonNull final UnityAdsConsentProvider consentProvider,
                           @NonNull final UnityAdsLoadListener listener)
    {
        if (UnityAds.isSupported())
        {
            // Consent is written on every call, before the initialized check, so each request
            // republishes the current consent even when the SDK is already running.
            @Nullable Boolean consent = consentProvider.getConsent();
            if (null != consent) {
                MetaData gdprConsentMetaData = new MetaData(activity);
                gdprConsentMetaData.set("gdpr.consent", consent);
                gdprConsentMetaData.commit();
            }

            if (UnityAds.isInitialized())
            {
                // With the SDK already up, readiness is checked once and answered synchronously,
                // and no listener is queued.
                if (UnityAds.isReady(placementId))
                {
                    listener.onSuccess();
                }
                else
                {
                    listener.onFailure(
                            UnityAdsErrorFactory.createNoFillError(placementId));
                }
            }
            else
            {
                // The listener is queued before the init check, so callers that arrive while an
                // init is underway wait on the same SDK callbacks as the caller that started it.
                this.loadNotifier.addLoader(placementId, listener);

                synchronized (lock)
                {
                    if (!initStarted)
                    {
                        // Set before any SDK call, so a concurrent caller that enters the lock
                        // next skips initialization.
                        initStarted = true;

                        // register mediation common listener
                        UnityAds.addListener(this.loadNotifier);

                        MediationMetaData mediationMetaData =
                                new MediationMetaData(activity);

                        mediationMetaData.setName("Yandex");
                        mediationMetaData.setVersion("1.4.0");
                        mediationMetaData.commit();

                        UnityAds.initialize(activity, gameId);

                        // 60 * 1000L is 60000 ms. When the task fires, it fails whatever listeners
                        // are still queued at that moment.
                        this.handler.postDelayed(new InitTimeoutTask(),
                                60 * 1000L);
                    }
                }
            }
        }
        else
        {
            // Unsupported devices fail with code 2 without touching the SDK or the notifier.
            listener.onFailure(new AdRequestError(2,
                    "Unity ads is not supported on this device"));
        }
    }

    /**
     * Unregisters the listener from the placement's queue, so it receives no later result. Null
     * arguments are ignored.
     */
    public void load(@Nullable String placementId,
                @Nullable UnityAdsLoadListener listener)
    {
        if (placementId == null || listener == null)
        {
            return;
        }

        this.loadNotifier.removeLoader(placementId, listener);
    }

    /**
     * Inner class, so it can reach this initializer's notifier and flag.
     */
    final class InitTimeoutTask implements Runnable
    {
        @Override
        public void run()
        {
            synchronized (UnityAdsInitializer.lock)
            {
                // Clearing the flag and detaching the notifier let the next initialize call
                // register it again and start SDK init afresh.
                UnityAdsInitializer.this.initStarted = false;
                UnityAds.removeListener(UnityAdsInitializer.this.loadNotifier);
                // Fails every queued placement with a no-fill error and empties the queue.
                UnityAdsInitializer.this.loadNotifier.failAll();
            }
        }
    }

}
