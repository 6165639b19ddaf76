/*
 * Bridges a native engine to the Audience Network SDK for rewarded video, interstitial and banner
 * ads, keyed by the unit string passed from native code. Each precache call finds or creates one
 * Request per unit in mRequests and asks it to load, and later show, cancel and validate calls
 * look up the same unit. Each Request runs a small state machine whose transitions are driven by
 * its SDK listener, and each outcome is reported to native code through the static native
 * callbacks. Terminate, which onDestroy also runs, destroys every request and empties the map.
 */
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.garbevel.nsengine.ActivitySlave;

import java.util.HashMap;

class nsFacebookAds extends ActivitySlave
{
    private static final String TAG = "nsFacebookAds";

    /**
     * Error categories sent as the last argument of nsFacebookAds_Native_OnPrecacheFailed;
     * loadCallbackFail picks one for each SDK error code.
     */
    public final class ErrorType
    {
        public static final int NO_ERROR = 0;
        public static final int ERROR_NETWORK = 10;
        public static final int ERROR_NO_FILL = 20;
        public static final int ERROR_FATAL = 30;
    }

    /**
     * Format codes passed as the first argument of every native callback, so native code can tell
     * which ad type an event belongs to.
     */
    public final class Format
    {
        public static final int UNIT_REWARDED = 0;
        public static final int UNIT_INTERSTITIAL = 1;
        public static final int UNIT_BANNER = 2;
    }

    /**
     * Lifecycle of a Request: load moves READY_TO_LOAD to LOADING, a load callback moves on to
     * READY_TO_SHOW or back to READY_TO_LOAD, show moves to SHOWING, and a show callback returns
     * to READY_TO_LOAD.
     */
    enum RequestState
    {
        READY_TO_LOAD,
        LOADING,
        READY_TO_SHOW,
        SHOWING
    }

    /**
     * Prepended to the unit to form the placement id when debug mode is on; the rewarded and
     * banner prefixes below follow the same rule.
     */
    private static final String gTestInterstitialPrefix = "IMG_16_9_APP_INSTALL#";
    private static final String gTestRewardedVideoPrefix = "VID_HD_16_9_15S_APP_INSTALL#";
    private static final String gTestBannerPrefix = "IMG_16_9_APP_INSTALL#";

    /**
     * One request per unit string; entries are added by the precache methods and removed only by
     * nsFacebookAds_Terminate.
     */
    private HashMap<String, Request> mRequests = new HashMap<String, Request>();
    /**
     * Read whenever a placement id is built: banners read it once in their constructor,
     * interstitial and rewarded requests on every load, so enabling debug mode does not change
     * banners created before it.
     */
    private boolean mDebugMode = false;

    public boolean nsFacebookAds_Init()
    {
        // Returns true without checking any result of the SDK initialisation.
        AudienceNetworkAds.initialize(getActivity());
        return true;
    }

    public void nsFacebookAds_Terminate()
    {
        // Destroying first discards each listener, so SDK events that arrive afterwards no longer
        // change request state or reach native code.
        for (Request vRequest : mRequests.values())
        {
            vRequest.destroy();
        }
        mRequests.clear();
    }

    public void nsFacebookAds_DebugMode()
    {
        mDebugMode  = true;
        // Turns on SDK test mode; requests built or loaded afterwards also use the test prefixes.
        AdSettings.setTestMode(true);
    }

    public void nsFacebookAds_PrecacheInterstitial(String unit)
    {
        // A unit that is already registered is reused as it is; a different ad type under the same
        // unit is only logged, and load is still called on the existing request.
        Request vRequest = mRequests.get(unit);
        if (vRequest == null)
        {
            vRequest = new RequestInterstitial(unit);
            mRequests.put(unit, vRequest);
        }
        else
        {
            if (!(vRequest instanceof RequestInterstitial))
            {
                Log.e(TAG, "ad type mismatch for id");
            }
        }

        // Precaching a unit that is already loaded does not reload it; load just repeats the
        // precache-finished callback.
        vRequest.load();
    }

    public void nsFacebookAds_PrecacheRewardedVideo(String unit)
    {
        // Same lookup-or-create rule as the interstitial precache, here with a rewarded request.
        Request vRequest = mRequests.get(unit);
        if (vRequest == null)
        {
            vRequest = new RequestRewardedVideo(unit);
            mRequests.put(unit, vRequest);
        }
        else
        {
            if (!(vRequest instanceof RequestRewardedVideo))
            {
                Log.e(TAG, "ad type mismatch for id");
            }
        }

        vRequest.load();
    }

