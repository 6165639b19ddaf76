/*
 * Bridges the Android activity to native engine code: it reports connectivity changes to native
 * callbacks, answers queries for free memory and network type, opens URIs and store pages, reads a
 * line of text through a modal dialog, and returns the APK path. Connectivity tracking stays off
 * until networkCheckStart is called. Once m_networkCheckEnabled is set, the lifecycle methods
 * drive a fixed cycle: onStart creates the receiver, onResume registers it, onPause unregisters it
 * and onStop drops it. m_netChangeReceiver and m_networkCheckAttached are shared by these steps,
 * so registering needs a receiver to exist, and dropping the receiver must come after
 * unregistering it. jniStopped runs the stop half of that cycle and turns tracking off.
 */
package com.garbevel.nsengine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.Semaphore;

public class NSEngine extends ActivitySlave
{
	/**
	 * Created by networkCheckBegin and set to null by networkCheckEnd; while it is null, attach
	 * and detach do nothing.
	 */
	private BroadcastReceiver m_netChangeReceiver = null;
	/**
	 * Set only by networkCheckStart and cleared only by jniStopped; while it is false, the
	 * lifecycle callbacks leave connectivity tracking alone.
	 */
	private boolean m_networkCheckEnabled = false;
	/**
	 * True while the receiver is registered with the activity; it stops the receiver from being
	 * registered twice or unregistered when it is not registered.
	 */
	private boolean m_networkCheckAttached = false;

	@Override
	protected void onStart()
	{
		if(m_networkCheckEnabled)
		{
			networkCheckBegin();
		}
	}

	@Override
	protected void onResume()
	{
		nsDeviceOnResume();
		if(m_networkCheckEnabled)
		{
			networkCheckAttach();
		}
	}

	@Override
	protected void onPause()
	{
		nsDeviceOnPause();
		if(m_networkCheckEnabled)
		{
			networkCheckDetach();
		}
	}

	@Override
	protected void onStop()
	{
		if(m_networkCheckEnabled)
		{
			networkCheckEnd();
		}
	}

	@Override
	protected void onRestart() {}

	@Override
	protected void onDestroy()
	{
		// Clears the flag without unregistering, so a later networkCheckAttach registers the
		// receiver again.
		m_networkCheckAttached = false;
	}

	/**
	 * @brief this method is called in jni code
	 */
	private void jniStopped()
	{
		// Detach must run before networkCheckEnd: detach only unregisters while
		// m_netChangeReceiver is non-null, so nulling the receiver first would skip the unregister
		// and leave it registered.
		networkCheckDetach();
		networkCheckEnd();
		m_networkCheckEnabled = false;
	}

	// Callbacks


	private void nsDeviceOnPause() {}

	private void nsDeviceOnResume() {}

	private void nsDeviceOnExit() {}

	// const

	static final int NS_NETWORK_TYPE_OFFLINE = 0;
	/**
	 * The NS_NETWORK_TYPE_* values are the codes getNetworkType returns: offline 0, mobile 1, wifi
	 * 2.
	 */
	static final int NS_NETWORK_TYPE_MOBILE = 1;
	static final int NS_NETWORK_TYPE_WIFI = 2;

	/**
	 * Returns the system's available memory in bytes, taken from MemoryInfo.availMem, or 0 when
	 * the activity service is unavailable.
	 */
	public long nsDeviceGetFreeMem()
	{
		ActivityManager.MemoryInfo	mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager != null)
		{
			activityManager.getMemoryInfo(mi);
			return mi.availMem;
		}

