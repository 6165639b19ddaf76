/*
 * Connects a native engine to the IronSource mediation SDK for rewarded video, interstitial and
 * banner ads, running as an ActivitySlave of the host activity. nsIronSrc_Init installs the SDK
 * listeners and starts the SDK. The nsIronSrc_* entry points then create, show, cancel and check
 * Request objects, found by unit type and unit string. Each Request runs a small state machine
 * whose transitions fire static native callbacks, while SDK listener callbacks carry loads and
 * shows through to completion. At most one rewarded and one interstitial request exist at a time,
 * held in fields that the listeners read and clear; banners live in a map keyed by unit.
 */
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.garbevel.nsengine.ActivitySlave;

import java.util.HashMap;
import java.util.Iterator;

class nsIronSrc extends ActivitySlave
{
    private static final String TAG = "nsIronSrc";

    /**
     * The single rewarded request, or null. It is cleared after a close or a show failure, so each
     * rewarded show needs a fresh precache.
     */
    private RequestRewardedVideo mRewardedRequest = null;
	/**
	 * The single interstitial request, or null. It is cleared after a load failure, a close or a
	 * show failure.
	 */
	private RequestInterstitial mInterstitialRequest = null;
	/**
	 * Banner requests keyed by unit string, so several banners can coexist. Entries leave on
	 * terminate or when a banner's screen is dismissed.
	 */
	private HashMap<String, RequestBanner> mBannerRequests;

	private boolean mDebugMode;

	nsIronSrc()
	{
		mBannerRequests = new HashMap<String, RequestBanner>();
		mDebugMode = false;
	}

	/**
	 * The listeners are installed before IronSource.init so that no early SDK event is missed.
	 * appKey must not be null because isEmpty is called on it; an empty key falls back to manifest
	 * metadata. Returns false only when no key is found either way.
	 */
	public boolean nsIronSrc_Init(String appKey)
	{
		IronSource.setRewardedVideoListener(new RewardedVideoListener() {
			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoAdStarted() {
			}

			@Override
			public void onRewardedVideoAdEnded() {
			}

			@Override
			public void onRewardedVideoAdRewarded(Placement placement) {
				// The reward callback only records the name and amount; they are reported to
				// native when the ad closes.
				if(mRewardedRequest == null || placement == null)
				{
					return;
				}
				mRewardedRequest.setRewarded(placement.getRewardName(), placement.getRewardAmount());
			}

			@Override
			public void onRewardedVideoAdClosed() {
				if(mRewardedRequest == null)
				{
					return;
				}

				// Reports the stored reward, which stays at its defaults of "" and 0 if no reward
				// callback came before the close. The request is then dropped.
				mRewardedRequest.showCallbackDone(mRewardedRequest.getReward(), mRewardedRequest.getAmount());
				mRewardedRequest.destroy();
				mRewardedRequest = null;
			}

			@Override
			public void onRewardedVideoAvailabilityChanged(boolean available) {
				// Completes a load that internalLoad could not finish at once, since the request
				// stays LOADING until availability turns true. A false value is ignored. A true
				// value while the request is READY_TO_SHOW or SHOWING only logs inside
				// loadCallbackDone.
				if(available && mRewardedRequest != null)
				{
					mRewardedRequest.loadCallbackDone();
				}
			}

			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
				if(mRewardedRequest == null)
				{
					return;
				}

				// The request is dropped after the failure, so a new precache is needed before
				// retrying.
				mRewardedRequest.showCallbackFail(ironSourceError.getErrorCode(), ironSourceError.toString());
				mRewardedRequest.destroy();
				mRewardedRequest = null;
			}

			@Override
			public void onRewardedVideoAdClicked(Placement placement) {
				if(mRewardedRequest == null || placement == null)
				{
					return;
				}

				// Clicks go straight to native and leave the request state unchanged.
				nsIronSrc_Native_OnAdClicked(mRewardedRequest.mUnitType, mRewardedRequest.mUnit);
			}
		});

