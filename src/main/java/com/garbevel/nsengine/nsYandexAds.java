/*
 * Connects a native engine to the Yandex mobile ads SDK for banner, interstitial and rewarded ads,
 * keyed by an ad unit string. Each precache call creates or reuses one Request per unit in a map
 * and starts loading it; Show, Cancel and Validate look that request up by the same string. Every
 * Request runs a small state machine, READY_TO_LOAD to LOADING to READY_TO_SHOW to SHOWING and
 * back to READY_TO_LOAD. SDK listener callbacks drive those state changes and report each one to
 * native code through static native methods. Terminate, which onDestroy also calls, destroys every
 * request and empties the map.
 */
package com.garbevel.nsengine;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;
import com.yandex.mobile.ads.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.HashMap;

class nsYandexAds extends ActivitySlave
{
    private static final String TAG = "nsYandexAds";

    /**
     * Codes passed as the format argument of every native callback, so the native side knows which
     * kind of ad an event belongs to.
     */
    public final class Format{
        public static final int UNIT_BANNER = 2;
        public static final int UNIT_INTERSTITIAL = 1;
        public static final int UNIT_REWARDED = 0;
    }

    /**
     * Error classes sent with precache failures; ERROR_NO_FILL has the same value as ERROR_FATAL
     * (20), so native code receives both as one class.
     */
    public final class ErrorType{
        public static final int ERROR_NETWORK = 10;
        public static final int ERROR_FATAL = 20;
        public static final int ERROR_NO_FILL = ERROR_FATAL;
        public static final int NO_ERROR = 0;
    }

    public boolean nsYandexAds_Init()
    {
        return true;
    }
    /**
     * Destroys each request's SDK objects, then clears the map, so until units are precached again
     * Show and Cancel only log "not found" and Validate returns false.
     */
    public void nsYandexAds_Terminate()
    {
        for(Request req : mRequests.values()){
            req.destroy();
        }

        mRequests.clear();
    }

    public void nsYandexAds_DebugMode(){
        mDebugMode = true;
        // Turns on the SDK's debug error indicator and logging process-wide; nothing here turns
        // them off again.
        MobileAds.enableDebugErrorIndicator(true);
        MobileAds.enableLogging(true);
    }

    /**
     * The first call for a unit registers a new interstitial request; a unit already registered as
     * another type only gets an error log, and load then runs on that existing request.
     */
    public void nsYandexAds_PrecacheInterstitial(String unit)
    {
        Request rq = mRequests.get(unit);
        if(rq == null) {
            rq = new RequestInterstitial(unit);
            mRequests.put(unit, rq);
        }else {
            if(!(rq instanceof RequestInterstitial)){
                Log.e(TAG, "ad type mismatch for id");
            }
        }
        // On a request that is already loading or loaded this starts no new load; a READY_TO_SHOW
        // request re-reports precache finished instead.
        rq.load();
    }

    /**
     * Same registration and load flow as the interstitial variant, for rewarded units.
     */
    public void nsYandexAds_PrecacheRewardedVideo(String unit)
    {
        Request rq = mRequests.get(unit);
        if(rq == null) {
            rq = new RequestRewardedVideo(unit);
            mRequests.put(unit, rq);
        }else {
            if(!(rq instanceof RequestRewardedVideo)){
                Log.e(TAG, "ad type mismatch for id");
            }
        }
        rq.load();
    }

    /**
     * Same flow for banners; a malformed banner unit throws inside the RequestBanner constructor,
     * before anything is put in the map.
     */
    public void nsYandexAds_PrecacheBanner(String unit)
    {
        Request rq = mRequests.get(unit);
        if(rq == null) {
            rq = new RequestBanner(unit);
            mRequests.put(unit, rq);
        }else {
            if(!(rq instanceof RequestBanner)){
                Log.e(TAG, "ad type mismatch for id");
            }
        }
        rq.load();
    }
    /**
     * showNotReady only has an effect for banners, the one type built with canShowNotReady true;
     * an unknown unit is just logged, with no native failure callback.
     */
    public void nsYandexAds_Show(String unit, boolean showNotReady)
    {
        Request req = mRequests.get(unit);
        if(req != null){
            req.show(showNotReady);
        }else{
            Log.e(TAG, "ad id not found "+unit);
        }
    }
    /**
     * Only banners really leave the screen; for interstitial and rewarded ads internalHide is
     * empty and the request stays SHOWING until the SDK dismisses the ad.
     */
    public void nsYandexAds_Cancel(String unit)
    {
        Request req = mRequests.get(unit);
        if(req != null){
            req.hide();
        }else{
            Log.e(TAG, "ad id not found "+unit);
        }
    }