    public void nsFacebookAds_PrecacheBanner(String unit)
    {
        // A banner builds its AdView once, in its constructor, so its placement id and debug
        // prefix are fixed at the first precache.
        Request vRequest = mRequests.get(unit);
        if (vRequest == null)
        {
            vRequest = new RequestBanner(unit);
            mRequests.put(unit, vRequest);
        }
        else
        {
            if (!(vRequest instanceof RequestBanner))
            {
                Log.e(TAG, "ad type mismatch for id");
            }
        }

        vRequest.load();
    }

    public void nsFacebookAds_Show(String unit, boolean unprepared)
    {
        // An unknown unit is only logged, and no playback-failed callback is sent for it.
        Request vRequest = mRequests.get(unit);
        if (vRequest != null)
        {
            vRequest.show(unprepared);
        }
        else
        {
            Log.e(TAG, "ad id not found " + unit);
        }
    }

    public void nsFacebookAds_Cancel(String unit)
    {
        // hide reaches internalHide, which removes the view for banners and does nothing for
        // interstitial and rewarded requests.
        Request vRequest = mRequests.get(unit);
        if (vRequest != null)
        {
            vRequest.hide();
        }
        else
        {
            Log.e(TAG, "ad id not found " + unit);
        }
    }

    public boolean nsFacebookAds_Validate(String unit)
    {
        // False for unknown units and for any request not in READY_TO_SHOW.
        Request vRequest = mRequests.get(unit);
        if (vRequest != null)
        {
            return vRequest.validate();
        }
        return false;
    }

    @Override
    protected void onPause()
    {
    }

    @Override
    protected void onResume()
    {
    }

    @Override
    public void onDestroy()
    {
        // Releases all ad objects along with the host activity, which each of them was created
        // with as its context.
        nsFacebookAds_Terminate();
    }

    /**
     * Callbacks into native engine code; each passes the Format code and the unit, so native code
     * can route the event.
     */
    private static native void nsFacebookAds_Native_OnAdClicked(int format, String unit);

    /**
     * On precache the error code comes from the SDK, but playback codes are set here: 0 not ready,
     * 1 invalidated, 2 show returned false.
     */
    private static native void nsFacebookAds_Native_OnPlaybackFailed(int format, String unit, int errorCode, String errorMessage);

    /**
     * rewarded is the completion flag for rewarded video, always true for interstitials and always
     * false for banners.
     */
    private static native void nsFacebookAds_Native_OnPlaybackFinished(int format, String unit, boolean rewarded);

    private static native void nsFacebookAds_Native_OnPlaybackStart(int format, String unit);

    private static native void nsFacebookAds_Native_OnPrecacheFailed(int format, String unit, int errorCode, String errorMessage, int errorType);

    private static native void nsFacebookAds_Native_OnPrecacheFinished(int format, String unit);

    /**
     * Holds the state shared by all ad types; subclasses supply the SDK calls through the internal
     * methods and report SDK results back through the callback methods, which enforce the state
     * rules.
     */
    private abstract class Request
    {
        protected final int mFormat;
        protected final String mUnit;
        private RequestState mState;
        /**
         * True only for banners, whose view can be put on screen before its ad has arrived.
         */
        private boolean mCanShowUnprepared;

        private Request(int format, String unit, boolean canShowUnprepared)
        {
            mFormat = format;
            mUnit = unit;
            mState = RequestState.READY_TO_LOAD;
            mCanShowUnprepared = canShowUnprepared;
        }

        public void load()
        {
            // A load from LOADING or SHOWING is ignored apart from the log; from READY_TO_SHOW it
            // re-sends precache finished, so a repeated precache still gets an answer.
            if (mState == RequestState.READY_TO_LOAD)
            {
                mState = RequestState.LOADING;
                // The state is set before internalLoad because an already loaded banner calls
                // loadCallbackDone synchronously from inside it, and that call requires LOADING or
                // READY_TO_LOAD.
                internalLoad();
            }
            else
            {
                Log.e(TAG, "trying to preload active ad");
                if (mState == RequestState.READY_TO_SHOW)
                {
                    nsFacebookAds_Native_OnPrecacheFinished(mFormat, mUnit);
                }
            }
        }

        protected void loadCallbackDone()
        {
            // READY_TO_LOAD is accepted so a banner can report itself ready again right after a
            // hide; a load that completes while SHOWING, as for a banner shown unprepared, is
            // dropped here.
            if (mState != RequestState.READY_TO_LOAD && mState != RequestState.LOADING)
            {
                Log.e(TAG, "loading callback when ad is not loading");
                return;
            }
            mState = RequestState.READY_TO_SHOW;
            nsFacebookAds_Native_OnPrecacheFinished(mFormat, mUnit);
        }