		IronSource.setInterstitialListener(new InterstitialListener() {
			@Override
			public void onInterstitialAdReady() {
				if(mInterstitialRequest == null)
				{
					return;
				}
				// Finishes a load that internalLoad did not find ready right away.
				mInterstitialRequest.loadCallbackDone();
			}

			@Override
			public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
				if(mInterstitialRequest == null)
				{
					return;
				}
				// The request is dropped after reporting, so a later precache can create a new
				// one.
				mInterstitialRequest.loadCallbackFail(ironSourceError.getErrorCode(), ironSourceError.toString());
				mInterstitialRequest.destroy();
				mInterstitialRequest = null;
			}

			@Override
			public void onInterstitialAdOpened() {
			}

			@Override
			public void onInterstitialAdClosed() {
				if(mInterstitialRequest == null)
				{
					return;
				}

				// Interstitials carry no reward, so a close reports an empty name and zero.
				mInterstitialRequest.showCallbackDone("", 0);
				mInterstitialRequest.destroy();
				mInterstitialRequest = null;
			}

			@Override
			public void onInterstitialAdShowSucceeded() {
			}

			@Override
			public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
				if(mInterstitialRequest == null)
				{
					return;
				}

				mInterstitialRequest.showCallbackFail(ironSourceError.getErrorCode(), ironSourceError.toString());
				mInterstitialRequest.destroy();
				mInterstitialRequest = null;
			}

