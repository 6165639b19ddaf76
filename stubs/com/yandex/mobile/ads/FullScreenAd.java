// Not an SDK class: what the Yandex Mobile Ads stand-ins' InterstitialAd and RewardedAd share.
// loadAd answers by AdLoader's rule; show() plays the subclass's events once per load. Events reach
// the listener on the main looper, and none after destroy.
package com.yandex.mobile.ads;

import android.content.Context;

public abstract class FullScreenAd<L> {
    private final Context context;
    protected L listener;
    protected String blockId;
    private boolean loaded;
    private boolean destroyed;

    protected FullScreenAd(Context context) {
        this.context = context;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void loadAd(AdRequest request) {
        final AdRequestError error = AdLoader.loadError(context, blockId);
        AdLoader.MAIN.post(() -> {
            loaded = error == null;
            if (!destroyed && listener != null) loadEnded(error);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdLoader.MAIN.post(() -> {
            if (!destroyed && listener != null) playShow();
        });
    }

    public void destroy() {
        destroyed = true;
    }

    /** Tells the listener that the load ended; a null error means loaded. */
    protected abstract void loadEnded(AdRequestError error);

    /** Tells the listener the events of one show. */
    protected abstract void playShow();
}
