// Stand-in for Google Mobile Ads' InterstitialAd. loadAd answers on the main looper
// (AdRequest.loadError); show() of a loaded ad reports opened, then closed, and uses the ad up.
// Nothing reaches a listener that was set to null.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private String mUnit;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String unit) {
        mUnit = unit;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        final int error = request.loadError(mContext, mUnit);
        mHandler.post(() -> {
            mLoaded = error < 0;
            if (mListener != null) {
                if (mLoaded) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onAdOpened();
            }
        });
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onAdClosed();
            }
        });
    }
}
