package com.yandex.mobile.ads.mediation.banner;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.yandex.mobile.ads.mediation.base.MediatedAdapterInfo;
import com.yandex.mobile.ads.mediation.base.fbc;
import com.yandex.mobile.ads.mediation.base.fbd;

import java.util.Map;

/**
 * Mediation adapter that serves banners through the Facebook Audience Network AdView.
 */
public class FacebookBannerAdapter extends MediatedBannerAdapter {
    private final com.yandex.mobile.ads.mediation.base.fbb d = new com.yandex.mobile.ads.mediation.base.fbb();
    AdView e;
    final com.yandex.mobile.ads.mediation.base.fba a = new com.yandex.mobile.ads.mediation.base.fba();
    private final fbb b = new fbb();
    private final fbc c = fbc.a();

    FacebookBannerAdapter() {
    }

    @Override
    void loadBanner(final Context context, final MediatedBannerAdapterListener listener,
                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
    }

    @Override
    void onInvalidate() {
        // Destroying and clearing the view releases it; calling this again does nothing.
        if (e != null) {
            e.destroy();
            e = null;
        }
    }

    @Override
    protected MediatedAdapterInfo getAdapterInfo() {
        return com.yandex.mobile.ads.mediation.base.fbb.a();
    }

    // Creates the banner view and starts loading it, with the bid payload when present
    static void access$000(FacebookBannerAdapter adapter, Context context,
            MediatedBannerAdapter.MediatedBannerAdapterListener listener, fbd requestData, String placementId, AdSize size) {
        adapter.e = new AdView(context, placementId, size);
        fba adListener = new fba(adapter.e, adapter.a, listener);
        AdView.AdViewLoadConfigBuilder builder = adapter.e.buildLoadAdConfig().withAdListener(adListener);
        String bidPayload = requestData.c();
        // An empty or null payload means a plain waterfall load; otherwise the bid payload is
        // attached to the request.
        AdView.AdViewLoadConfigBuilder configBuilder = !TextUtils.isEmpty(bidPayload) ? builder.withBid(bidPayload) : builder;
        adapter.e.loadAd(configBuilder.build());
    }
}
