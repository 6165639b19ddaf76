// Stand-in for the Yandex Mobile Ads SDK's rewarded ad (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.FullScreenAd;

public class RewardedAd extends FullScreenAd<RewardedAdEventListener> {
    public RewardedAd(Context context) {
        super(context);
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadEnded(AdRequestError error) {
        if (error == null) listener.onAdLoaded();
        else listener.onAdFailedToLoad(error);
    }

    @Override
    protected void playShow() {
        listener.onAdShown();
        listener.onRewarded(new Reward(1, blockId));
        listener.onAdClosed();
        listener.onAdDismissed();
    }
}
