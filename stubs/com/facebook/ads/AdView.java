// Stand-in for the Audience Network SDK's com.facebook.ads.AdView: a real (empty) banner View of the
// size's height. loadAd(config) attaches the listener of the config built by the load-config builder
// and answers by AdStandIn's rule; a click on a loaded banner reaches the listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final String mPlacementId;
    private AdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        setMinimumHeight(Math.round(adSize.height * context.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> {
            if (mLoaded) {
                deliver(() -> mListener.onAdClicked(this));
            }
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        mListener = config.mListener;
        mLoaded = false;
        AdError error = AdStandIn.loadError(getContext(), mPlacementId);
        deliver(() -> {
            mLoaded = error == null;
            if (mLoaded) {
                mListener.onAdLoaded(this);
            } else {
                mListener.onError(this, error);
            }
        });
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

    public class AdViewLoadConfigBuilder {
        private AdListener mBuilderListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            mBuilderListener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(mBuilderListener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener mListener;

        private AdViewLoadConfig(AdListener listener) {
            mListener = listener;
        }
    }
}
