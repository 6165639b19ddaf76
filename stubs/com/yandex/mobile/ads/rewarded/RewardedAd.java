// Stand-in for the Yandex Mobile Ads SDK's rewarded ad (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.AdLoader;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

public class RewardedAd {
    private final Context context;
    private RewardedAdEventListener listener;
    private String blockId;
    private boolean loaded;
    private boolean destroyed;

    public RewardedAd(Context context) {
        this.context = context;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdRequestError error = AdLoader.loadError(context, blockId);
        AdLoader.MAIN.post(() -> {
            loaded = error == null;
            if (destroyed || listener == null) return;
            if (error == null) listener.onAdLoaded();
            else listener.onAdFailedToLoad(error);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdLoader.MAIN.post(() -> {
            if (destroyed || listener == null) return;
            listener.onAdShown();
            listener.onRewarded(new Reward(1, blockId));
            listener.onAdClosed();
            listener.onAdDismissed();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
