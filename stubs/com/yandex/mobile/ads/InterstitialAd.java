// Stand-in for the Yandex Mobile Ads SDK's interstitial (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private InterstitialEventListener listener;
    private String blockId;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdRequestError error = AdLoader.loadError(context, blockId);
        AdLoader.MAIN.post(() -> {
            loaded = error == null;
            if (destroyed || listener == null) return;
            if (error == null) listener.onInterstitialLoaded();
            else listener.onInterstitialFailedToLoad(error);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdLoader.MAIN.post(() -> {
            if (destroyed || listener == null) return;
            listener.onInterstitialShown();
            listener.onAdClosed();
            listener.onInterstitialDismissed();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
