/*
 * Gives the engine a few Android helpers without any Firebase SDK calls: a check that the
 * google_app_id and google_api_key string resources exist, a one-button alert, and opening a link
 * through an ACTION_VIEW intent. createLink returns an empty string and fetchDeepLink does nothing
 * here; ReceiveDeepLinkCallback is the native entry point that nsFirebase_playstore calls with
 * deep-link results.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garbevel.nsengine.ActivitySlave;

public class nsFirebase extends ActivitySlave
{
	private final static String TAG = "nsFirebase";
	private static String nsLocalNotifIdKey;
	private static String nsLocalNotifIdHashKey;
	private static boolean nsLocalNotifPresent;

    public native void ReceiveDeepLinkCallback(String link, String status, int error_code);

	public void registerModule()
	{
		Log.v(TAG, "registerModule");
	}

    public boolean isOptionsResourcePresent()
    {
        Activity activity = getActivity();
    	int googleAppId = 0;
    	int googleApiKey = 0;
    	// getIdentifier returns 0 for a missing resource, so the result is true only when both
    	// named string resources exist.
    	googleAppId = activity.getResources().getIdentifier("google_app_id", "string", activity.getPackageName());
    	googleApiKey = activity.getResources().getIdentifier("google_api_key", "string", activity.getPackageName());
    	return (googleAppId != 0 && googleApiKey != 0);
    }

	public void nativeAlertDialog(String message) {
		AlertDialog.Builder vAlert = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through its Ok button.
		vAlert.setTitle("NSFIREBASE").setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		vAlert.create();
		vAlert.show();
	}

    public String createLink(String link, String domainUriPrefix, String iOSBundleID, String androidPackageName)
    {
        return "";
    }

	public void openLink(String link)
	{
		// Hands the parsed URI to whichever app handles ACTION_VIEW for it; startActivity throws
		// if no app can.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        getActivity().startActivity(browserIntent);
	}

	public void fetchDeepLink() {}

}
