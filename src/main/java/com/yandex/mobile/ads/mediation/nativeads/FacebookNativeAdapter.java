/*
 * Connects a native ad network's SDK to the mediation layer's native adapter. Once the mediation
 * loader reports that it is ready, InitCallback creates a NativeAd for the placement, stores it on
 * the adapter, and starts a load whose results go to a NativeAdLoadListener. If the loader fails,
 * the error goes straight to the mediation listener. Each listener built here shares the adapter's
 * requestHolder.
 */
package com.yandex.mobile.ads.mediation.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.mediation.base.AdRequestParams;
import com.yandex.mobile.ads.mediation.base.AdapterInfoProvider;
import com.yandex.mobile.ads.mediation.base.MediatedAdapterInfo;
import com.yandex.mobile.ads.mediation.base.MediationLoadState;
import com.yandex.mobile.ads.mediation.base.MediationLoaderFactory;
import com.yandex.mobile.ads.nativeads.NativeAdRequestMapper;

import java.util.Map;

public class FacebookNativeAdapter extends MediatedNativeAdapter {
    /**
     * Written by InitCallback.onLoaded, which replaces it with a fresh ad on each call. It stays
     * null until the first such call.
     */
    NativeAd nativeAd;
    final MediationLoadState requestHolder = new MediationLoadState();
    private final AdapterInfoProvider adapterInfoProvider = new AdapterInfoProvider();
    private final MediationLoaderFactory loadController = MediationLoaderFactory.create();

    FacebookNativeAdapter() {
    }

    @Override
    protected MediatedAdapterInfo getAdapterInfo() {
        return AdapterInfoProvider.getAdapterInfo();
    }

    @Override
    void loadAd(Context context, MediatedNativeAdapterListener mediatedNativeAdapterListener, Map<String, Object> map, Map<String, String> stringMap) {
    }

    /**
     * Keeps the request's context, listener, params and placement until the loader reports back.
     * It then either starts the ad load or forwards the failure.
     */
    static final class InitCallback implements MediationLoaderFactory.LoadCallback {
        final FacebookNativeAdapter adapter;
        final Context context;
        final MediatedNativeAdapterListener listener;
        final AdRequestParams requestParams;
        final String placementId;

        InitCallback(FacebookNativeAdapter facebookNativeAdapter, Context context, MediatedNativeAdapterListener mediatedNativeAdapterListener, AdRequestParams adRequestParams, String placementId) {
            this.adapter = facebookNativeAdapter;
            this.context = context;
            this.listener = mediatedNativeAdapterListener;
            this.requestParams = adRequestParams;
            this.placementId = placementId;
        }

        @Override
        public final void onLoaded() {
            NativeAd nativeAd = new NativeAd(this.context, this.placementId);
            this.adapter.nativeAd = nativeAd;
            // The builder asks the SDK to cache all media. The listener it gets holds this same
            // NativeAd and the adapter's shared requestHolder.
            NativeAdBase.NativeAdLoadConfigBuilder builder = nativeAd.buildLoadAdConfig().withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withAdListener(new NativeAdLoadListener(this.context, nativeAd, this.adapter.requestHolder, new NativeAdContextHolder(this.context), new NativeAdRequestMapper(nativeAd, this.requestParams), this.listener));
            String bid = this.requestParams.getBid();
            // TextUtils.isEmpty is true for both null and "", so with no bid the ad loads by
            // placement ID alone.
            if (!TextUtils.isEmpty(bid)) {
                builder = builder.withBid(bid);
            }
            nativeAd.loadAd(builder.build());
        }

        @Override
        public final void onFailed(AdRequestError adRequestError) {
            // The error is passed on unchanged. No NativeAd is created, so adapter.nativeAd keeps
            // whatever value it had before.
            this.listener.onAdFailedToLoad(adRequestError);
        }
    }
}
