/*
 * Bridges a native engine to the AppsFlyer SDK. Native code calls the AF_ methods, which forward
 * to the AppsFlyerLib singleton using the engine's current activity. SDK results flow back through
 * the native CallbackParams, CallbackFailure and CallbackValidator methods. Conversion and
 * attribution results reach an instance only after AF_setAppsFlyerKey attaches it to the one
 * shared AppsFlyerStatic object, which holds back results that arrive earlier. Event parameters
 * build up in one map per instance across calls: AF_newEventMap, then AF_pushEventParam calls,
 * then AF_trackEvent.
 */
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.garbevel.nsengine.Loader;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer implements AppsFlyerConversionListener
{
	/**
	 * Passed as callbackId so native code can tell which source a result or failure came from.
	 */
	final static int CALLBACK_VALIDATION_ID = 0;
	final static int CALLBACK_CONVERSION_ID = 1;
	final static int CALLBACK_ATTRIBUTION_ID = 2;
	
	/**
	 * Holds the parameters for the next AF_trackEvent. It is not cleared after tracking, so values
	 * stay until AF_newEventMap replaces the map, and pushing the same key twice keeps the last
	 * value.
	 */
	Map<String, Object> eventValue;
	
	/**
	 * Static, so one buffering object serves every instance, and attaching another instance
	 * replaces the previous listener.
	 */
	private static AppsFlyerStatic _staticObj = new AppsFlyerStatic();
	
	public AppsFlyer()
	{
		eventValue = new HashMap<String, Object>();
	}
	
	/* 1. AppsFlyer INSTALL STUFF */
	
	public void AF_setAppsFlyerKey(String key)
	{
		// Attaching makes the shared object replay any buffered results to this instance, and the
		// identity check makes repeat calls with the same instance do nothing.
		if (_staticObj.getListener() != this) {
			_staticObj.setListener(this);
		}
	}
	
	public void AF_Pause()
	{
	}

	public void AF_Resume()
	{
	}
	
	public void AF_terminate()
	{
		AppsFlyerLib.getInstance().unregisterConversionListener();
	}
	
	public void AF_setCurrencyCode(String newCode)
	{
		AppsFlyerLib.getInstance().setCurrencyCode(newCode);
	}
	
	public void AF_setCustomerUserId(String userID)
	{
		AppsFlyerLib.getInstance().setCustomerUserId(userID);
	}
	
	public String AF_getAppsFlyerUID()
	{
		return AppsFlyerLib.getInstance().getAppsFlyerUID(Loader.get().getActivity());
	}
	
	/* 1.1 AppsFlyer DDL */
	
	public void AF_setAdditionalData(HashMap<String, Object> additionalData)
	{
		AppsFlyerLib.getInstance().setAdditionalData(additionalData);
	}
	
	/* 2. AppsFlyer EVENTS */
	
	public void AF_newEventMap()
	{
		// Starts a fresh map, so parameters pushed for the previous event are not sent again.
		eventValue = new HashMap<String, Object>();
	}
	
	public void AF_pushEventParam(String param, String value)
	{
		eventValue.put(param, value);
	}
	
	public void AF_trackEvent(String eventName)
	{
		AppsFlyerLib.getInstance().trackEvent(Loader.get().getActivity(), eventName, eventValue);
	}
	
	/**
	 * The parameter shadows the field, so this sends the given map and leaves the accumulated one
	 * untouched.
	 */
	public void AF_trackEventEx(String eventName, Map<String, Object> eventValue)
	{
		AppsFlyerLib.getInstance().trackEvent(Loader.get().getActivity(), eventName, eventValue);
	}
	
	/* 3. AppsFlyer Validation/Revenue */
	
	public void AF_validateAndTrackInAppPurchase(final String base64EncodedPublicKey, final String signature, final String purchaseData,
			final String price, final String currency, HashMap<String, String> additionalParameters)
	{
		AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(Loader.get().getActivity(), base64EncodedPublicKey, signature, purchaseData, price, currency, additionalParameters);
	}
	
	public void AF_registerValidatorListener()
	{
		CallbackValidator();
		
		AppsFlyerLib.getInstance().registerValidatorListener(Loader.get().getActivity(), new AppsFlyerInAppPurchaseValidatorListener(){
	        public void onValidateInApp() {
	            Log.d("AppsFlyerLog","Purchase validated successfully");
	    		CallbackValidator();
	        }

	        public void onValidateInAppFailure(String error)
	        {
	            Log.d("AppsFlyerLog", "onValidateInAppFailure called: " + error);
	    		// The failure goes out under the validation id with the SDK's error text, while
	    		// success goes through CallbackValidator, which takes no arguments.
	    		CallbackFailure(CALLBACK_VALIDATION_ID, error);
	        }});
	}

	
	public void AF_setDeviceTrackingDisabled(boolean isDeviceTrackingDisabled) {
		AppsFlyerLib.getInstance().setDeviceTrackingDisabled(isDeviceTrackingDisabled);
	}
	

	public native void CallbackValidator();
	
	/* D. AppsFlyerStatic interface */
	
	public void onConversionDataSuccess(Map<String, Object> conversionData)
	{
		for (String attrName : conversionData.keySet()) Log.d("AppsFlyer", "attribute: " + attrName + " = " + conversionData.get(attrName));
		
		// Flattens the map into parallel arrays where index i pairs a key with its value. For
		// {a=1, b=null} the arrays are [a, b] and ["1", null] in the map's iteration order, and an
		// empty map gives two empty arrays.
		String[] ids = new String[conversionData.size()];
		String[] values = new String[conversionData.size()];

		int i = 0;
		for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
			ids[i] = entry.getKey();
			// Non-string values are sent in their toString form, and a null value stays null
			// rather than becoming text.
			values[i] = entry.getValue() != null ? entry.getValue().toString() : null;
			i++;
		}
		CallbackParams(CALLBACK_CONVERSION_ID, ids, values);
	}

	public void onConversionDataFail(String errorMessage)
	{
		Log.d("AppsFlyer", "error getting conversion data: " + errorMessage);
		CallbackFailure(CALLBACK_CONVERSION_ID, errorMessage);
	}

	public void onAppOpenAttribution(Map<String, String> attributionData)
	{
		for (String attrName : attributionData.keySet()) Log.d("AppsFlyer", "attribute: " + attrName + " = " + attributionData.get(attrName));

		String[] ids = new String[attributionData.size()];
		String[] values = new String[attributionData.size()];

		int i = 0;
		for (Map.Entry<String, String> entry : attributionData.entrySet()) {
			ids[i] = entry.getKey();
			// Attribution values are already strings, so they pass through unchanged, nulls
			// included.
			values[i] = entry.getValue();
			i++;
		}
		CallbackParams(CALLBACK_ATTRIBUTION_ID, ids, values);
	}

	public void onAttributionFailure(String errorMessage)
	{
		Log.d("AppsFlyer", "error onAttributionFailure : " + errorMessage);
		CallbackFailure(CALLBACK_ATTRIBUTION_ID, errorMessage);
	}
	
	public native void CallbackParams(int callbackId, Object[] param, Object[] value);
	public native void CallbackFailure(int callbackId, String errorMessage);
}
