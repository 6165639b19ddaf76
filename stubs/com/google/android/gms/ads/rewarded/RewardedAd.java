// Stand-in for Google Mobile Ads' RewardedAd. loadAd answers on the main looper (AdRequest.loadError);
// show() of a loaded ad reports opened, the reward, then closed, and uses the ad up; showing an ad
// that is not loaded reports failed to show (code 2, not ready).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Context mContext;
    private final String mUnit;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;

    public RewardedAd(Context context, String unit) {
        mContext = context;
        mUnit = unit;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        final int error = request.loadError(mContext, mUnit);
        mHandler.post(() -> {
            mLoaded = error < 0;
            if (mLoaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(error);
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!mLoaded) {
            mHandler.post(() -> callback.onRewardedAdFailedToShow(2));
            return;
        }
        mLoaded = false;
        mHandler.post(callback::onRewardedAdOpened);
        mHandler.post(() -> callback.onUserEarnedReward(new RewardItem() { }));
        mHandler.post(callback::onRewardedAdClosed);
    }
}
