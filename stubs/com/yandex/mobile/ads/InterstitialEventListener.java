// Stand-in for the Yandex Mobile Ads SDK's interstitial listener (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

public interface InterstitialEventListener {
    void onInterstitialLoaded();
    void onInterstitialFailedToLoad(AdRequestError error);
    void onInterstitialShown();
    void onInterstitialDismissed();
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
}
