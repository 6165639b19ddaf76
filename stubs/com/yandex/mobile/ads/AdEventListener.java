// Stand-in for the Yandex Mobile Ads SDK's banner listener (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

public interface AdEventListener {
    void onAdLoaded();
    void onAdFailedToLoad(AdRequestError error);
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
}
