// Stand-in for the Unity Ads SDK's banner view: a plain View. load() loads its placement through
// UnityAds.load and answers loaded when the placement became READY, else failed, on the main looper;
// nothing reaches a listener set to null or a destroyed view.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.unity3d.ads.UnityAds;

public class BannerView extends View {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);
        void onBannerClick(BannerView bannerView);
        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);
        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        setMinimumHeight(size.height);
        setBackgroundColor(0xff222222);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        UnityAds.load(placementId);
        final UnityAds.PlacementState state = UnityAds.getPlacementState(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (state == UnityAds.PlacementState.READY) listener.onBannerLoaded(this);
            else listener.onBannerFailedToLoad(this, new BannerErrorInfo("banner " + placementId + " " + state));
        });
    }

    public void destroy() {
        listener = null;
    }
}
