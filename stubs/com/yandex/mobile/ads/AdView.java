// Stand-in for the Yandex Mobile Ads SDK's banner view (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdEventListener listener;
    private String blockId;
    private AdSize size;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xffffcc00);
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
        setMinimumWidth(size.width);
        setMinimumHeight(size.height);
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    /**
     * The request argument is ignored in this stub, and the outcome comes from AdLoader.loadError
     * instead of a network load as in the SDK.
     */
    public void loadAd(AdRequest request) {
        final AdRequestError error = AdLoader.loadError(getContext(), blockId);
        AdLoader.MAIN.post(() -> {
            if (destroyed || listener == null) return;
            if (error == null) listener.onAdLoaded();
            else listener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