    /**
     * True only for a request in READY_TO_SHOW, because every internalValidate shown returns true;
     * unknown units give false.
     */
    public boolean nsYandexAds_Validate(String unit)
    {
        Request req = mRequests.get(unit);
        if(req != null){
            return req.validate();
        }

        return false;
    }

    /**
     * Nothing is paused or resumed here, so an attached banner stays on screen across pause and
     * resume.
     */
    @Override
    protected void onResume()
    {
    }

    @Override
    protected void onPause()
    {
    }

    @Override
    public void onDestroy()
    {
        nsYandexAds_Terminate();
    }

    /**
     * Static JNI entry points into the engine; format is a Format code and unit is the same string
     * the engine used as the map key.
     */
    private static native void nsYandexAds_Native_OnPrecacheFinished(int format, String unit);
    private static native void nsYandexAds_Native_OnPrecacheFailed(int format, String unit, int errCode, String errText, int errType);
    private static native void nsYandexAds_Native_OnPlaybackStart(int format, String unit);
    private static native void nsYandexAds_Native_OnPlaybackFinished(int format, String unit, boolean rewarded);
    private static native void nsYandexAds_Native_OnPlaybackFailed(int format, String unit, int errCode, String errText);
    private static native void nsYandexAds_Native_OnAdClicked(int format, String unit);

    /**
     * Life cycle of one request; a finished or failed show returns to READY_TO_LOAD, so every new
     * display needs a new precache.
     */
    enum RequestState{
        READY_TO_LOAD,
        LOADING,
        READY_TO_SHOW,
        SHOWING,
    }

    /**
     * Base class that owns the state machine; subclasses supply the SDK work through the internal*
     * hooks and call the *Callback* methods from SDK listeners, and each public entry checks
     * mState before calling a hook.
     */
    private abstract class Request{
        protected final String mUnit;
        protected final int mFormat;
        private RequestState mState;
        /**
         * Lets show() start while still LOADING when the caller passes showNotReady.
         */
        private boolean mCanShowUnprepared;
        public void load(){
            // Only an idle request starts a load; in LOADING the call is ignored apart from the
            // log, since a result is still to come.
            if(mState == RequestState.READY_TO_LOAD){
                mState = RequestState.LOADING;
                internalLoad();
            }else{
                Log.e(TAG, "trying to preload active ad");
                if(mState == RequestState.READY_TO_SHOW){
                    nsYandexAds_Native_OnPrecacheFinished(mFormat, mUnit);
                }
            }
        }

        protected abstract void internalLoad();

        protected void loadCallbackDone(){
            // READY_TO_LOAD is accepted as well as LOADING because a banner's internalHide calls
            // this right after showCallbackDone has reset the state, which makes an already loaded
            // banner showable again without a new request.
            if(mState == RequestState.READY_TO_LOAD || mState == RequestState.LOADING){
                mState = RequestState.READY_TO_SHOW;
                nsYandexAds_Native_OnPrecacheFinished(mFormat, mUnit);
            }else{
                Log.e(TAG, "loading callback when ad is not loading");
            }
        }
        protected void loadCallbackFail(AdRequestError error){
            // A failure that arrives in any other state is logged and dropped, so the state is not
            // changed.
            if(mState == RequestState.LOADING) {
                String errText = error.toString();
                int errCode = error.getCode();
                // SDK codes 2 and 4 are reported as no-fill (20) and every other code as network
                // (10); for example code 4 gives errType 20 and code 1 gives 10.
                int errType = (errCode == 2 || errCode == 4)? ErrorType.ERROR_NO_FILL: ErrorType.ERROR_NETWORK;

                // Going back to READY_TO_LOAD lets the next precache call retry.
                mState = RequestState.READY_TO_LOAD;
                nsYandexAds_Native_OnPrecacheFailed(mFormat, mUnit, error.getCode(), errText, errType);
            } else {
                Log.e(TAG, "loading callback when ad is not loading");
            }
        }

        public void show(boolean showNotReady){
            // Example: a banner in LOADING shown with showNotReady true goes to SHOWING and is
            // attached before its ad arrives. An interstitial in the same state reports playback
            // failed with code 0 and keeps its state.
            if(mState == RequestState.READY_TO_SHOW || (mState == RequestState.LOADING && showNotReady && mCanShowUnprepared)){
                mState = RequestState.SHOWING;
                internalShow();
            }else{
                nsYandexAds_Native_OnPlaybackFailed(mFormat, mUnit, 0, "not ready to show");
            }
        }

        protected void showCallbackDone(boolean rewarded){
            // A dismissal outside SHOWING is only logged, so a late callback cannot restart the
            // cycle.
            if(mState == RequestState.SHOWING){
                mState = RequestState.READY_TO_LOAD;
                nsYandexAds_Native_OnPlaybackFinished(mFormat, mUnit, rewarded);
            }else{
                Log.e(TAG, "show callback when ad is not showing");
            }
        }

