/*
 * Extends the base module with Firebase Dynamic Links: fetchDeepLink reads a pending link from the
 * activity's intent and sends it to native code through ReceiveDeepLinkCallback, and createLink
 * builds a dynamic link URL from a target link, a domain prefix and per-platform app ids.
 * registerModule also looks up the local notification receiver class by reflection and caches two
 * of its key constants in static fields, with nsLocalNotifPresent recording whether that worked.
 * The resource check and the alert dialog behave as in the base class.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.lang.reflect.Field;

public class nsFirebase_playstore extends nsFirebase
{

	private final static String TAG = "nsFirebase";
	private static String nsLocalNotifIdKey;
	private static String nsLocalNotifIdHashKey;
	private static boolean nsLocalNotifPresent;

	public void registerModule()
	{
		Log.v(TAG, "registerModule");
		try {
			String className = "com.garbevel.nslocalnotifications.LocalNotifBcastReceiver";
			// Class.forName throws when that class is not in the app; the catch then leaves
			// nsLocalNotifPresent false.
			Class<?> cls = Class.forName(className);
			Field f = null;
			// A null receiver works because Field.get reads static fields without an instance; a
			// non-static field would throw into the catch.
			Object obj = null;
			f = cls.getField("NOTIFICATION_ID_KEY");
			nsLocalNotifIdKey = (String) f.get(obj);
			f = cls.getField("NOTIFICATION_ID_HASH_KEY");
			nsLocalNotifIdHashKey = (String) f.get(obj);

			// Set only after both keys are read, so it is never true with a key missing.
			nsLocalNotifPresent = true;

			Log.v(TAG,"nsLocalNotifications is present, will skip local notifications in onNewIntent. nsLocalNotifIdKey = " + nsLocalNotifIdKey + ", nsLocalNotifIdHashKey = " + nsLocalNotifIdHashKey);

		} catch (Exception e) {
			Log.v(TAG,
					"nsLocalNotifications is not present or error occured during loading the class and its fields");
		}
	}

	public boolean isOptionsResourcePresent()
    {
        Activity activity = getActivity();
    	int googleAppId = 0;
    	int googleApiKey = 0;
    	googleAppId = activity.getResources().getIdentifier("google_app_id", "string", activity.getPackageName());
    	googleApiKey = activity.getResources().getIdentifier("google_api_key", "string", activity.getPackageName());
    	return (googleAppId != 0 && googleApiKey != 0);
    }

	public void nativeAlertDialog(String message) {
		AlertDialog.Builder vAlert = new AlertDialog.Builder(getActivity());
		vAlert.setTitle("NSFIREBASE").setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		vAlert.create();
		vAlert.show();
	}

	public void fetchDeepLink() {
        // Uses the activity's current intent; the result arrives asynchronously on the listeners
        // below.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getActivity().getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Null data means no dynamic link was found, and then no callback is sent;
                        // data without a URI is passed as the text null with status success.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            ReceiveDeepLinkCallback(deepLink != null ? deepLink.toString() : "null", "success", 0);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures are only logged, and native code receives no callback for them.
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

    public String createLink(String link, String domainUriPrefix, String iosBundleID, String androidPackageName)
    {
        // buildDynamicLink assembles the long link locally from the builder's parameters without a
        // network request.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix(domainUriPrefix)
                // Open links with the given package on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidPackageName).build())
                // Open links with the given bundle on iOS
                .setIosParameters(new DynamicLink.IosParameters.Builder(iosBundleID).build())
                .buildDynamicLink();
        Uri dynamicLinkUri = dynamicLink.getUri();
        return dynamicLinkUri.toString();
    }

}
