// Stand-in for Google Mobile Ads' banner AdView: a plain View. loadAd answers on the main looper
// (AdRequest.loadError); nothing reaches a listener set to null or a destroyed view.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdListener mListener;
    private String mUnit;
    private AdSize mSize;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String unit) {
        mUnit = unit;
    }

    public void setAdSize(AdSize size) {
        mSize = size;
    }

    public void loadAd(AdRequest request) {
        final int error = request.loadError(getContext(), mUnit);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed || mListener == null) {
                return;
            }
            if (error < 0) {
                mListener.onAdLoaded();
            } else {
                mListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
