package com.yandex.mobile.ads.mediation.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.mediation.base.AdRequestParams;
import com.yandex.mobile.ads.mediation.base.MediationLoaderFactory;
import com.yandex.mobile.ads.nativeads.NativeAdRequestMapper;

final class FacebookNativeAdapter$1 implements MediationLoaderFactory.LoadCallback {
    final FacebookNativeAdapter adapter;
    final Context context;
    final MediatedNativeAdapterListener listener;
    final AdRequestParams requestParams;
    final String placementId;

    FacebookNativeAdapter$1(FacebookNativeAdapter facebookNativeAdapter, Context context, MediatedNativeAdapterListener mediatedNativeAdapterListener, AdRequestParams adRequestParams, String str) {
        this.adapter = facebookNativeAdapter;
        this.context = context;
        this.listener = mediatedNativeAdapterListener;
        this.requestParams = adRequestParams;
        this.placementId = str;
    }

    @Override // com.yandex.mobile.ads.mediation.base.MediationLoaderFactory.LoadCallback
    public final void onLoaded() {
        // A new NativeAd is built for every successful callback and replaces any earlier one held
        // by the adapter.
        NativeAd nativeAd = new NativeAd(this.context, this.placementId);
        this.adapter.nativeAd = nativeAd;
        NativeAd ad = nativeAd;
        // Media caching is set to ALL, so assets are fetched before the ad is reported loaded.
        // Results go to the wrapping listener, not straight to the caller.
        NativeAdBase.NativeAdLoadConfigBuilder withAdListener = nativeAd.buildLoadAdConfig().withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withAdListener(new NativeAdLoadListener(this.context, ad, this.adapter.requestHolder, new NativeAdContextHolder(this.context), new NativeAdRequestMapper(ad, this.requestParams), this.listener));
        String bid = this.requestParams.getBid();
        // The bid is attached only when it is non-null and non-empty. Otherwise the request is
        // sent without a bid.
        if (!TextUtils.isEmpty(bid)) {
            withAdListener = withAdListener.withBid(bid);
        }
        ad.loadAd(withAdListener.build());
    }

    @Override // com.yandex.mobile.ads.mediation.base.MediationLoaderFactory.LoadCallback
    public final void onFailed(AdRequestError adRequestError) {
        this.listener.onAdFailedToLoad(adRequestError);
    }
}
