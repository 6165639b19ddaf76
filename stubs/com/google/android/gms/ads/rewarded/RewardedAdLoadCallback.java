// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: callbacks that do nothing until overridden.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
