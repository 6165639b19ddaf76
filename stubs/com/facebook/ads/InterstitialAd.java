// Stand-in for the Audience Network SDK's com.facebook.ads.InterstitialAd. The load-config builder
// attaches its listener to the ad; loadAd answers by AdStandIn's rule; show() plays displayed,
// impression, dismissed. Once shown, destroyed or expired the ad needs a new load.
package com.facebook.ads;

import android.content.Context;
import android.os.SystemClock;

public class InterstitialAd implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private long mLoadedAt = -1;
    private boolean mDestroyed;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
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
        deliver(() -> mListener.onInterstitialDisplayed(this));
        deliver(() -> mListener.onLoggingImpression(this));
        deliver(() -> mListener.onInterstitialDismissed(this));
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

    public class InterstitialAdLoadConfigBuilder {
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            mListener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig();
        }
    }

    public static class InterstitialLoadAdConfig {
        private InterstitialLoadAdConfig() {
        }
    }
}
