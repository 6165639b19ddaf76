// Stand-in for Google Mobile Ads' RewardedAdCallback: callbacks that do nothing until overridden.
package com.google.android.gms.ads.rewarded;

public class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onUserEarnedReward(RewardItem reward) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
