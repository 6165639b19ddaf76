/*
 * Loads a Facebook rewarded video through the shared MediationLoaderFactory. Once SDK
 * initialization succeeds, it creates a RewardedVideoAd for the placement and attaches a
 * RewardedAdListener wrapping requestTracker and the mediation listener. It adds the bid when one
 * is present, then loads. An initialization failure goes straight to the mediation listener.
 * isLoaded and showRewardedAd both inspect the held ad, and onInvalidate destroys it and clears
 * the field so later calls see nothing loaded.
 */
package com.yandex.mobile.ads.mediation.rewarded;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.RewardedVideoAd;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.mediation.base.AdRequestParams;
import com.yandex.mobile.ads.mediation.base.AdapterInfoProvider;
import com.yandex.mobile.ads.mediation.base.MediatedAdapterInfo;
import com.yandex.mobile.ads.mediation.base.MediationLoaderFactory;

import java.util.Map;

public class FacebookRewardedAdapter extends MediatedRewardedAdapter {

    @NonNull
    final RewardedRequestTracker requestTracker;
    @NonNull
    private final AdapterInfoProvider infoProvider;
    @NonNull
    private final MediationLoaderFactory loaderFactory;
    /**
     * Null before initialization succeeds and after onInvalidate.
     */
    @Nullable
    RewardedVideoAd rewardedVideoAd;

    FacebookRewardedAdapter() {
        requestTracker = new RewardedRequestTracker();
        infoProvider = new AdapterInfoProvider();
        // The loader factory is a shared singleton, while each adapter gets its own request
        // tracker.
        loaderFactory = MediationLoaderFactory.getInstance();
    }

    @Override
    boolean isLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    void loadRewardedAd(@NonNull final Context context, @NonNull final MediatedRewardedAdapterListener listener,
                        @NonNull final Map<String, Object> data, @NonNull final Map<String, String> extras) {
        // Request params and placement id are read up front and captured by the callback, so the
        // maps are not consulted again after initialization.
        final AdRequestParams requestParams = infoProvider.createRequestParams(data);
        final String placementId = infoProvider.getPlacementId(extras, data);

        loaderFactory.initialize(context, requestParams, new MediationLoaderFactory.LoadCallback() {
            @Override
            public final void onSuccess() {
                rewardedVideoAd = new RewardedVideoAd(context, placementId);

                // The tracker is shared with the listener, which lets ad events be matched to this
                // adapter's requests.
                final RewardedAdListener rewardedAdListener = new RewardedAdListener(requestTracker, listener);
                RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = rewardedVideoAd
                        .buildLoadAdConfig().withAdListener(rewardedAdListener);

                final String bid = requestParams.getBid();
                // TextUtils.isEmpty treats null and empty strings alike; in either case the ad is
                // loaded without withBid.
                if (!TextUtils.isEmpty(bid)) {
                    builder = builder.withBid(bid);
                }

                rewardedVideoAd.loadAd(builder.build());
            }

            @Override
            public final void onFailure(@NonNull AdRequestError requestError) {
                listener.onRewardedAdFailedToLoad(requestError);
            }
        });
    }

    @Override
    void showRewardedAd() {
        // If the ad is missing, not loaded or invalidated, show is skipped without notifying the
        // listener.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    void onInvalidate() {
        if (rewardedVideoAd != null) {
            // Destroying before nulling releases the SDK ad; afterwards isLoaded returns false and
            // showRewardedAd does nothing.
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }


    @Override
    protected MediatedAdapterInfo getAdapterInfo() {
        // Delegates to the static provider, so every instance reports the same adapter info.
        return AdapterInfoProvider.getAdapterInfo();
    }
}
