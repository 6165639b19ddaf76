// Stand-in for the Yandex Mobile Ads SDK's rewarded listener (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.AdRequestError;

public interface RewardedAdEventListener {
    void onAdLoaded();
    void onAdFailedToLoad(AdRequestError error);
    void onAdShown();
    void onAdDismissed();
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
    void onRewarded(Reward reward);
}
