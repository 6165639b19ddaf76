/*
 * Initializes the AppsFlyer SDK for the application, reading the developer key from a string
 * resource, and relays the SDK's conversion and attribution callbacks to whichever listener is
 * attached. Results that arrive before any listener exists are held in one slot per callback kind.
 * setListener delivers them when a listener is attached and then clears each slot. Only the latest
 * result of each kind is kept, since a later arrival overwrites its slot.
 */
import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.garbevel.nsengine.ApplicationSlave;

import java.util.Map;

class AppsFlyerStatic extends ApplicationSlave {

    private AppsFlyerConversionListener _listener = null;
	private Map<String, Object> _savedConversionData = null;
	private String _savedConversionErrorMessage = null;
	private Map<String, String> _savedAttributionData = null;
	private String _savedAttributionErrorMessage = null;

    public AppsFlyerConversionListener getListener() {
        return _listener;
    }

    /**
     * Replays saved results in a fixed order: conversion success, conversion failure, attribution,
     * attribution failure. Each slot is nulled after delivery so a result is replayed only once.
     */
    public void setListener(AppsFlyerConversionListener listener) {
        _listener = listener;
		if (_savedConversionData != null) {
			_listener.onConversionDataSuccess(_savedConversionData);
			_savedConversionData = null;
		}
		if (_savedConversionErrorMessage != null) {
			_listener.onConversionDataFail(_savedConversionErrorMessage);
			_savedConversionErrorMessage = null;
		}
		if (_savedAttributionData != null) {
			_listener.onAppOpenAttribution(_savedAttributionData);
			_savedAttributionData = null;
		}
		if (_savedAttributionErrorMessage != null) {
			_listener.onAttributionFailure(_savedAttributionErrorMessage);
			_savedAttributionErrorMessage = null;
		}
    }

    @Override
	protected void onCreate() {
		Application application = getApplication();
        
		// Looks the key up by resource name. getIdentifier returns 0 when no such string exists,
		// in which case the SDK is never initialized and no callbacks arrive.
		int apiKeyId = application.getResources().getIdentifier("appsflyer_api_key", "string", application.getPackageName());
		
		if (apiKeyId == 0) {
            Log.w("AppsFlyerStatic", "Skipping initialization, because:", new Resources.NotFoundException());
            return;
        }

    	final String afDevKey = application.getResources().getString(apiKeyId);

		// Buffers callbacks until a listener is attached
    	AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			
			/* 1. Conversion Callbacks */

			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				// With no listener yet, the result is kept for setListener to replay.
				if (_listener == null) {
					_savedConversionData = conversionData;
				} else {
					_listener.onConversionDataSuccess(conversionData);
				}
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				if (_listener == null) {
					_savedConversionErrorMessage = errorMessage;
				} else {
					_listener.onConversionDataFail(errorMessage);
				}
			}

			/* 2. Deeplinking Callbacks */

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				if (_listener == null) {
					_savedAttributionData = conversionData;
				} else {
					_listener.onAppOpenAttribution(conversionData);
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				if (_listener == null) {
					_savedAttributionErrorMessage = errorMessage;
				} else {
					_listener.onAttributionFailure(errorMessage);
				}
			}
		};

		// init registers the key and the buffering listener before startTracking begins reporting
		// for the application.
		AppsFlyerLib.getInstance().init(afDevKey, conversionListener, application.getApplicationContext());
		AppsFlyerLib.getInstance().startTracking(application);
    }
}
