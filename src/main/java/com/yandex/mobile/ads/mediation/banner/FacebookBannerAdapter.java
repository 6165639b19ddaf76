/*
 * Adapts a mediation banner request to an AdView. createAndLoadBanner builds the view, wraps the
 * mediation listener in an fba ad listener, and adds a bid payload only when one is present.
 * InitCallback stores the request arguments: its no-argument a() then creates and loads the
 * banner, and a(AdRequestError) passes the error to the listener. onInvalidate destroys whichever
 * view was created last.
 */
package com.yandex.mobile.ads.mediation.banner;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.mediation.base.MediatedAdapterInfo;
import com.yandex.mobile.ads.mediation.base.fbc;
import com.yandex.mobile.ads.mediation.base.fbd;

import java.util.Map;

public class FacebookBannerAdapter extends MediatedBannerAdapter {
    private final com.yandex.mobile.ads.mediation.base.fbb d = new com.yandex.mobile.ads.mediation.base.fbb();
    AdView adView;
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
        // The null check makes a second invalidation a no-op, and clearing the field drops the
        // destroyed view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    protected MediatedAdapterInfo getAdapterInfo() {
        return com.yandex.mobile.ads.mediation.base.fbb.a();
    }

    // Creates the banner view and starts loading it, with the bid payload when present
    static void createAndLoadBanner(FacebookBannerAdapter adapter, Context context,
            MediatedBannerAdapter.MediatedBannerAdapterListener listener, fbd requestData, String placementId, AdSize size) {
        // Overwrites any previous view, so onInvalidate only destroys the most recent one.
        adapter.adView = new AdView(context, placementId, size);
        fba adListener = new fba(adapter.adView, adapter.a, listener);
        AdView.AdViewLoadConfigBuilder builder = adapter.adView.buildLoadAdConfig().withAdListener(adListener);
        String bidPayload = requestData.c();
        // TextUtils.isEmpty is true for null as well as for "", so a request with either payload
        // loads without a bid.
        AdView.AdViewLoadConfigBuilder configBuilder = !TextUtils.isEmpty(bidPayload) ? builder.withBid(bidPayload) : builder;
        adapter.adView.loadAd(configBuilder.build());
    }

    /**
     * Keeps every argument createAndLoadBanner needs, so loading can be deferred until this
     * callback runs.
     */
    static final class InitCallback implements fbc.fba {
        final FacebookBannerAdapter adapter;
        final Context context;
        final MediatedBannerAdapter.MediatedBannerAdapterListener listener;
        final fbd requestData;
        final String placementId;
        final AdSize size;

        InitCallback(FacebookBannerAdapter adapter, Context context,
         MediatedBannerAdapter.MediatedBannerAdapterListener listener,
         fbd requestData, String placementId, AdSize size)
        {
            this.adapter = adapter;
            this.context = context;
            this.listener = listener;
            this.requestData = requestData;
            this.placementId = placementId;
            this.size = size;
        }

        @Override
        public final void a()
        {
            // Success path: the banner is created only at this point.
            FacebookBannerAdapter.createAndLoadBanner(this.adapter, this.context, this.listener, this.requestData, this.placementId, this.size);
        }

        @Override
        public final void a(AdRequestError error) {
            this.listener.onAdFailedToLoad(error);
        }
    }
}
