/*
 * Connects native engine code to the Unity Ads SDK. Native code calls the nsUnityAds_* methods
 * with a unit id. Each id gets one Request in mRequests, which moves through READY_TO_LOAD,
 * LOADING, READY_TO_SHOW and SHOWING, and each move is reported back through the static native
 * callbacks. Interstitial and rewarded units use RequestPlacement, which is driven by the UnityAds
 * listener callbacks this object receives once Init registers it. Banners use RequestBanner, which
 * wraps a BannerView in a layout that sits at the bottom centre of the screen and reports through
 * the view's own listener.
 */
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbevel.nsengine.ActivitySlave;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.HashMap;

/**
 * Extends ActivitySlave so getActivity() can supply the Activity that the SDK and view calls need,
 * and so onDestroy can tear down every request.
 */
class nsUnityAds
		extends ActivitySlave
		implements IUnityAdsExtendedListener {

	private static final String TAG = "nsUnityAds";
	
	/**
	 * Format codes passed as the first argument of every native callback, which lets native code
	 * tell ad kinds apart for the same unit.
	 */
	public final class Format {
		
		public static final int UNIT_REWARDED = 0;
		public static final int UNIT_INTERSTITIAL = 1;
		public static final int UNIT_BANNER = 2;
	}
	
	/**
	 * Values passed as the errorNetworkType argument of nsUnityAds_Native_OnPrecacheFailed;
	 * loadCallbackFail picks one from the placement state.
	 */
	public final class ErrorType {
		
		public static final int NO_ERROR = 0;
		
		public static final int ERROR_NETWORK = 10;
		
		public static final int ERROR_NO_FILL = 20;
		public static final int ERROR_FATAL   = 20;
	}
	
	/**
	 * Every end of a show, whether it completes or fails, returns the request to READY_TO_LOAD, so
	 * a unit must be precached again before its next show.
	 */
	enum RequestState {
		
		READY_TO_LOAD, // request will load when loading requested
		LOADING,       // request is loading
		READY_TO_SHOW, // request ready to show
		SHOWING        // request is in show state
	}
	
	private static final String gTestInterstitialUnit = "ca-app-pub-3940256099942544/1033173712";
	private static final String gTestRewardedVideoUnit = "ca-app-pub-3940256099942544/5224354917";
	private static final String gTestBannerUnit = "ca-app-pub-3940256099942544/6300978111";
	
	/**
	 * Native callbacks and reflected methods
	 */
	private static native void nsUnityAds_Native_OnPrecacheFinished(
			int format,
			String unit);
	
	/**
	 * loadState is the ordinal of the UnityAds.PlacementState that ended the load, error is a
	 * short text, and errorNetworkType is an ErrorType value.
	 */
	private static native void nsUnityAds_Native_OnPrecacheFailed(
			int format,
			String unit,
			int loadState,
			String error,
			int errorNetworkType);
	
	private static native void nsUnityAds_Native_OnPlaybackStart(
			int format,
			String unit);
	
	/**
	 * The code is 0 when show is refused locally, 1 when a placement is not ready at show time,
	 * and 2 when the SDK finishes with ERROR.
	 */
	private static native void nsUnityAds_Native_OnPlaybackFailed(
			int format,
			String unit,
			int code,
			String error);
	
	private static native void nsUnityAds_Native_OnPlaybackFinished(
			int format,
			String unit,
			boolean completed);
	
	private static native void nsUnityAds_Native_OnAdClicked(
			int format,
			String unit);
	
	/**
	 * One instance per unit id, holding the format and unit that tag each native callback. It
	 * enforces the state machine, while subclasses supply the SDK-specific load, show, hide and
	 * validity steps.
	 */
	abstract private class Request {
		
		protected final int mFormat;
		protected final String mUnit;
		
		private RequestState mState;
		/**
		 * Only banners set this; it lets show go ahead while a load is still in progress, provided
		 * the caller also passes allowNotPrepared.
		 */
		private boolean mCanShowUnprepared;
		
		abstract protected void internalLoad();
		
		abstract protected void internalShow();
		
		abstract protected void internalHide();
		
		abstract protected boolean internalValidate();
		
		public void destroy() {
			
		}
		
		/**
		 * A load starts only from READY_TO_LOAD. A repeated precache on an already loaded request
		 * sends OnPrecacheFinished again so the native side still gets an answer; during LOADING
		 * or SHOWING the call is only logged.
		 */
		public void load() {
			if (mState == RequestState.READY_TO_LOAD) {
				mState = RequestState.LOADING;
				internalLoad();
			} else {
				Log.e(TAG, "trying to preload active ad");
				if (mState == RequestState.READY_TO_SHOW) {
					nsUnityAds_Native_OnPrecacheFinished(mFormat, mUnit); // request is already loaded
				}
			}
		}
		
		/**
		 * READY_TO_LOAD is accepted as well as LOADING because a banner's internalHide calls this
		 * right after showCallbackDone has reset the state to READY_TO_LOAD.
		 */
		protected void loadCallbackDone() {
			if (mState != RequestState.READY_TO_LOAD
					&& mState != RequestState.LOADING) {
				Log.e(TAG, "loading callback when ad is not loading");
				return;
			}
			
			mState = RequestState.READY_TO_SHOW;
			nsUnityAds_Native_OnPrecacheFinished(
					mFormat, mUnit);
		}
		
		/**
		 * Maps the SDK state to a text and an ErrorType. For example, NO_FILL gives "no fill" with
		 * ERROR_NO_FILL, and any state other than DISABLED or NO_FILL counts as ERROR_NETWORK.
		 */
		protected void loadCallbackFail(UnityAds.PlacementState state) {
			if (mState != RequestState.LOADING) {
				Log.e(TAG, "loading callback when ad is not loading");
				return;
			}
			
			int error_state = state.ordinal();
			String error;
			int error_nettype;
			if (state == UnityAds.PlacementState.DISABLED) {
				error = "not available";
				error_nettype = ErrorType.ERROR_FATAL;
			} else if (state == UnityAds.PlacementState.NO_FILL) {
				error = "no fill";
				error_nettype = ErrorType.ERROR_NO_FILL;
			} else {
				error = "failed to load";
				error_nettype = ErrorType.ERROR_NETWORK;
			}
			
			// The state is reset before the native callback, so a precache made from inside that
			// callback starts a fresh load.
			mState = RequestState.READY_TO_LOAD;
			nsUnityAds_Native_OnPrecacheFailed(
					mFormat,
					mUnit,
					error_state,
					error,
					error_nettype);
		}
		
		/**
		 * Shows from READY_TO_SHOW, or from LOADING only when the request was built with
		 * allow_unprepared and the caller passes allowNotPrepared. In any other state it reports
		 * code 0 and leaves the state unchanged.
		 */
		public void show(boolean allowNotPrepared) {
			if (mState == RequestState.READY_TO_SHOW
					|| (mState == RequestState.LOADING && allowNotPrepared
					&& mCanShowUnprepared)) {
				// The state is set before internalShow because internalShow may call
				// showCallbackFail at once, and that method acts only in SHOWING.
				mState = RequestState.SHOWING;
				internalShow();
			} else {
				nsUnityAds_Native_OnPlaybackFailed(
						mFormat,
						mUnit,
						0,
						"not ready to show");
			}
		}
		
		/**
		 * Ignored unless SHOWING, so a duplicate or late finish event from the SDK cannot reset a
		 * request that is loading or loaded.
		 */
		protected void showCallbackDone(boolean completed) {
			if (mState != RequestState.SHOWING) {
				Log.e(TAG, "show callback when ad is not showing");
				return;
			}
			
			mState = RequestState.READY_TO_LOAD;
			nsUnityAds_Native_OnPlaybackFinished(mFormat, mUnit, completed);
		}
		
		protected void showCallbackFail(int error, String reason) {
			if (mState != RequestState.SHOWING) {
				Log.e(TAG, "show callback when ad is not showing");
				return;
			}
			
			mState = RequestState.READY_TO_LOAD;
			nsUnityAds_Native_OnPlaybackFailed(mFormat, mUnit, error, reason);
		}
		
		/**
		 * What hiding means is left to the subclass. Placements do nothing here, so they stay
		 * SHOWING until the SDK reports a finish.
		 */
		public void hide() {
			if (mState == RequestState.SHOWING) {
				internalHide();
			} else {
				Log.e(TAG, "trying to hide inactive ad");
			}
		}
		
		/**
		 * Only READY_TO_SHOW can be valid; a request that is loading, showing or not loaded is
		 * reported as invalid.
		 */
		public boolean validate() {
			if (mState == RequestState.READY_TO_SHOW) {
				return internalValidate();
			} else {
				return false;
			}
		}
		
		private Request(int format, String unit, boolean allow_unprepared) {
			mFormat = format;
			mUnit = unit;
			mState = RequestState.READY_TO_LOAD;
			
			mCanShowUnprepared = allow_unprepared;
		}
		
	}
	
	/**
	 * Interstitial or rewarded placement driven by the static UnityAds API. Load completion and
	 * show results arrive through the outer listener callbacks, which find this request by its
	 * unit id.
	 */
	private class RequestPlacement extends Request {
		
		@Override
		protected void internalLoad() {
			// A placement that is already ready finishes the load at once. Otherwise
			// onUnityAdsPlacementStateChanged moves the request on when the placement becomes
			// READY or fails.
			if (UnityAds.isReady(mUnit)) {
				loadCallbackDone();
			} else {
				UnityAds.load(mUnit);
			}
		}
		
		@Override
		protected void internalShow() {
			// Readiness is checked again because it may have changed since the load. A failure
			// here reports code 1 and returns the request to READY_TO_LOAD.
			if (UnityAds.isReady(mUnit)) {
				UnityAds.show(getActivity(), mUnit);
			} else {
				showCallbackFail(
						1,
						"ad is not ready or was invalidated");
			}
		}
		
		@Override
		protected void internalHide() {
		}
		
		@Override
		protected boolean internalValidate() {
			return true;
		}
		
		private RequestPlacement(int format, String unit) {
			// Placements never show while a load is still in progress.
			super(format, unit, false);
		}
		
	}
	
	/**
	 * Banner kept in a BannerView inside a full-screen LinearLayout container. Showing attaches
	 * the container to the activity content, and hiding detaches it.
	 */
	private class RequestBanner extends Request {
		/**
		 * Set when the view reports a loaded banner and cleared when a load fails. It lets a later
		 * load or hide report the banner as ready without fetching it again.
		 */
		private boolean mReady = false;
		private UnityBannerSize mSize = new UnityBannerSize(728, 90);
		private BannerView mView;
		private LinearLayout mCont;
		
		@Override
		protected void internalLoad() {
			if (mReady) {
				loadCallbackDone();
			} else {
				mView.load();
			}
		}
		
		@Override
		protected void internalShow() {
			// Banners report their own playback start here, and their show ends only through
			// internalHide.
			nsUnityAds_Native_OnPlaybackStart(mFormat, mUnit);
			
			mView.setVisibility(View.VISIBLE);
			// addContentView needs the container to have no parent, so hide and destroy detach it
			// each time to allow the next show.
			getActivity().addContentView(mCont, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		
		@Override
		protected void internalHide() {
			mView.setVisibility(View.GONE);
			// The parent check lets hide run even when the container is already detached.
			ViewGroup castedContentView = (ViewGroup) mCont.getParent();
			if (castedContentView != null) {
				castedContentView.removeView(mCont);
			}
			// Hiding is the banner's only end of show and is always reported as not completed.
			// A loaded banner is ready again at once.
			showCallbackDone(false);
			if (mReady) {
				loadCallbackDone();
			}
		}
		
		@Override
		protected boolean internalValidate() {
			return true;
		}
		
		@Override
		public void destroy() {
			// A null view means destroy has already run, so a second call does nothing. The
			// container is detached before the view is taken out of it and its listener is
			// cleared.
			if (mView != null) {
				ViewGroup castedContentView = (ViewGroup) mCont.getParent();
				if (castedContentView != null) {
					castedContentView.removeView(mCont);
				}
				mCont.removeView(mView);
				mCont = null;

				mView.setListener(null);
				mView.destroy();
				mView = null;
			}
		}
		
		private RequestBanner(String unit) {
			// Banners may show while still loading if the caller allows it.
			super(Format.UNIT_BANNER, unit, true);
			
			// The view and its listener are made at construction, so each load only needs
			// mView.load().
			mView = new BannerView(getActivity(), unit, mSize);
			mView.setListener(new BannerView.IListener() {
				@Override
				public void onBannerLoaded(BannerView bannerView) {
					mReady = true;
					loadCallbackDone();
				}

				@Override
				public void onBannerClick(BannerView bannerView) {
					nsUnityAds_Native_OnAdClicked(mFormat, mUnit);
				}

				@Override
				public void onBannerFailedToLoad(BannerView bannerView,
												 BannerErrorInfo
														 errorInfo) {
					// The failure is reported from the SDK's placement state for this unit rather
					// than from errorInfo, and loadCallbackFail maps that state.
					mReady = false;
					
					UnityAds.PlacementState state = UnityAds.getPlacementState(mUnit);
					loadCallbackFail(state);
				}

				@Override
				public void onBannerLeftApplication(BannerView bannerView) {
				}
			});
			mView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// The view starts hidden, and only show and hide change its visibility.
			mView.setVisibility(View.GONE);

            mCont = new LinearLayout(getActivity());
            mCont.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mCont.addView(mView);
		}
	}

	/**
	 * Maps a unit id to its Request. An entry is created on the first precache and kept until
	 * Terminate, and show, cancel, validate and the SDK callbacks all look requests up here.
	 */
	private HashMap<String, Request> mRequests;
	
	/**
	 * Only Init reads this flag, so it affects the SDK only if it is set before Init.
	 */
	private boolean mDebugMode;
	
	nsUnityAds()
	{
		mRequests = new HashMap<>();
		
		mDebugMode = false;
	}
	
	/**
	 * An empty app_id falls back to the com.unity3d.ads.ApplicationId manifest meta-data. If that
	 * read fails or finds nothing, Init returns false without initializing the SDK.
	 */
	public boolean nsUnityAds_Init(String app_id)
	{
		if (app_id.isEmpty())
		{
			try
			{
				String packageName = getActivity().getPackageName();
				Bundle bundle = getActivity().getPackageManager().
						getApplicationInfo(
						packageName,
						PackageManager.GET_META_DATA).metaData;
				app_id = bundle.getString("com.unity3d.ads.ApplicationId");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if (app_id == null || app_id.isEmpty())
			{
				Log.e(
						TAG,
						"appId wasn't passed as parameter to "
								+ "nsUnityAds_Init and "
								+ "com.unity3d.ads.ApplicationId value wasn't "
								+ "found in manifest");
				return false;
			}
		}
		
		// The listener is added here, and any placement load that is not ready at once finishes
		// only through it.
		UnityAds.initialize(getActivity(), app_id, mDebugMode, true);
		UnityAds.addListener(this);
		
		return true;
	}
	
	/**
	 * The listener is removed before the requests are destroyed. After the map is cleared, every
	 * unit needs a new precache.
	 */
	public void nsUnityAds_Terminate()
	{
		UnityAds.removeListener(this);
		
		for (Request request : mRequests.values())
		{
			request.destroy();
		}
		mRequests.clear();
	}
	
	/**
	 * Has an effect only before UnityAds is initialized, because Init passes mDebugMode into
	 * initialize.
	 */
	public void nsUnityAds_DebugMode()
	{
		if (UnityAds.isInitialized()) {
			Log.e(TAG, "debug mode must be specified before initialization");
		} else {
			mDebugMode = true;
		}
	}
	
	/**
	 * The request is created on first use and reused for the same id afterwards, so its format
	 * stays the first one given. On a type mismatch the error is logged and load still runs on the
	 * existing request.
	 */
	public void nsUnityAds_PrecacheInterstitial(String unit)
	{
		Request request = mRequests.get(unit);
		if (request == null)
		{
			request = new RequestPlacement(Format.UNIT_INTERSTITIAL, unit);
			mRequests.put(unit, request);
		} else if (!(request instanceof RequestPlacement)) {
			Log.e(TAG, "ad type mismatch for id");
		}
		request.load();
	}
	
	public void nsUnityAds_PrecacheRewardedVideo(String unit)
	{
		Request request = mRequests.get(unit);
		if (request == null)
		{
			request = new RequestPlacement(Format.UNIT_REWARDED, unit);
			mRequests.put(unit, request);
		} else if (!(request instanceof RequestPlacement)) {
			Log.e(TAG, "ad type mismatch for id");
		}
		request.load();
	}
	
	/**
	 * Building a RequestBanner creates its BannerView at once, and load then starts the fetch.
	 */
	public void nsUnityAds_PrecacheBanner(String unit)
	{
		Request request = mRequests.get(unit);
		if (request == null)
		{
			request = new RequestBanner(unit);
			mRequests.put(unit, request);
		} else if (!(request instanceof RequestBanner)) {
			Log.e(TAG, "ad type mismatch for id");
		}
		request.load();
	}
	
	/**
	 * not_preloaded becomes allowNotPrepared, which only banners act on. An unknown id is only
	 * logged and sends no native callback.
	 */
	public void nsUnityAds_Show(String unit, boolean not_preloaded)
	{
		Request request = mRequests.get(unit);
		if (request != null)
		{
			request.show(not_preloaded);
		} else {
			Log.e(TAG, "ad id not found " + unit);
		}
	}
	
	/**
	 * Only a request that is showing reacts, and placements ignore hide altogether.
	 */
	public void nsUnityAds_Cancel(String unit)
	{
		Request request = mRequests.get(unit);
		if (request != null)
		{
			request.hide();
		} else {
			Log.e(TAG, "ad id not found " + unit);
		}
	}
	
	/**
	 * Unknown ids count as not valid.
	 */
	public boolean nsUnityAds_Validate(String unit)
	{
		Request request = mRequests.get(unit);
		if (request != null)
		{
			return request.validate();
		} else {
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
	
	/**
	 * Destroying the activity removes the listener and destroys all requests.
	 */
	@Override
	public void onDestroy()
	{
		nsUnityAds_Terminate();
	}
	
	/**
	 * Readiness is tracked through onUnityAdsPlacementStateChanged instead of this callback.
	 */
	@Override
	public void onUnityAdsReady(String placementId) {
	}
	
	@Override
	public void onUnityAdsStart(String placementId) {
		// Ids with no request are ignored here and in the other SDK callbacks.
		Request request = mRequests.get(placementId);
		if (request != null) {
			nsUnityAds_Native_OnPlaybackStart(request.mFormat, request.mUnit);
		}
	}
	
	@Override
	public void onUnityAdsFinish(String placementId,
								 UnityAds.FinishState result) {
		Request request = mRequests.get(placementId);
		if (request != null) {
			// ERROR reports code 2, SKIPPED ends the show with completed false, and COMPLETED ends
			// it with true.
			switch (result) {
				case ERROR:
					request.showCallbackFail(2, "failed to show");
					break;
				case SKIPPED:
					request.showCallbackDone(false);
					break;
				case COMPLETED:
					request.showCallbackDone(true);
					break;
			}
		}
	}
	
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		// Only logged; no request changes state here.
		Log.e(TAG, "ads error (" + error.toString() + ") " + message);
	}
	
	@Override
	public void onUnityAdsClick(String placementId) {
		Request request = mRequests.get(placementId);
		if (request != null) {
			nsUnityAds_Native_OnAdClicked(request.mFormat, placementId);
		}
	}
	
	@Override
	public void onUnityAdsPlacementStateChanged(String placementId,
												UnityAds.PlacementState oldState,
												UnityAds.PlacementState
														newState) {
		Request request = mRequests.get(placementId);
		// Banners and unknown ids are skipped (a null lookup fails instanceof), because banner
		// load results come from the banner's own view listener.
		if (!(request instanceof RequestPlacement)) {
			return;
		}
		
		// WAITING changes nothing and READY completes a load. Any other state fails the load only
		// while LOADING, so changes seen in READY_TO_SHOW or SHOWING leave the state alone.
		switch (newState) {
			case WAITING:
				break;
			case READY:
				request.loadCallbackDone();
				break;
			default:
				if (request.mState == RequestState.LOADING) {
					request.loadCallbackFail(newState);
				}
				break;
		}
	}
	
}