		return 0;
	}

	/**
	 * A second call while tracking is enabled does nothing; the first call creates and registers
	 * the receiver at once instead of waiting for the next onStart and onResume.
	 */
	public void networkCheckStart()
	{
		if(!m_networkCheckEnabled)
		{
			m_networkCheckEnabled = true;
			networkCheckBegin();
			networkCheckAttach();
		}
	}

	private void networkCheckBegin()
	{
		// Keeps an existing receiver, so repeated onStart calls never create a second one.
		if(m_netChangeReceiver == null)
		{
			m_netChangeReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					ConnectivityManager cm = (ConnectivityManager)
							context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// Re-reads the active network on every connectivity broadcast; it counts as
					// online only when it is non-null, available and connected.
					NetworkInfo ni = cm.getActiveNetworkInfo();
					// An UnsatisfiedLinkError from the native calls is swallowed, so a broadcast
					// that arrives while those methods are not linked is dropped instead of
					// crashing.
					try
					{
						boolean isOnline = (ni != null && ni.isAvailable() && ni.isConnected());
						if (isOnline)
						{
							nsDeviceNetworkOnline();
						} else
						{
							nsDeviceNetworkOffline();
						}
					}
					catch(UnsatisfiedLinkError e)
					{

					}
				}
			};
		}
	}

	private void networkCheckAttach()
	{
		// Registers only when a receiver exists and is not already registered, so onResume right
		// after networkCheckStart does not register it twice.
		if(m_netChangeReceiver != null && !m_networkCheckAttached)
		{
			m_networkCheckAttached = true;

			Activity activity = getActivity();
			activity.registerReceiver(m_netChangeReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private void networkCheckDetach()
	{
		if(m_netChangeReceiver != null && m_networkCheckAttached)
		{
			m_networkCheckAttached = false;

			Activity activity = getActivity();
			// An IllegalArgumentException from unregisterReceiver, thrown when the receiver is not
			// registered, is ignored; the flag has already been cleared either way.
			try
			{
				activity.unregisterReceiver(m_netChangeReceiver);
			}
			catch(IllegalArgumentException e)
			{

			}
		}
	}

	private void networkCheckEnd()
	{
		// Only drops the reference and does not unregister, so networkCheckDetach has to have run
		// first.
		m_netChangeReceiver = null;
	}

	/**
	 * Maps the active connected network to an NS_NETWORK_TYPE_* code: WiMAX and Bluetooth count as
	 * mobile, Ethernet and VPN count as wifi, and any other type, or no connected network, gives
	 * offline.
	 */
	private int getNetworkType()
	{
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null)
		{
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni != null && ni.isAvailable() && ni.isConnected())
			{
				int networkType = ni.getType();
				switch(networkType)
				{
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
					case ConnectivityManager.TYPE_WIMAX:
					case ConnectivityManager.TYPE_BLUETOOTH:
						return  NS_NETWORK_TYPE_MOBILE;

					case ConnectivityManager.TYPE_WIFI:
					case ConnectivityManager.TYPE_ETHERNET:
					case ConnectivityManager.TYPE_VPN:
						return NS_NETWORK_TYPE_WIFI;
				}
			}
		}
		return NS_NETWORK_TYPE_OFFLINE;
	}

	/**
	 * Uses the same online test as the broadcast receiver but on demand; it logs and returns false
	 * when ConnectivityManager is unavailable.
	 */
	public boolean isNetworkConnected()
	{
		ConnectivityManager conn_manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn_manager == null)
		{
			Log.e("DEFCALL", "Failed to get ConnectivityManager");
			return false;
		}

		NetworkInfo ni = conn_manager.getActiveNetworkInfo();
		return (ni != null && ni.isAvailable() && ni.isConnected());
	}

	/**
	 * Opens the URI with ACTION_VIEW in whatever activity the system resolves; startActivity
	 * throws ActivityNotFoundException when no activity can handle it.
	 */
	public void LaunchURI(String uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

		Activity activity = getActivity();
		activity.startActivity(intent);
	}

	public void LaunchStoreWithId( String app_id )
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_id));

		boolean market_found = false;
		PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> activitiesList =
				packageManager.queryIntentActivities(intent, 0);
		for(ResolveInfo resolveInfo : activitiesList )
		{
			if(resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
			{
				ActivityInfo activity = resolveInfo.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				// These flags start the store in its own task, reset that task if needed and clear
				// activities above an existing instance; setComponent pins the intent to the
				// matched activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(name);
				getActivity().startActivity(intent);
				market_found = true;
				break;
			}
		}

		if( !market_found )
		{
			intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id=" + app_id));
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Blocks the calling thread until the user closes a text-input dialog and returns the typed
	 * text on OK, or null on Cancel, on a back or outside cancel, or on interruption. The dialog
	 * is built here but shown by a runnable handed to the activity's dispatchOnUiThread, so the
	 * caller must not be the thread that runs that runnable, or acquire would never return.
	 */
	public String readString(String title, String text, int handler_bits)
	{
		// Mutable holder that lets the OK listener pass the text back to this method; text stays
		// null unless OK is pressed.
		class DialogResult {
			private void setResult(String text) {
				this.text = text;
			}

			public String text = null;
		}

		final DialogResult result = new DialogResult();

		// Starts with zero permits; each of the three close paths releases one, which lets the
		// acquire below proceed.
		final Semaphore wait = new Semaphore(0);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(title);

		final EditText input = new EditText(getActivity());

		input.setText(text);

		// handler_bits: 1 - password, 2 - e-mail, 4 - URI, 8 - decimal number
		if ((handler_bits & 1) != 0)
		{
			// The checks run in the order 1, 2, 4, 8 and stop at the first set bit, so
			// handler_bits 6 (2|4) gives an e-mail field and 0 gives plain text.
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Masks the typed characters in addition to setting the password input type.
			input.setTransformationMethod(new PasswordTransformationMethod());
		}
		else if ((handler_bits & 2) != 0)
		{
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		else if ((handler_bits & 4) != 0)
		{
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		}
		else if ((handler_bits & 8) != 0)
		{
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		else
		{
			input.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		alert.setView(input);

		// Each listener receives its state through setParams, which returns the listener itself so
		// it can be passed inline.
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			DialogResult		m_result;
			Semaphore 			m_wait;

			DialogInterface.OnClickListener setParams(Semaphore wait, DialogResult result) {
				this.m_wait = wait;
				m_result = result;
				return this;
			}

			public void onClick(DialogInterface dialog, int whichButton) {
				// Stores the text before releasing, so the waiting thread sees it once acquire
				// returns.
				m_result.setResult(input.getText().toString());
				m_wait.release();
			}
		}.setParams(wait, result));

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			Semaphore 			m_wait;

			DialogInterface.OnClickListener setParams(Semaphore wait) {
				this.m_wait = wait;
				return this;
			}

			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				m_wait.release();
			}
		}.setParams(wait));

		// Handles the back button or a touch outside the dialog, which close it without either
		// button; without this release such a cancel would leave acquire waiting.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			Semaphore 			m_wait;

			DialogInterface.OnCancelListener setParams(Semaphore wait) {
				this.m_wait = wait;
				return this;
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				m_wait.release();
			}
		}.setParams(wait) );

		// The builder is only shown inside this runnable, which is run through dispatchOnUiThread.
		Runnable run = new Runnable() {
			AlertDialog.Builder m_dialog;
			Runnable setBuilder(AlertDialog.Builder dialog) {
				m_dialog = dialog;
				return this;
			}

			@Override
			public void run() {
				m_dialog.show();
			}
		}.setBuilder(alert);



		((NSEActivity)getActivity()).dispatchOnUiThread(run);

		try {
			// Waits for the one permit from OK, Cancel or cancel; an interrupt returns null, the
			// same as a cancel.
			wait.acquire();
		} catch (InterruptedException e) {
			return null;
		}

		return result.text;
	}

	/**
	 * Path of the APK file this app was installed from, as given by
	 * Context.getPackageResourcePath.
	 */
	public String getApkPath()
	{
		return getActivity().getPackageResourcePath();
	}

	// NSEngine JNI
	private native void nsDeviceNetworkOnline();
	/**
	 * Implemented in native code; nsDeviceNetworkOnline and this method are called only from the
	 * connectivity receiver.
	 */
	private native void nsDeviceNetworkOffline();


	static native void initUiThread();

	static native void dispatchUiThreadCall(long function);

}
