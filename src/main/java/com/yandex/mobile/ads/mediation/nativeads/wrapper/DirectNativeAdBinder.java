/*
 * Attaches the UnifiedNativeAdView as a child of the given view instead of reparenting it, so the
 * view must be a FrameLayout or the cast throws. unbind finds that child by id, removes it and
 * destroys it.
 */
package com.yandex.mobile.ads.mediation.nativeads.wrapper;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.yandex.mobile.ads.mediation.base.NativeAdLayoutParams;

final class DirectNativeAdBinder implements NativeAdBinder {

    private static final int NATIVE_AD_VIEW_ID = 2309;

    @Override
    public final void unbind(@NonNull View view) {
        FrameLayout adView = (FrameLayout)view;
        // If no child has the id, or it is not a UnifiedNativeAdView, unbind does nothing.
        View adUnifiedView = adView.findViewById(NATIVE_AD_VIEW_ID);
        if (adUnifiedView instanceof UnifiedNativeAdView) {
            UnifiedNativeAdView unifiedAdView = (UnifiedNativeAdView)adUnifiedView;
            adView.removeView(unifiedAdView);
            unifiedAdView.destroy();
        }
    }

    @Override
    public final void bind(@NonNull View view,
                           @NonNull UnifiedNativeAdView nativeAdView, NativeAdLayoutParams nativeAdLayoutParams)
    {
        FrameLayout adView = (FrameLayout)view;
        nativeAdView.setId(NATIVE_AD_VIEW_ID);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Gravity comes from the supplied layout params, so nativeAdLayoutParams must be non-null
        // here.
        layoutParams.gravity = nativeAdLayoutParams.getGravity();

        adView.addView(nativeAdView, layoutParams);
    }
}