        protected abstract void internalShow();

        protected void showCallbackFail(int errCode, String errText){
            if(mState == RequestState.SHOWING){
                mState = RequestState.READY_TO_LOAD;
                nsYandexAds_Native_OnPlaybackFailed(mFormat, mUnit, errCode, errText);
            }else{
                Log.e(TAG, "show callback when ad is not showing");
            }
        }

        public void hide(){
            // Requires SHOWING; each subclass decides whether hiding is possible and whether it
            // ends the show.
            if(mState == RequestState.SHOWING){
                internalHide();
            }else{
                Log.e(TAG, "trying to hide inactive ad");
            }
        }

        protected abstract void internalHide();

        /**
         * Checks state first, so internalValidate is only asked about a loaded, unshown ad.
         */
        public boolean validate(){
            if(mState == RequestState.READY_TO_SHOW){
                return internalValidate();
            }
            return false;
        }

        protected abstract boolean internalValidate();

        private Request(int format, String unit, boolean canShowNotReady){
            mFormat = format;
            mUnit = unit;
            mState = RequestState.READY_TO_LOAD;
            mCanShowUnprepared = canShowNotReady;
        }

        /**
         * No-op default; each subclass overrides it to release its SDK objects and can be called
         * more than once.
         */
        public void destroy(){

        }
    }

    /**
     * A single AdView and container are built once in the constructor and reused for every load
     * and show of the unit.
     */
    private class RequestBanner extends Request{
        /**
         * Set on the first successful load and never cleared here, so each later load reports done
         * at once without a new ad request.
         */
        private boolean mReady = false;
        private AdView mView;
        /**
         * Full-screen container that places the banner at the bottom centre; it is the view
         * actually added to and removed from the activity.
         */
        private LinearLayout mCont;
        @Override
        protected void internalLoad() {
            // A banner loaded earlier is reported as ready at once, moving the state from LOADING
            // to READY_TO_SHOW.
            if(mReady){
                loadCallbackDone();
                return;
            }
            AdRequest request = new AdRequest.Builder().build();
            mView.loadAd(request);
        }

        @Override
        protected void internalShow() {
            // Playback start is reported before the view is attached; the container is removed
            // again in internalHide, so the next show can add it once more.
            nsYandexAds_Native_OnPlaybackStart(mFormat, mUnit);
            mView.setVisibility(View.VISIBLE);

            getActivity().addContentView(mCont, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void internalHide() {
            mView.setVisibility(View.GONE);
            // The container may have no parent, for example after destroy, so removal is guarded.
            ViewGroup vg = (ViewGroup)mCont.getParent();
            if(vg != null){
                vg.removeView(mCont);
            }

            // Order matters: showCallbackDone first resets the state to READY_TO_LOAD, and only
            // then does loadCallbackDone accept the already loaded banner and move it to
            // READY_TO_SHOW. Example: a banner shown while still loading gets onAdLoaded during
            // SHOWING, which is only logged; on hide, mReady makes it ready again here.
            showCallbackDone(false);
            if(mReady){
                loadCallbackDone();
            }
        }

        @Override
        protected boolean internalValidate() {
            return true;
        }

        @Override
        public void destroy() {
            // mView is set to null at the end, so a second destroy does nothing.
            if(mView != null){
                ViewGroup vg = (ViewGroup)mCont.getParent();
                if(vg != null){
                    vg.removeView(mCont);
                }
                mCont.removeView(mView);
                mCont = null;

                mView.setAdEventListener(null);
                mView.destroy();
                mView = null;
            }
        }

        /**
         * Banners may show before their ad has loaded, hence canShowNotReady true.
         */
        private RequestBanner( String unit){
            super(Format.UNIT_BANNER, unit, true);

            AdEventListener listener = new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    // mReady is set before loadCallbackDone so that internalHide can still report
                    // the load if the callback arrives during a show.
                    mReady = true;
                    loadCallbackDone();
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    loadCallbackFail(adRequestError);
                }

                @Override
                public void onAdOpened() {
                    // onAdOpened is reported to the engine as a click.
                    nsYandexAds_Native_OnAdClicked(mFormat, mUnit);
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {

                }
            };

            mView = new AdView(getActivity());
            mView.setAdEventListener(listener);

            // unit id has the form "<width>x<height>.<blockId>"
            String[] parts = unit.split("\\.");
            // Example: "320x50.abc" gives AdSize(320, 50) and block id "abc"; a unit with no dot,
            // no "x" or non-numeric sizes throws here, and only the text between the first and
            // second dot becomes the block id.
            String[] adSizeParts = parts[0].split("x");
            mView.setAdSize(new AdSize(Integer.parseInt(adSizeParts[0]), Integer.parseInt(adSizeParts[1])));
            mView.setBlockId(parts[1]);

            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Hidden until internalShow makes it visible.
            mView.setVisibility(View.GONE);

            mCont = new LinearLayout(getActivity());
            mCont.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            mCont.addView(mView);
        }
    }

