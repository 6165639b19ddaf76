// Stand-in for the Audience Network SDK's com.facebook.ads.RewardedVideoAdListener: adds completed and closed.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
