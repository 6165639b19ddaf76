/*
 * Bridges the Google Mobile Ads SDK to native code. Each ad unit id maps to one Request in
 * mRequests, which moves through READY_TO_LOAD, LOADING, READY_TO_SHOW and SHOWING and then back
 * to READY_TO_LOAD, and reports each step through static native callbacks. The public nsAdMob_
 * methods look up or create the request for an id and forward precache, show, cancel and validate
 * calls to it. The rewarded, interstitial and banner subclasses wrap their SDK objects and route
 * the SDK's listener events into the base class's callback methods, which check the state before
 * changing it. Debug mode swaps each unit id for a fixed test unit when the SDK object is loaded
 * or built.
 */
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.garbevel.nsengine.ActivitySlave;

import java.util.HashMap;

/**
 * Driven by native code through the public nsAdMob_ methods; every answer goes back through the
 * static native methods near the end of the class.
 */
class nsAdMob extends ActivitySlave
{
    /**
     * Task states.
     */
    enum RequestState {
        /**
         * Idle, so a load may start. A request also returns here after a failed load and after a
         * show ends or fails, so the next precache loads again.
         */
        READY_TO_LOAD,
        LOADING,
        /**
         * Loaded and not yet shown. Calling load() in this state only reports success again.
         */
        READY_TO_SHOW,
        /**
         * Entered when a show starts. Only showCallbackDone and showCallbackFail leave it.
         */
        SHOWING
    }

    /**
     * Class, which contains error types
     */
    public final class ErrorType {
        /**
         * No error
         */
        public static final int NO_ERROR = 0;

        /**
         * Generic network issue
         */
        public static final int ERROR_NETWORK = 10;

        /**
         * No ads available
         */
        public static final int ERROR_NO_FILL = 20;

        /**
         * Request is invalid
         */
        public static final int ERROR_FATAL = 30;
    }

    /**
     * Sent as the first argument of every native callback so native code can tell which format an
     * event is for.
     */
    public final class Format {
        //  reward on finishing the video
        public static final int UNIT_REWARDED       = 0;
        // normal ads tha should be shown at points of app-determined convenience
        public static final int UNIT_INTERSTITIAL   = 1;
        // banner
        public static final int UNIT_BANNER         = 2;
    }

    /**
     * tag for logging
     */
    private static final String TAG = "nsAdMob";

    /**
     * Base for every format. Subclasses implement the internal hooks and call the protected
     * callback methods from SDK listeners. Each of those methods checks mState first, so an event
     * that arrives in the wrong state only logs an error.
     */
    private abstract class Request {
        protected final int mFormat;
        protected final String mUnit;

        private Request(int format, String unit, boolean canShowUnprepared) {
            mFormat = format;
            mUnit = unit;
            mState = RequestState.READY_TO_LOAD;
            // Only banners pass true, which lets show(true) display a banner whose load has not
            // finished.
            mCanShowUnprepared = canShowUnprepared;
        }

        // load operation. could be called only in the state: READY_TO_LOAD
        public void load() {
            // LOADING is set before internalLoad because a subclass may call loadCallbackDone
            // synchronously. The banner does this when it already holds an ad.
            if (mState == RequestState.READY_TO_LOAD) {
                mState = RequestState.LOADING;
                internalLoad();
            } else {
                Log.e(TAG, "trying to preload active ad");
                // While LOADING, native code gets its answer from the pending load's callback.
                // While SHOWING, nothing is reported for this precache.
                if (mState == RequestState.READY_TO_SHOW) {
                    // the ad is already loaded, so report success
                    nsAdMob_Native_OnPrecacheFinished(mFormat, mUnit);
                }
            }
        }

