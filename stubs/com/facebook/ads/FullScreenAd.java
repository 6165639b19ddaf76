// Not an SDK class: what the Audience Network stand-ins' InterstitialAd and RewardedVideoAd share.
// loadAd answers by AdStandIn's rule; show() needs a loaded, valid ad over a live activity and plays
// the subclass's events. Once shown, destroyed or expired the ad needs a new load.
package com.facebook.ads;

import android.content.Context;
import android.os.SystemClock;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Context mContext;
    private final String mPlacementId;
    L mListener;
    private long mLoadedAt = -1;
    private boolean mDestroyed;

    FullScreenAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    void load() {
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
        playShow();
        return true;
    }

    /** Queues the events of one show, each through deliver. */
    abstract void playShow();

    public void destroy() {
        mDestroyed = true;
    }

    void deliver(Runnable event) {
        AdStandIn.post(() -> {
            if (!mDestroyed && mListener != null) {
                event.run();
            }
        });
    }
}
