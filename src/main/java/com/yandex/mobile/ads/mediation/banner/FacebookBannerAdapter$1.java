package com.yandex.mobile.ads.mediation.banner;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.mediation.base.fbc;
import com.yandex.mobile.ads.mediation.base.fbd;

/**
 * Callback that holds the load arguments until initialization finishes, then creates the banner or
 * reports the error.
 */
final class FacebookBannerAdapter$1 implements fbc.fba {
    final FacebookBannerAdapter val$f;
    final Context val$a;
    final MediatedBannerAdapter.MediatedBannerAdapterListener val$b;
    final fbd val$c;
    final String val$d;
    final AdSize val$e;

    FacebookBannerAdapter$1(FacebookBannerAdapter adapter, Context context,
     MediatedBannerAdapter.MediatedBannerAdapterListener listener,
     fbd requestData, String placementId, AdSize size)
    {
        this.val$f = adapter;
        this.val$a = context;
        this.val$b = listener;
        this.val$c = requestData;
        this.val$d = placementId;
        this.val$e = size;
    }

    @Override
    public final void a()
    {
        // Initialization succeeded, so the banner is built with the arguments captured at load
        // time.
        FacebookBannerAdapter.access$000(this.val$f, this.val$a, this.val$b, this.val$c, this.val$d, this.val$e);
    }

    @Override
    public final void a(AdRequestError error) {
        // On failure no view is created and the error goes straight to the mediation listener.
        this.val$b.onAdFailedToLoad(error);
    }
}