        // loading is done. should be called from the sub class, when loading is finished. could be called only in the states: READY_TO_LOAD, LOADING
        protected void loadCallbackDone() {
            // READY_TO_LOAD is accepted as well as LOADING. The banner's internalHide relies on
            // this: it calls loadCallbackDone right after showCallbackDone has reset the state.
            if (mState == RequestState.READY_TO_LOAD || mState == RequestState.LOADING) {
                mState = RequestState.READY_TO_SHOW;
                nsAdMob_Native_OnPrecacheFinished(mFormat, mUnit);
            } else {
                Log.e(TAG, "loading callback when ad is not loading");
            }
        }

        // loading is failed. should be called from the sub class, when loading is failed. could be called only in the state:  LOADING
        protected void loadCallbackFail(int error) {
            if (mState == RequestState.LOADING) {
                int errorType;
                String errorText;
                // Maps SDK codes onto ErrorType. For example, ERROR_CODE_NO_FILL becomes
                // ERROR_NO_FILL (20) with the text "no fill". Any code other than invalid request
                // or no fill becomes ERROR_NETWORK (10). The raw SDK code is also passed on as
                // nativeError.
                if (error == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    errorType = ErrorType.ERROR_FATAL;
                    errorText = "invalid request";
                } else if (error == AdRequest.ERROR_CODE_NO_FILL) {
                    errorType = ErrorType.ERROR_NO_FILL;
                    errorText = "no fill";
                } else {
                    errorType = ErrorType.ERROR_NETWORK;
                    errorText = "internal or network error";
                }
                // The state is reset before the native call, so a precache issued by native code
                // from inside that call finds the request idle and starts a new load.
                mState = RequestState.READY_TO_LOAD;
                nsAdMob_Native_OnPrecacheFailed(mFormat, mUnit, error, errorText, errorType);
            } else {
                Log.e(TAG, "loading callback when ad is not loading");
            }
        }

        // show the prepared ad. could be called in the state: READY_TO_SHOW, or LOADING if showing unprepared ads is allowed
        public void show(boolean allowUnprepared) {
            // For example, a banner still LOADING with allowUnprepared true passes, because
            // mCanShowUnprepared is true. A rewarded or interstitial ad in LOADING is rejected,
            // since both are built with false.
            if (mState == RequestState.READY_TO_SHOW || (allowUnprepared && mState == RequestState.LOADING && mCanShowUnprepared)) {
                mState = RequestState.SHOWING;
                internalShow();
            } else {
                // Error 0 is not an SDK code here; it marks a show rejected by the state check.
                // The state is left unchanged.
                nsAdMob_Native_OnPlaybackFailed(mFormat, mUnit, 0, "not ready to show");
            }
        }

        // ad show callback. should be called from the sub class, when ad is hided. could be called only in the state:  SHOWING
        protected void showCallbackDone(boolean finished) {
            if (mState == RequestState.SHOWING) {
                // Returning to READY_TO_LOAD means a rewarded or interstitial ad must be precached
                // again before its next show.
                mState = RequestState.READY_TO_LOAD;
                nsAdMob_Native_OnPlaybackFinished(mFormat, mUnit, finished);
            } else {
                Log.e(TAG, "show callback when ad is not showing");
            }
        }

        // showing the ad failed. should be called from the sub class. could be called only in the state: SHOWING
        protected void showCallbackFail(int error, String errorText) {
            if (mState == RequestState.SHOWING) {
                mState = RequestState.READY_TO_LOAD;
                nsAdMob_Native_OnPlaybackFailed(mFormat, mUnit, error, errorText);
            } else {
                Log.e(TAG, "show callback when ad is not showing");
            }
        }

        // cancel the shown ad. could be called only in the state: SHOWING
        public void hide() {
            // This only asks the subclass to hide the ad. The state stays SHOWING until the
            // subclass calls showCallbackDone. The rewarded and interstitial hooks are empty, so
            // cancelling has a visible effect only for banners.
            if (mState == RequestState.SHOWING) {
                internalHide();
            } else {
                Log.e(TAG, "trying to hide inactive ad");
            }
        }

