// Stand-in for the ironSource mediation SDK's banner view (ad services are not rebuilt here; the SDK is not served).
// A click on a loaded banner opens its page outside the app: clicked, then left application.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;
    final ISBannerSize size;
    boolean loaded;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setBackgroundColor(0xff3949ab);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onBannerAdClicked();
                listener.onBannerAdLeftApplication();
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