			@Override
			public void onInterstitialAdClicked() {
				if(mInterstitialRequest == null)
				{
					return;
				}

				nsIronSrc_Native_OnAdClicked(mInterstitialRequest.mUnitType, mInterstitialRequest.mUnit);
			}
		});

		if(appKey.isEmpty())
		{
			try {
				String packageName = getActivity().getPackageName();
				ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// If metaData is null or the lookup throws, the exception is caught and printed.
				// appKey can then be null, which the check below handles.
				appKey = ai.metaData.getString("com.ironsrc.ads.ApplicationKey");
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			if(appKey == null || appKey.isEmpty())
			{
				Log.e(TAG, "appKey wasn't passed as parameter to nsIronSrc_Init and com.ironsrc.ads.ApplicationKey value wasn't found in manifest");
				return false;
			}
		}

		IronSource.init(getActivity(), appKey);
		return true;
	}

	public void nsIronSrc_Terminate()
	{
		// Terminate drops every request without sending native callbacks. SDK callbacks that
		// arrive later find null fields and return early.
		if(mInterstitialRequest != null)
		{
			mInterstitialRequest.destroy();
			mInterstitialRequest = null;
		}

		if(mRewardedRequest != null)
		{
			mRewardedRequest.destroy();
			mRewardedRequest = null;
		}

		if(!mBannerRequests.isEmpty())
		{
			Iterator banner_iter = mBannerRequests.values().iterator();
			while(banner_iter.hasNext())
			{
				// Only RequestBanner overrides destroy, so this is where banner views are
				// detached.
				RequestBanner banner = (RequestBanner)banner_iter.next();
				banner.destroy();
			}
			mBannerRequests.clear();
		}
	}

	public  void nsIronSrc_EnableTestMode()
	{
		IntegrationHelper.validateIntegration(getActivity());
	}

	public void nsIronSrc_Precache(int unitType, String unit, String userId)
	{
		// A null or empty userId leaves the SDK's dynamic user id unchanged.
		if(userId != null && !userId.equals(""))
		{
			IronSource.setDynamicUserId(userId);
		}

		if(unitType == UnitType.UNIT_REWARDED)
		{
			// A second precache while a request exists is only logged, even for a different unit;
			// the existing request keeps its original unit.
			if(mRewardedRequest == null)
			{
				mRewardedRequest = new RequestRewardedVideo(unit);
				mRewardedRequest.load();
			}
			else
			{
				Log.e(TAG, "Rewarded video request already exists");
			}
		}
		else if(unitType == UnitType.UNIT_INTERSTITIAL)
		{
			if(mInterstitialRequest == null)
			{
				mInterstitialRequest = new RequestInterstitial(unit);
				mInterstitialRequest.load();
			}
			else
			{
				Log.e(TAG, "Interstitial request already exists");
			}
		}
		else if(unitType == UnitType.UNIT_BANNER)
		{
			// Banner precache reuses the existing request for this unit. If that banner is already
			// READY_TO_SHOW, load() sends precache-finished again.
			RequestBanner banner = mBannerRequests.get(unit);
			if(banner == null)
			{
				banner = new RequestBanner(unit);
				mBannerRequests.put(unit, banner);
			}
			banner.load();
		}
		else
		{
			Log.e(TAG, "Unknown unit type");
		}
	}

	/**
	 * Rewarded and interstitial requests match only when their stored unit equals the argument.
	 * For example, after precaching rewarded "A", findRequest(UNIT_REWARDED, "B") returns null. An
	 * unknown type logs and returns null.
	 */
	private Request findRequest(int unitType, String unit)
	{
		if(unitType == UnitType.UNIT_REWARDED)
		{
			if(mRewardedRequest != null && mRewardedRequest.mUnit.equals(unit))
			{
				return mRewardedRequest;
			}
		}
		else if(unitType == UnitType.UNIT_INTERSTITIAL)
		{
			if(mInterstitialRequest != null && mInterstitialRequest.mUnit.equals(unit))
			{
				return mInterstitialRequest;
			}
		}
		else if(unitType == UnitType.UNIT_BANNER)
		{
			RequestBanner banner = mBannerRequests.get(unit);
			if(banner != null)
			{
				return banner;
			}
		}
		else
		{
			Log.e(TAG, "Unknown unit type");
		}
		return null;
	}

	public void nsIronSrc_Show(int unitType, String unit, boolean showUnprepared)
	{
		Request request = findRequest(unitType, unit);
		if(request != null)
		{
			request.show(showUnprepared);
		}
		else
		{
			Log.e(TAG, "ad id not found " + unit);
		}
	}

	public void nsIronSrc_Cancel(int unitType, String unit)
	{
		Request request = findRequest(unitType, unit);
		if(request != null)
		{
			request.hide();
		}
		else
		{
			Log.e(TAG, "ad id not found " + unit);
		}
	}

	public boolean nsIronSrc_Validate(int unitType, String unit)
	{
		Request request = findRequest(unitType, unit);
		// Returns false when no request matches.
		return request != null ? request.validate() : false;
	}

	@Override
	protected void onResume()
	{
		// Pause and resume are forwarded so the SDK follows the activity lifecycle.
		IronSource.onResume(getActivity());
	}

	@Override
	protected void onPause()
	{
		IronSource.onPause(getActivity());
	}

	@Override
	public void onDestroy()
	{
		nsIronSrc_Terminate();
	}

	/**
	 * Static native callbacks that report ad events to the engine by unit type and unit id.
	 */
	private static native void nsIronSrc_Native_OnPrecacheFinished(int unitType, String unitId);
	private static native void nsIronSrc_Native_OnPrecacheFailed(int unitType, String unitId, int errorCode, String errorMessage, int errorType);
	private static native void nsIronSrc_Native_OnPlaybackStart(int unitType, String unitId);
	private static native void nsIronSrc_Native_OnPlaybackFinished(int unitType, String unitId, String reward, int rewardCount);
	private static native void nsIronSrc_Native_OnPlaybackFailed(int unitType, String unitId, int errorCode, String errorMessage);
	private static native void nsIronSrc_Native_OnAdClicked(int unitType, String unitId);

	/**
	 * A request moves from READY_TO_LOAD to LOADING in load(), then to READY_TO_SHOW in
	 * loadCallbackDone, then to SHOWING in show(), and back to READY_TO_LOAD when a show finishes
	 * or fails. A load failure returns it from LOADING to READY_TO_LOAD.
	 */
	enum RequestState
	{
		READY_TO_LOAD,
		LOADING,
		READY_TO_SHOW,
		SHOWING,
	}

	abstract private class Request
	{
		protected final String mUnit;
		protected final int mUnitType;

		private RequestState mState;
		private boolean mCanShowUnprepared;

		private Request(String unit, int unitType, boolean canShowUnprepared)
		{
			mUnit = unit;
			mUnitType = unitType;
			mState = RequestState.READY_TO_LOAD;
			mCanShowUnprepared = canShowUnprepared;
		}

		public void load()
		{
			if(mState != RequestState.READY_TO_LOAD)
			{
				Log.e(TAG, "trying to preload active ad");
				// A duplicate load on a request that is already loaded still gets a
				// precache-finished reply; LOADING and SHOWING only log.
				if(mState == RequestState.READY_TO_SHOW)
				{
					nsIronSrc_Native_OnPrecacheFinished(mUnitType, mUnit);
				}
				return;
			}

			mState = RequestState.LOADING;
			internalLoad();
		}

		protected void loadCallbackDone()
		{
			// READY_TO_LOAD is accepted as well, because RequestBanner.internalHide calls this
			// right after showCallbackDone resets the state. A banner's load can also answer
			// before load() runs.
			if(mState != RequestState.READY_TO_LOAD && mState != RequestState.LOADING)
			{
				Log.e(TAG, "loading callback when ad is not loading");
				return;
			}

			mState = RequestState.READY_TO_SHOW;
			nsIronSrc_Native_OnPrecacheFinished(mUnitType, mUnit);
		}

		protected void loadCallbackFail(int errorCode, String errorMessage)
		{
			if(mState != RequestState.LOADING)
			{
				Log.e(TAG, "loading callback when ad is not loading");
				return;
			}

			// Error code 520 maps to ERROR_NETWORK; every other code maps to ERROR_FATAL.
			int errorType = (errorCode == 520) ?
							ErrorType.ERROR_NETWORK : ErrorType.ERROR_FATAL;

			mState = RequestState.READY_TO_LOAD;
			nsIronSrc_Native_OnPrecacheFailed(mUnitType, mUnit, errorCode, errorMessage, errorType);
		}

		public void show(boolean showUnprepared)
		{
			// Only banners pass canShowUnprepared as true, so showing while LOADING works only for
			// banners; any other case fails with code 0. OnPlaybackStart fires before
			// internalShow, so native sees the start even if the SDK later reports a show failure.
			if(mState == RequestState.READY_TO_SHOW || (mState == RequestState.LOADING && showUnprepared && mCanShowUnprepared))
			{
				mState = RequestState.SHOWING;
				nsIronSrc_Native_OnPlaybackStart(mUnitType, mUnit);

				internalShow();
			}
			else
			{
				nsIronSrc_Native_OnPlaybackFailed(mUnitType, mUnit, 0, "not ready to show");
			}
		}

		protected void showCallbackDone(String reward, int rewardCount)
		{
			if(mState != RequestState.SHOWING)
			{
				Log.e(TAG, "show callback when ad is not showing");
				return;
			}
			// Returning to READY_TO_LOAD means another load is needed before the next show.
			mState = RequestState.READY_TO_LOAD;
			nsIronSrc_Native_OnPlaybackFinished(mUnitType, mUnit, reward, rewardCount);
		}

		protected void showCallbackFail(int errorCode, String errorMessage)
		{
			if(mState != RequestState.SHOWING)
			{
				Log.e(TAG, "show callback when ad is not showing");
				return;
			}
			mState = RequestState.READY_TO_LOAD;
			nsIronSrc_Native_OnPlaybackFailed(mUnitType, mUnit, errorCode, errorMessage);
		}

		public void hide()
		{
			if(mState != RequestState.SHOWING)
			{
				Log.e(TAG, "trying to hide inactive ad");
				return;
			}

			internalHide();
		}

		public boolean validate()
		{
			// Readiness requires both the state and the subclass's SDK check.
			if(mState != RequestState.READY_TO_SHOW)
			{
				return false;
			}

			return internalValidate();
		}

		/**
		 * The base version does nothing; only RequestBanner overrides it.
		 */
		public void destroy()
		{
		}

		protected abstract void internalLoad();
		protected abstract void internalShow();
		protected abstract void internalHide();
		protected abstract boolean internalValidate();
	}

	/**
	 * Integer codes for the unitType parameter shared with native calls.
	 */
	public final class UnitType
	{
		public static final int UNIT_REWARDED = 0;
		public static final int UNIT_INTERSTITIAL = 1;
		public static final int UNIT_BANNER = 2;
	}

	public final class ErrorType
	{
		public static final int NO_ERROR = 0;
		/**
		 * Passed as errorType to nsIronSrc_Native_OnPrecacheFailed.
		 */
		public static final int ERROR_NETWORK = 10;
		public static final int ERROR_FATAL = 20;
		public static final int ERROR_NO_FILL = 20;
	}

	private class RequestRewardedVideo extends Request
	{
		/**
		 * Default values reported on close when no reward callback arrived.
		 */
		String mReward = "";
		int mAmount = 0;

		private RequestRewardedVideo(String unit)
		{
			super(unit, UnitType.UNIT_REWARDED, false);
		}

		@Override
		protected void internalLoad()
		{
			// If no video is available yet, the request stays LOADING until the availability
			// listener fires.
			if(IronSource.isRewardedVideoAvailable())
			{
				loadCallbackDone();
			}
		}

		@Override
		protected void internalShow()
		{
			// A non-empty unit is passed as the placement name; an empty unit uses the SDK's
			// default placement.
			if(!mUnit.isEmpty())
			{
				IronSource.showRewardedVideo(mUnit);
			}
			else
			{
				IronSource.showRewardedVideo();
			}
		}

		@Override
		protected void internalHide()
		{
		}

		@Override
		protected boolean internalValidate()
		{
			return IronSource.isRewardedVideoAvailable();
		}

		void setRewarded(String reward, int amount)
		{
			mReward = reward;
			mAmount = amount;
		}

		String getReward()
		{
			return mReward;
		}

		int getAmount()
		{
			return mAmount;
		}
	}

	private class RequestInterstitial extends Request
	{
		private RequestInterstitial(String unit)
		{
			super(unit, UnitType.UNIT_INTERSTITIAL, false);
		}

		@Override
		protected void internalLoad()
		{
			// A load that is already ready completes synchronously; otherwise
			// onInterstitialAdReady completes it later.
			IronSource.loadInterstitial();
			if(IronSource.isInterstitialReady())
			{
				loadCallbackDone();
			}
		}

		@Override
		protected void internalShow()
		{
			if(!mUnit.isEmpty())
			{
				IronSource.showInterstitial(mUnit);
			}
			else
			{
				IronSource.showInterstitial();
			}
		}

		@Override
		protected void internalHide()
		{
		}

		@Override
		protected boolean internalValidate()
		{
			return IronSource.isInterstitialReady();
		}
	}

	private class RequestBanner extends Request
	{
		/**
		 * Bottom-centered wrapper that holds the banner view while it is shown.
		 */
		private LinearLayout mCont;
		private IronSourceBannerLayout banner = null;

		/**
		 * Set by the SDK load callbacks so that internalLoad and internalHide know whether the
		 * banner has loaded.
		 */
		private boolean mReady = false;

		private RequestBanner(String unit)
		{
			super(unit, UnitType.UNIT_BANNER, true);
			banner = IronSource.createBanner(getActivity(), ISBannerSize.SMART);

			mCont = new LinearLayout(getActivity());
			mCont.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mCont.addView(banner, 0, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			banner.setBannerListener(new BannerListener() {
				@Override
				public void onBannerAdLoaded() {
					mReady = true;
					loadCallbackDone();
				}

				@Override
				public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
					mReady = false;
					loadCallbackFail(ironSourceError.getErrorCode(), ironSourceError.toString());
				}

				@Override
				public void onBannerAdClicked() {
					nsIronSrc_Native_OnAdClicked(mUnitType, mUnit);
				}

				@Override
				public void onBannerAdScreenPresented() {
				}

				@Override
				public void onBannerAdScreenDismissed() {
					// The screen-dismissed callback destroys the request and drops it from the
					// map, so a later precache for the same unit creates a new banner.
					destroy();
					mBannerRequests.remove(mUnit);
				}

				@Override
				public void onBannerAdLeftApplication() {
					// The banner stays shown after its page opens outside the app; a cancel ends
					// the show.
				}
			});

			// The SDK load starts at construction, before load() sets the state to LOADING; mReady
			// records an answer that comes early.
			IronSource.loadBanner(banner,unit);
		}

		@Override
		protected void internalLoad()
		{
			// A banner whose SDK load has already answered completes at once; otherwise
			// onBannerAdLoaded completes it.
			if(mReady)
			{
				loadCallbackDone();
			}
		}

		@Override
		protected void internalShow()
		{
			// The wrapper is added as full-screen content, so its gravity places the banner at the
			// bottom center.
			getActivity().addContentView(mCont, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}

		@Override
		protected void internalHide()
		{
			// The parent is null if the wrapper was never attached.
			ViewGroup viewGroup = (ViewGroup)mCont.getParent();
			if(viewGroup != null)
			{
				viewGroup.removeView(mCont);
			}

			// Hiding finishes the show. If the banner had loaded, loadCallbackDone moves it
			// straight back to READY_TO_SHOW, so the same banner can be shown again without
			// another precache.
			showCallbackDone("", 0);
			if(mReady)
			{
				loadCallbackDone();
			}
		}

		@Override
		public void destroy()
		{
			// The null check makes a repeated destroy skip the teardown.
			if(banner != null)
			{
				ViewGroup viewGroup = (ViewGroup)mCont.getParent();
				if(viewGroup != null)
				{
					viewGroup.removeView(mCont);
				}
				mCont.removeView(banner);

				mCont = null;
				banner.setBannerListener(null);
				banner = null;
			}
		}

		@Override
		protected boolean internalValidate()
		{
			// Always true, so validate for a banner depends only on its state.
			return true;
		}
	}
}