        // returns if ad is ready to be shown. could be called only in the state: READY_TO_SHOW
        public boolean validate() {
            // Every subclass's internalValidate returns true, so the result is true exactly when
            // the request is loaded and not shown.
            if (mState == RequestState.READY_TO_SHOW) {
                return internalValidate();
            }
            return false;
        }

        // the request is being destroyed
        public void destroy() {
        }

        // start ad loading
        protected abstract void internalLoad();
        // show ready ad

        protected abstract void internalShow();
        // cancel shown ad
        protected abstract void internalHide();
        // returns if ad is still valid and may be shown
        protected abstract boolean internalValidate();

        // current state of the request
        private RequestState mState;
        private boolean mCanShowUnprepared;
    };

    /**
     * A new RewardedAd is created on every load and replaces the previous one.
     */
    private class RequestRewardedVideo extends Request {
        private RequestRewardedVideo(String unit) {
            super(Format.UNIT_REWARDED, unit, false);
        }

        @Override
        public void destroy() {
            mRewardedVideo = null;
        }

        @Override
        protected void internalLoad() {
            RewardedAdLoadCallback cb = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    loadCallbackDone();
                }

                @Override
                public void onRewardedAdFailedToLoad(int i) {
                    loadCallbackFail(i);
                }
            };

            // Debug mode is read at load time, so turning it on affects the next load of an
            // existing request too.
            mRewardedVideo = new RewardedAd(getActivity(), mDebugMode ? gTestRewardedVideoUnit : mUnit);
            AdRequest adRequest = new AdRequest.Builder().build();
            mRewardedVideo.loadAd(adRequest, cb);
        }

        @Override
        protected void internalShow() {
            RewardedAdCallback cb = new RewardedAdCallback() {
                // Stays false unless onUserEarnedReward fires before the ad closes. The value
                // passed to showCallbackDone tells native code whether the reward was earned.
                private boolean mComplete = false;
                @Override
                public void onRewardedAdOpened() {
                    // The request is already SHOWING when the SDK reports the ad opened, so this
                    // only notifies native code.
                    nsAdMob_Native_OnPlaybackStart(mFormat, mUnit);
                }

                @Override
                public void onRewardedAdClosed() {
                    showCallbackDone(mComplete);
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    mComplete = true;
                }

                @Override
                public void onRewardedAdFailedToShow(int i) {
                    // The SDK's own error code becomes nativeError and is also put into the text.
                    showCallbackFail(i, "RewardedAdCallback error: " + i);
                }
            };

            // Reached only from READY_TO_SHOW, because this format is built with canShowUnprepared
            // false. So mRewardedVideo holds the ad that finished loading.
            mRewardedVideo.show(getActivity(), cb);
        }

        @Override
        protected void internalHide() {
        }

        @Override
        protected boolean internalValidate() {
            return true;
        }

        private RewardedAd mRewardedVideo;
    }

    /**
     * A single listener handles both load events and show events for the InterstitialAd created in
     * internalLoad.
     */
    private class RequestInterstitial extends Request {
        private RequestInterstitial(String unit) {
            super(Format.UNIT_INTERSTITIAL, unit, false);
        }

        @Override
        public void destroy() {
            if (mInterstitial != null) {
                mInterstitial.setAdListener(null);
                mInterstitial = null;
            }
        }

        @Override
        protected void internalLoad() {
            AdListener adListener = new AdListener()
            {
                public void onAdLoaded() {
                    loadCallbackDone();
                }

                public void onAdFailedToLoad(int error) {
                    loadCallbackFail(error);
                }

                public void onAdOpened() {
                    nsAdMob_Native_OnPlaybackStart(mFormat, mUnit);
                }

                public void onAdClosed() {
                    // A closed interstitial is always reported as finished.
                    showCallbackDone(true);
                }

                public void onAdClicked() {
                    // Clicks are forwarded to native code and do not change the state.
                    nsAdMob_Native_OnAdClicked(mFormat, mUnit);
                }
            };

            // A fresh InterstitialAd is built on each load. Debug mode is read here, as for
            // rewarded ads.
            mInterstitial = new InterstitialAd(getActivity());
            mInterstitial.setAdUnitId(mDebugMode ? gTestInterstitialUnit : mUnit);
            mInterstitial.setAdListener(adListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
        }

        @Override
        protected void internalShow() {
            mInterstitial.show();
        }

        @Override
        protected void internalHide()
        {
        }

        @Override
        protected boolean internalValidate()
        {
            return true;
        }

        private InterstitialAd mInterstitial;
    };

    /**
     * Unlike the other formats, the AdView and its container are built once, in the constructor,
     * and reused. mReady records whether the view currently holds an ad, so later loads and hides
     * can report readiness without sending a new ad request.
     */
    private class RequestBanner extends Request {
        private RequestBanner(String unit) {
            super(Format.UNIT_BANNER, unit, true);

            mReady = false;

            mView = new AdView(getActivity());

            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // mReady is set before loadCallbackDone, so anything triggered by the native
                    // call sees the banner as loaded.
                    mReady = true;
                    loadCallbackDone();
                }

                public void onAdFailedToLoad(int error) {
                    mReady = false;
                    loadCallbackFail(error);
                }

                public void onAdClicked() {
                    nsAdMob_Native_OnAdClicked(mFormat, mUnit);
                }
            };

            mView.setAdListener(adListener);
            // The unit is fixed at construction, so debug mode affects only banners created after
            // it is set.
            final String adUnit = mDebugMode ? gTestBannerUnit : mUnit;
            mView.setAdUnitId(adUnit);
            mView.setAdSize(AdSize.SMART_BANNER);
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The view starts hidden and its container stays detached until internalShow.
            mView.setVisibility(View.GONE);
            mCont = new LinearLayout(getActivity());
            // Places the banner at the bottom centre of the full-screen container.
            mCont.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            mCont.addView(mView);
        }

        @Override
        public void destroy() {
            if (mView != null) {
                // The container is detached from the activity first, and the view removed from it,
                // before the SDK view is destroyed.
                ViewGroup parent = (ViewGroup)mCont.getParent();
                if (parent != null) {
                    parent.removeView(mCont);
                }
                mCont.removeView(mView);
                mCont = null;
                mView.setAdListener(null);
                mView.destroy();
                mView = null;
            }
        }

        protected void internalLoad() {
            // If the view already holds an ad, success is reported at once. load() has already set
            // LOADING, so the request moves to READY_TO_SHOW.
            if (mReady) {
                loadCallbackDone();
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mView.loadAd(adRequest);
            }
        }

        protected void internalShow() {
            // Playback start is reported before the view appears. If the banner is shown before
            // its load finishes, a later onAdLoaded or onAdFailedToLoad finds the state SHOWING
            // and only logs.
            nsAdMob_Native_OnPlaybackStart(mFormat, mUnit);
            mView.setVisibility(View.VISIBLE);
            // The container is added over the content on each show. internalHide removes it, so
            // the same container can be added again later.
            getActivity().addContentView(mCont, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        protected void internalHide() {
            mView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup)mCont.getParent();
            if (parent != null) {
                parent.removeView(mCont);
            }
            // Reports playback ended with finished false and resets the state to READY_TO_LOAD. If
            // the view still holds an ad, loadCallbackDone then moves it straight to
            // READY_TO_SHOW, so the banner can be shown again without a new precache.
            showCallbackDone(false);
            if (mReady) {
                loadCallbackDone();
            }
        }

        protected boolean internalValidate() {
            return true;
        }

        private AdView mView;
        private LinearLayout mCont;
        private boolean mReady;
    }

    public boolean nsAdMob_Init() {
        // Initializes the SDK for the host activity and always reports success.
        MobileAds.initialize(getActivity());
        return true;
    }

    public void nsAdMob_Terminate() {
        // Destroys each request's SDK objects and empties the map. Later precache calls create
        // fresh requests.
        for (Request request : mRequests.values()) {
            request.destroy();
        }
        mRequests.clear();
    }

    public void nsAdMob_DebugMode() {
        // Never reset once set.
        mDebugMode = true;
    }

    /**
     * Creates the request the first time an id is used. If the id already belongs to another
     * format, the mismatch is logged and load() still runs on the existing request, in that
     * request's own format.
     */
    public void nsAdMob_PrecacheInterstitial(String adId) {
        Request request = mRequests.get(adId);
        if (request == null) {
            request = new RequestInterstitial(adId);
            mRequests.put(adId, request);
        } else {
            if (!(request instanceof RequestInterstitial)) {
                Log.e(TAG, "ad type mismatch for id");
            }
        }

        request.load();
    }

    public void nsAdMob_PrecacheRewardedVideo(String adId) {
        Request request = mRequests.get(adId);
        if (request == null) {
            request = new RequestRewardedVideo(adId);
            mRequests.put(adId, request);
        } else {
            if (!(request instanceof RequestRewardedVideo)) {
                Log.e(TAG, "ad type mismatch for id");
            }
        }

        request.load();
    }

    public void nsAdMob_PrecacheBanner(String adId) {
        Request request = mRequests.get(adId);
        if (request == null) {
            request = new RequestBanner(adId);
            mRequests.put(adId, request);
        } else {
            if (!(request instanceof RequestBanner)) {
                Log.e(TAG, "ad type mismatch for id");
            }
        }

        request.load();
    }

    /**
     * useNotPreloaded matters only for banners. An unknown id is logged, and no native callback
     * fires for it.
     */
    public void nsAdMob_Show(String adId, boolean useNotPreloaded) {
        Request request = mRequests.get(adId);
        if (request != null) {
            request.show(useNotPreloaded);
        } else {
            Log.e(TAG, "ad id not found " + adId);
        }
    }

    public void nsAdMob_Cancel(String adId) {
        Request request = mRequests.get(adId);
        if (request != null) {
            // An unknown id is logged; otherwise the request decides whether a hide is possible.
            request.hide();
        } else {
            Log.e(TAG, "ad id not found " + adId);
        }
    }

    public boolean nsAdMob_Validate(String adId) {
        Request request = mRequests.get(adId);
        if (request != null) {
            return request.validate();
        } else {
            // An unknown id gives false, the same as a request that is not READY_TO_SHOW.
            return false;
        }
    }

    @Override
    protected void onResume()
    {
    }

    @Override
    protected void onPause()
    {
    }

    @Override
    public void onDestroy() {
        // Teardown of the activity runs the same cleanup as an explicit terminate.
        nsAdMob_Terminate();
    }

    /**
     * Keyed by the ad unit id passed in from native code, with one request per id whatever its
     * format.
     */
    private HashMap<String, Request> mRequests = new HashMap<String, Request>();
    private boolean mDebugMode = false;

    /**
     * Every callback receives the Format code and the unit id as the caller passed it, never the
     * test unit substituted in debug mode.
     */
    private static native void nsAdMob_Native_OnPrecacheFinished(int format, String adRequestId);
    private static native void nsAdMob_Native_OnPrecacheFailed(int format, String adRequestId, int nativeError, String nativeDescription, int errorType);
    private static native void nsAdMob_Native_OnPlaybackStart(int format, String adRequestId);
    private static native void nsAdMob_Native_OnPlaybackFinished(int format, String adRequestId, boolean finished);
    private static native void nsAdMob_Native_OnPlaybackFailed(int format, String adRequestId, int nativeError, String nativeDescription);
    private static native void nsAdMob_Native_OnAdClicked(int format, String adRequestId);

    /**
     * Used in place of mUnit in debug mode, one unit per format.
     */
    private static final String gTestRewardedVideoUnit = "ca-app-pub-3940256099942544/5224354917";
    private static final String gTestInterstitialUnit = "ca-app-pub-3940256099942544/1033173712";
    private static final String gTestBannerUnit = "ca-app-pub-3940256099942544/6300978111";
}