        protected void loadCallbackFail(AdError error)
        {
            if (mState != RequestState.LOADING)
            {
                Log.e(TAG, "loading callback when ad is not loading");
                return;
            }
            int vErrorCode = error.getErrorCode();
            String vErrorMessage = error.getErrorMessage();
            // map SDK error codes to engine error categories
            int vErrorType;
            // For example, code 1001 gives ERROR_NO_FILL, 7005 gives ERROR_FATAL, and any code not
            // listed gives ERROR_NETWORK.
            if (vErrorCode == 7006 || vErrorCode == 7005)
            {
                vErrorType = ErrorType.ERROR_FATAL;
            }
            else if (vErrorCode == 1001 || vErrorCode == 1002)
            {
                vErrorType = ErrorType.ERROR_NO_FILL;
            }
            else
            {
                vErrorType = ErrorType.ERROR_NETWORK;
            }
            // Returning to READY_TO_LOAD lets the next precache start a new load.
            mState = RequestState.READY_TO_LOAD;
            nsFacebookAds_Native_OnPrecacheFailed(mFormat, mUnit, vErrorCode, vErrorMessage, vErrorType);
        }

        /**
         * Worked case: an interstitial in LOADING with unprepared true fails because
         * mCanShowUnprepared is false, while a banner in the same state goes to SHOWING and its
         * view is added before its ad arrives.
         */
        public void show(boolean unprepared)
        {
            // a still loading ad may be shown only if the caller allows it and the format supports it
            if (mState != RequestState.READY_TO_SHOW && (mState != RequestState.LOADING || !unprepared || !mCanShowUnprepared))
            {
                // A failure here leaves the state unchanged, so a load in progress keeps running.
                nsFacebookAds_Native_OnPlaybackFailed(mFormat, mUnit, 0, "not ready to show");
            }
            else
            {
                // Set before internalShow because rewarded and interstitial requests may call
                // showCallbackFail from inside it, and that call requires SHOWING.
                mState = RequestState.SHOWING;
                internalShow();
            }
        }

        protected void showCallbackDone(boolean rewarded)
        {
            if (mState != RequestState.SHOWING)
            {
                Log.e(TAG, "show callback when ad is not showing");
                return;
            }
            // After a finished show a new precache is needed before the next show, except for
            // banners, which re-enter READY_TO_SHOW on hide.
            mState = RequestState.READY_TO_LOAD;
            nsFacebookAds_Native_OnPlaybackFinished(mFormat, mUnit, rewarded);
        }

        protected void showCallbackFail(int errorCode, String errorMessage)
        {
            if (mState != RequestState.SHOWING)
            {
                Log.e(TAG, "show callback when ad is not showing");
                return;
            }
            // A failed show also frees the request for a new load.
            mState = RequestState.READY_TO_LOAD;
            nsFacebookAds_Native_OnPlaybackFailed(mFormat, mUnit, errorCode, errorMessage);
        }

        public void hide()
        {
            if (mState == RequestState.SHOWING)
            {
                internalHide();
            }
            else
            {
                Log.e(TAG, "trying to hide inactive ad");
            }
        }

        public boolean validate()
        {
            // The subclass check runs only in READY_TO_SHOW, so it only ever inspects an ad that
            // has finished loading.
            if (mState == RequestState.READY_TO_SHOW)
            {
                return internalValidate();
            }
            return false;
        }

        /**
         * Does nothing by default; each subclass here overrides it to release its SDK objects.
         */
        public void destroy()
        {
        }

        protected abstract void internalHide();

        protected abstract void internalLoad();

        protected abstract void internalShow();

        protected abstract boolean internalValidate();
    }

    private class RequestBanner extends Request
    {
        /**
         * Set by the listener and kept across shows, so a banner asks the SDK for an ad only until
         * one loads, and again after an error clears the flag.
         */
        private boolean mReady = false;
        NsAdListener mAdListener;
        private AdView mView;
        private AdView.AdViewLoadConfig mLoadConfig;
        private LinearLayout mCont;

        private RequestBanner(String unit)
        {
            super(Format.UNIT_BANNER, unit, true);
            String vPlacement = mDebugMode ? gTestBannerPrefix + mUnit : mUnit;
            AdSize vSize = AdSize.BANNER_HEIGHT_90;
            mAdListener = new NsAdListener();
            mView = new AdView(getActivity(), vPlacement, vSize);
            mLoadConfig = mView.buildLoadAdConfig().withAdListener(mAdListener).build();
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Hidden until internalShow; the container is attached to the activity only while the
            // banner is showing.
            mView.setVisibility(View.GONE);
            mCont = new LinearLayout(getActivity());
            // Anchors the banner at the bottom centre of the full-screen container added on show.
            mCont.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mCont.addView(mView);
        }

