package com.yandex.mobile.ads.mediation.nativeads;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.yandex.mobile.ads.mediation.base.AdapterInfoProvider;
import com.yandex.mobile.ads.mediation.base.MediatedAdapterInfo;
import com.yandex.mobile.ads.mediation.base.MediationLoadState;
import com.yandex.mobile.ads.mediation.base.MediationLoaderFactory;

import java.util.Map;

/**
 * Native ad adapter backed by the Facebook NativeAd. The nativeAd field is filled in by the load
 * callback, so it stays null until a load has reached onLoaded.
 */
public class FacebookNativeAdapter extends MediatedNativeAdapter {
    NativeAd nativeAd;
    /**
     * Shared with every NativeAdLoadListener this adapter creates, so all loads report into one
     * state object.
     */
    final MediationLoadState requestHolder = new MediationLoadState();
    private final AdapterInfoProvider adapterInfoProvider = new AdapterInfoProvider();
    private final MediationLoaderFactory loadController = MediationLoaderFactory.create();

    FacebookNativeAdapter() {
    }

    @Override // com.yandex.mobile.ads.mediation.nativeads.MediatedNativeAdapter
    protected MediatedAdapterInfo getAdapterInfo() {
        return AdapterInfoProvider.getAdapterInfo();
    }

    /**
     * Left empty here, so calling it starts no request and never notifies the listener.
     */
    @Override // com.yandex.mobile.ads.mediation.nativeads.MediatedNativeAdapter
    void loadAd(Context context, MediatedNativeAdapterListener mediatedNativeAdapterListener, Map<String, Object> map, Map<String, String> stringMap) {
    }
}
