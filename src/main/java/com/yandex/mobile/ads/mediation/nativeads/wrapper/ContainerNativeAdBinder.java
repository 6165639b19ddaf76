/*
 * Wraps a publisher view in a UnifiedNativeAdView nested inside a NativeAdContainer, and splices
 * that wrapper into the view's original parent. The wrapper takes the view's old index and layout
 * params. unbind reverses this: it recognizes the wrapper by the two fixed ids that bind assigns,
 * removes and destroys the ad view, and puts the original view back in the wrapper's slot. Calling
 * unbind on a view that was never wrapped leaves the hierarchy unchanged.
 */
package com.yandex.mobile.ads.mediation.nativeads.wrapper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.yandex.mobile.ads.mediation.base.NativeAdLayoutParams;

final class ContainerNativeAdBinder implements NativeAdBinder {

    /**
     * Both ids are written in bind and checked in unbind, so changing either value stops unbind
     * from recognizing views wrapped earlier; DirectNativeAdBinder uses the same value for the ad
     * view.
     */
    private static final int NATIVE_AD_VIEW_ID = 2309;
    private static final int NATIVE_AD_CONTAINER_ID = 1997;

    @Override
    public final void bind(@NonNull View view,
                           @NonNull UnifiedNativeAdView nativeAdView, NativeAdLayoutParams nativeAdLayoutParams)
    {
        // A view with no ViewGroup parent is left untouched, and no ad view is attached to it.
        ViewGroup parentView = findParentGroup(view);
        if (parentView != null) {
            Context context = view.getContext();
            // The index and layout params are captured before removal so the container can take
            // the view's exact position among its siblings and its sizing rules.
            int viewIndex = parentView.indexOfChild(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The view must be detached first, because Android rejects adding a child that already
            // has a parent.
            parentView.removeView(view);

            nativeAdView.setId(NATIVE_AD_VIEW_ID);
            nativeAdView.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
            nativeAdContainer.setId(NATIVE_AD_CONTAINER_ID);
            nativeAdContainer.addView(nativeAdView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // The container inherits the original layout params, while the view itself is now
            // sized MATCH_PARENT inside the wrappers.
            parentView.addView(nativeAdContainer, viewIndex, layoutParams);
        }
    }

    @Override
    public final void unbind(@NonNull View view) {
        // The wrapper is confirmed only when the parent has the ad view id and the grandparent has
        // the container id; any other arrangement skips restoration.
        ViewGroup parentView = findParentGroup(view);
        ViewGroup unifiedContainer = null;
        if (parentView != null) {
            int id = parentView.getId();
            if (NATIVE_AD_VIEW_ID == id) {
                ViewGroup grandParentView = findParentGroup(parentView);
                if (grandParentView != null) {
                    id = grandParentView.getId();
                    if (NATIVE_AD_CONTAINER_ID == id) {
                        unifiedContainer = grandParentView;
                    }
                }
            }
        }

        if (unifiedContainer != null) {
            ViewGroup parent = findParentGroup(unifiedContainer);
            if (parent != null) {
                int viewIndex = parent.indexOfChild(unifiedContainer);
                ViewGroup.LayoutParams layoutParams = unifiedContainer.getLayoutParams();
                // The ad view is looked up again by id inside the container, so it is destroyed
                // only if it really is a UnifiedNativeAdView.
                View adUnifiedView = unifiedContainer.findViewById(NATIVE_AD_VIEW_ID);
                if (adUnifiedView instanceof UnifiedNativeAdView) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView)adUnifiedView;
                    // The view is detached from the ad view before destroy so it can be re-added
                    // to the outer parent below.
                    adView.removeView(view);
                    unifiedContainer.removeView(adView);
                    adView.destroy();
                }
                parent.removeView(unifiedContainer);
                // The view goes back at the container's index with the container's layout params,
                // which are the ones bind took from the view.
                parent.addView(view, viewIndex, layoutParams);
            }
        }
    }

    /**
     * Returns null when the view has no parent or its parent is not a ViewGroup.
     */
    @Nullable
    private static ViewGroup findParentGroup(@NonNull View view) {
        ViewParent parentView = view.getParent();
        ViewGroup parentGroup = null;
        if (parentView instanceof ViewGroup) {
            parentGroup = (ViewGroup)parentView;
        }
        return parentGroup;
    }
}