        @Override
        protected void internalLoad()
        {
            // An already loaded banner finishes at once without a new SDK request; load has
            // already set LOADING, which loadCallbackDone accepts.
            if (mReady)
            {
                loadCallbackDone();
                return;
            }
            mView.loadAd(mLoadConfig);
        }

        @Override
        protected void internalShow()
        {
            // The start callback fires before the view becomes visible, even when the ad is still
            // loading.
            nsFacebookAds_Native_OnPlaybackStart(mFormat, mUnit);
            mView.setVisibility(View.VISIBLE);
            // Adds the container on top of the activity content; internalHide and destroy detach
            // it again, and it must be detached before it can be added a second time, since a view
            // with a parent cannot be added again.
            getActivity().addContentView(mCont, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void internalHide()
        {
            mView.setVisibility(View.GONE);
            ViewGroup vParent = (ViewGroup) mCont.getParent();
            if (vParent != null)
            {
                vParent.removeView(mCont);
            }
            // Order matters: showCallbackDone moves SHOWING to READY_TO_LOAD, then
            // loadCallbackDone accepts READY_TO_LOAD, moves on to READY_TO_SHOW and re-sends
            // precache finished. In the reverse order the load step would be rejected while still
            // SHOWING.
            showCallbackDone(false);
            // an already loaded banner can be shown again right away
            if (mReady)
            {
                loadCallbackDone();
            }
        }

        @Override
        protected boolean internalValidate()
        {
            // A loaded banner is always treated as valid, with no invalidation check.
            return true;
        }

        @Override
        public void destroy()
        {
            // After the listener is discarded, SDK events that arrive later no longer touch the
            // request state or reach native code.
            NsAdListener vListener = mAdListener;
            if (vListener != null)
            {
                vListener.Discard();
                mAdListener = null;
            }
            if (mView != null)
            {
                ViewGroup vParent = (ViewGroup) mCont.getParent();
                if (vParent != null)
                {
                    vParent.removeView(mCont);
                }
                mCont.removeView(mView);
                mCont = null;
                mView.destroy();
                mView = null;
            }
        }

        private class NsAdListener implements AdListener
        {
            boolean mDiscard = false;

            @Override
            public void onAdLoaded(Ad ad)
            {
                // mReady is set even on a discarded listener; only the calls into request state
                // and native code are suppressed.
                mReady = true;
                if (!mDiscard)
                {
                    loadCallbackDone();
                }
            }

            @Override
            public void onError(Ad ad, AdError error)
            {
                // Clearing mReady makes the next internalLoad request a fresh ad from the SDK.
                mReady = false;
                if (!mDiscard)
                {
                    loadCallbackFail(error);
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                if (!mDiscard)
                {
                    // Clicks are forwarded in any state and do not change it.
                    nsFacebookAds_Native_OnAdClicked(mFormat, mUnit);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
            }

            void Discard()
            {
                mDiscard = true;
            }
        }
    }

    private class RequestRewardedVideo extends Request
    {
        private NsRewardedVideoAdListener mAdListener;
        private RewardedVideoAd mRewardedVideo;

        private RequestRewardedVideo(String unit)
        {
            // Rewarded videos cannot be shown while still loading.
            super(Format.UNIT_REWARDED, unit, false);
        }

        @Override
        protected void internalLoad()
        {
            // Each load replaces the previous ad object: destroy discards the old listener so late
            // events from the old ad are ignored, and the fresh listener starts with its rewarded
            // flag false.
            destroy();
            mAdListener = new NsRewardedVideoAdListener();
            mRewardedVideo = new RewardedVideoAd(getActivity(), mDebugMode ? gTestRewardedVideoPrefix + mUnit : mUnit);
            RewardedVideoAd.RewardedVideoLoadAdConfig vConfig = mRewardedVideo.buildLoadAdConfig().withAdListener(mAdListener).build();
            mRewardedVideo.loadAd(vConfig);
        }

        @Override
        protected void internalShow()
        {
            // An invalidated ad, or a false return from show, ends the show at once through
            // showCallbackFail, so native code gets playback failed instead of start.
            if (mRewardedVideo.isAdInvalidated())
            {
                showCallbackFail(1, "ad was invalidated");
            }
            else if (!mRewardedVideo.show())
            {
                showCallbackFail(2, "ad failed to show");
            }
            else
            {
                // Playback start is reported as soon as show accepts; for interstitials it comes
                // from the displayed event instead.
                nsFacebookAds_Native_OnPlaybackStart(mFormat, mUnit);
            }
        }

        @Override
        protected void internalHide()
        {
        }

        @Override
        protected boolean internalValidate()
        {
            // Only reached in READY_TO_SHOW, when mRewardedVideo holds the loaded ad.
            return !mRewardedVideo.isAdInvalidated();
        }

        @Override
        public void destroy()
        {
            NsRewardedVideoAdListener vListener = mAdListener;
            if (vListener != null)
            {
                vListener.Discard();
                mAdListener = null;
            }
            RewardedVideoAd vRewardedVideo = mRewardedVideo;
            if (vRewardedVideo != null)
            {
                vRewardedVideo.destroy();
                mRewardedVideo = null;
            }
        }

        class NsRewardedVideoAdListener implements RewardedVideoAdListener
        {
            private boolean mRewarded = false;
            private boolean mDiscard = false;

            @Override
            public void onAdLoaded(Ad ad)
            {
                if (!mDiscard)
                {
                    loadCallbackDone();
                }
            }

            @Override
            public void onError(Ad ad, AdError error)
            {
                if (!mDiscard)
                {
                    loadCallbackFail(error);
                }
            }

            @Override
            public void onRewardedVideoCompleted()
            {
                // Recorded without checking discard and reported only when the video is closed; a
                // video closed before completion reports false.
                mRewarded = true;
            }

            @Override
            public void onRewardedVideoClosed()
            {
                if (!mDiscard)
                {
                    // Closing is the only event that ends a successful rewarded show and frees the
                    // request for a new load.
                    showCallbackDone(mRewarded);
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                if (!mDiscard)
                {
                    nsFacebookAds_Native_OnAdClicked(mFormat, mUnit);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
            }

            void Discard()
            {
                mDiscard = true;
            }
        }
    }

    private class RequestInterstitial extends Request
    {
        private NsInterstitialAdListener mAdListener;
        private InterstitialAd mInterstitial;

        private RequestInterstitial(String unit)
        {
            super(Format.UNIT_INTERSTITIAL, unit, false);
        }

        @Override
        protected void internalLoad()
        {
            // Same replace-on-load rule as rewarded video: the old ad and its listener are dropped
            // before a new one is built.
            destroy();
            mAdListener = new NsInterstitialAdListener();
            mInterstitial = new InterstitialAd(getActivity(), mDebugMode ? gTestInterstitialPrefix + mUnit : mUnit);
            InterstitialAd.InterstitialLoadAdConfig vConfig = mInterstitial.buildLoadAdConfig().withAdListener(mAdListener).build();
            mInterstitial.loadAd(vConfig);
        }

        @Override
        protected void internalShow()
        {
            // On success nothing is reported here; start and finish come from the displayed and
            // dismissed events.
            if (mInterstitial.isAdInvalidated())
            {
                showCallbackFail(1, "ad was invalidated");
            }
            else if (!mInterstitial.show())
            {
                showCallbackFail(2, "ad failed to show");
            }
        }

        @Override
        protected void internalHide()
        {
        }

        @Override
        protected boolean internalValidate()
        {
            return !mInterstitial.isAdInvalidated();
        }

        @Override
        public void destroy()
        {
            NsInterstitialAdListener vListener = mAdListener;
            if (vListener != null)
            {
                vListener.Discard();
                mAdListener = null;
            }
            InterstitialAd vInterstitial = mInterstitial;
            if (vInterstitial != null)
            {
                vInterstitial.destroy();
                mInterstitial = null;
            }
        }

        class NsInterstitialAdListener implements InterstitialAdListener
        {
            boolean mDiscard = false;

            @Override
            public void onAdLoaded(Ad ad)
            {
                if (!mDiscard)
                {
                    loadCallbackDone();
                }
            }

            @Override
            public void onError(Ad ad, AdError error)
            {
                if (!mDiscard)
                {
                    loadCallbackFail(error);
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                if (!mDiscard)
                {
                    nsFacebookAds_Native_OnPlaybackStart(mFormat, mUnit);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                if (!mDiscard)
                {
                    // Interstitials have no reward signal, so dismissal always reports rewarded as
                    // true.
                    showCallbackDone(true);
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                if (!mDiscard)
                {
                    nsFacebookAds_Native_OnAdClicked(mFormat, mUnit);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
            }

            void Discard()
            {
                mDiscard = true;
            }
        }
    }
}
