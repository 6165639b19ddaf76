// Stand-in for the Audience Network SDK's com.facebook.ads.RewardedVideoAd. The load-config builder
// attaches its listener to the ad; loading and the show rules are FullScreenAd's; show() plays
// impression, completed (the reward), closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load();
    }

    @Override
    void playShow() {
        deliver(() -> mListener.onLoggingImpression(this));
        deliver(() -> mListener.onRewardedVideoCompleted());
        deliver(() -> mListener.onRewardedVideoClosed());
    }

    public class RewardedVideoAdLoadConfigBuilder {
        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig();
        }
    }

    public static class RewardedVideoLoadAdConfig {
        private RewardedVideoLoadAdConfig() {
        }
    }
}
