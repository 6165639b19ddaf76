// Stand-in for the Yandex Mobile Ads SDK's interstitial (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialEventListener> {
    public InterstitialAd(Context context) {
        super(context);
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadEnded(AdRequestError error) {
        if (error == null) listener.onInterstitialLoaded();
        else listener.onInterstitialFailedToLoad(error);
    }

    @Override
    protected void playShow() {
        listener.onInterstitialShown();
        listener.onAdClosed();
        listener.onInterstitialDismissed();
    }
}
