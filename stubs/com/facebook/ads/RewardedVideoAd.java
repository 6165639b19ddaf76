// Stand-in for the Audience Network SDK's com.facebook.ads.RewardedVideoAd. The load-config builder
// attaches its listener to the ad; loadAd answers by AdStandIn's rule; show() plays impression,
// completed (the reward), closed. Once shown, destroyed or expired the ad needs a new load.
package com.facebook.ads;

import android.content.Context;
import android.os.SystemClock;

public class RewardedVideoAd implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private RewardedVideoAdListener mListener;
    private long mLoadedAt = -1;
    private boolean mDestroyed;

    public RewardedVideoAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        mLoadedAt = -1;
        AdError error = AdStandIn.loadError(mContext, mPlacementId);
        deliver(() -> {
            if (error != null) {
                mListener.onError(this, error);
            } else {
                mLoadedAt = SystemClock.elapsedRealtime();
                mListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdInvalidated() {
        return mDestroyed || mLoadedAt >= 0 && AdStandIn.expired(mLoadedAt);
    }

    public boolean show() {
        if (mLoadedAt < 0 || isAdInvalidated() || !AdStandIn.canShow(mContext)) {
            return false;
        }
        mLoadedAt = -1;
        deliver(() -> mListener.onLoggingImpression(this));
        deliver(() -> mListener.onRewardedVideoCompleted());
        deliver(() -> mListener.onRewardedVideoClosed());
        return true;
    }

    public void destroy() {
        mDestroyed = true;
    }

    private void deliver(Runnable event) {
        AdStandIn.post(() -> {
            if (!mDestroyed && mListener != null) {
                event.run();
            }
        });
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
