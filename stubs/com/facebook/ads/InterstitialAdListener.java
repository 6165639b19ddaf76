// Stand-in for the Audience Network SDK's com.facebook.ads.InterstitialAdListener: adds displayed and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
