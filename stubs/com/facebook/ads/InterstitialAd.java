// Stand-in for the Audience Network SDK's com.facebook.ads.InterstitialAd. The load-config builder
// attaches its listener to the ad; loading and the show rules are FullScreenAd's; show() plays
// displayed, impression, dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load();
    }

    @Override
    void playShow() {
        deliver(() -> mListener.onInterstitialDisplayed(this));
        deliver(() -> mListener.onLoggingImpression(this));
        deliver(() -> mListener.onInterstitialDismissed(this));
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