    /**
     * Rewarded ad whose SDK object is replaced on every load, with the whole unit string as block
     * id.
     */
    private class RequestRewardedVideo extends Request{
        private RewardedAd mRewardedVideo;
        @Override
        protected void internalLoad() {
            // A new listener comes with each load, so its reward flag always starts false for the
            // new ad.
            RewardedAdEventListener listener = new RewardedAdEventListener() {
                private boolean mRewarded = false;
                @Override
                public void onAdLoaded() {
                    loadCallbackDone();
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    loadCallbackFail(adRequestError);
                }

                @Override
                public void onAdShown() {
                    // Playback start comes from the SDK's shown event, not from internalShow.
                    nsYandexAds_Native_OnPlaybackStart(mFormat, mUnit);
                }

                @Override
                public void onAdDismissed() {
                    // Reports whether onRewarded fired before the ad was dismissed.
                    showCallbackDone(mRewarded);
                }

                @Override
                public void onAdOpened() {
                    nsYandexAds_Native_OnAdClicked(mFormat, mUnit);
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onRewarded(Reward reward) {
                    mRewarded = true;
                }
            };

            // A fresh RewardedAd is created on every load, and the previous one is destroyed. Its
            // block id is the whole unit string, unlike banners.
            destroy();
            mRewardedVideo = new RewardedAd(getActivity());
            mRewardedVideo.setBlockId(mUnit);

            mRewardedVideo.setRewardedAdEventListener(listener);

            AdRequest request = new AdRequest.Builder().build();
            mRewardedVideo.loadAd(request);
        }

        @Override
        protected void internalShow() {
            mRewardedVideo.show();
        }

        /**
         * Cancel on a showing rewarded ad changes nothing; only the SDK's dismissal ends the show.
         */
        @Override
        protected void internalHide() {
            // can't hide
        }

        @Override
        protected boolean internalValidate() {
            return true;
        }

        @Override
        public void destroy() {
            // As with the interstitial, there is no ad before the first load.
            if (mRewardedVideo != null) {
                mRewardedVideo.setRewardedAdEventListener(null);
                mRewardedVideo.destroy();
                mRewardedVideo = null;
            }
        }

        private RequestRewardedVideo( String unit){
            // Rewarded ads can be shown only once loaded.
            super(Format.UNIT_REWARDED, unit, false);
        }
    }

    /**
     * Interstitial flow that matches the rewarded one: a new SDK object and listener on each load,
     * and show and dismissal reported through the listener.
     */
    private class RequestInterstitial extends Request{
        private InterstitialAd mInterstitial;

        @Override
        protected void internalLoad() {
            InterstitialEventListener listener = new InterstitialEventListener() {
                @Override
                public void onInterstitialLoaded() {
                    loadCallbackDone();
                }
                @Override
                public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
                    loadCallbackFail(adRequestError);
                }
                @Override
                public void onInterstitialShown() {
                    nsYandexAds_Native_OnPlaybackStart(mFormat, mUnit);
                }

                @Override
                public void onInterstitialDismissed() {
                    // Interstitials always report rewarded as false.
                    showCallbackDone(false);
                }

                @Override
                public void onAdOpened() {
                    nsYandexAds_Native_OnAdClicked(mFormat, mUnit);
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {

                }
            };
            // A fresh InterstitialAd is created on every load, after the previous one is destroyed,
            // and it is bound to a listener that reports back into this request's state machine.
            destroy();
            mInterstitial = new InterstitialAd(getActivity());
            mInterstitial.setBlockId(mUnit);
            mInterstitial.setInterstitialEventListener(listener);

            AdRequest request = new AdRequest.Builder().build();
            mInterstitial.loadAd(request);
        }

        @Override
        protected void internalShow() {
            // show() calls this only in READY_TO_SHOW, since canShowNotReady is false, so
            // mInterstitial has already been created by a load.
            mInterstitial.show();
        }

        @Override
        protected void internalHide() {
            // can't hide
        }

        @Override
        public void destroy(){
            if(mInterstitial != null) {
                mInterstitial.setInterstitialEventListener(null);
                mInterstitial.destroy();
                mInterstitial = null;
            }
        }

        @Override
        protected boolean internalValidate() {
            return true;
        }

        private RequestInterstitial( String unit){
            // Interstitials can be shown only once loaded.
            super(Format.UNIT_INTERSTITIAL, unit, false);
        }
    }

    /**
     * One request per unit string; entries stay in the map until Terminate clears it.
     */
    private HashMap<String, Request> mRequests = new HashMap<>();

    private boolean mDebugMode = false;
}
