/*
 * Exposes the VK Android SDK to native code. Each native-facing method takes an opaque Object
 * handle, casts it to an inner type and forwards the call. nsVKInit creates a session that
 * initializes the SDK and watches the access token, and results come back through native
 * callbacks: AuthorizeCallback for sign-in, RequestCallback for API calls and ShareDialogCallback
 * for sharing. Requests, responses and share dialogs add themselves to mObjects when built and
 * leave it on Delete, and nsVKTerminate destroys whatever remains before ending the session.
 */
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garbevel.nsengine.ActivitySlave;
import com.garbevel.nsengine.Loader;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class nsVK {

	private static final String TAG = "nsVK";
	
	public native void ReceiveKeyCallback(Object session, String keyId);
	
	/**
	 * authorize is true after a successful session wake-up or login, and false on logout,
	 * termination or an auth error.
	 */
	public native void AuthorizeCallback(Object session, boolean authorize);

	public native void ShareDialogCallback(Object sharedialog, boolean completed);

	/**
	 * Each call carries a new nsVKResponse, which stays in mObjects until nsVKResponse_Delete or
	 * terminate.
	 */
	public native void RequestCallback(Object request, Object response);
	
	/**
	 * Holds every live request, response and share dialog, filled by the nsVKObject constructor so
	 * that terminate can destroy whatever native code did not delete.
	 */
	ArrayList<nsVKObject> mObjects = new ArrayList<nsVKObject>();
	
	nsVK()
	{
	}
	
	public
	Object
	nsVKInit(
			String appid)
	{
		Log.v(TAG, "nsVKInit");
		// The returned session is the handle native code passes back into the session and request
		// calls.
		return new nsVKSession(appid);
	}
	
	public
	boolean
	nsVKTerminate(
			Object pthis)
	{
		Log.v(TAG, "nsVKTerminate");
		nsVKSession session = (nsVKSession) pthis;
		
		// Destroy does not touch the list, so iterating here is safe from modification; the list
		// is emptied only after the loop, and then the session is ended.
		for (nsVKObject object : mObjects)
		{
			object.Destroy();
		}
		mObjects.clear();
		
		session.Terminate();

		return true;
	}
	
	public
	Object
	nsVKAccessToken_Load(
		String value)
	{
		// Format is userId:accessToken, as nsVKAccessToken_Save writes it. Any other value gives null.
		int colon = value.indexOf(':');
		if (colon < 0) return null;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(VKAccessToken.USER_ID, value.substring(0, colon));
		parameters.put(VKAccessToken.ACCESS_TOKEN, value.substring(colon + 1));
		return VKAccessToken.tokenFromParameters(parameters);
	}
	
	public
	String
	nsVKAccessToken_Save(
		Object token)
	{
		VKAccessToken atoken = (VKAccessToken)token;
		// Format is userId:accessToken. nsVKAccessToken_Load parses it back.
		return atoken.userId + ":" + atoken.accessToken;
	}
	
	public
	void
	nsVKAccessToken_Free(
			Object token)
	{
	}
	
	public
	boolean
	nsVKSession_Authorize(
			Object session,
			int permissions,
			boolean send_not_grantable,
			boolean send_email)
	{
		Log.v(TAG, "nsVKSession_Authorize");

		nsVKSession vksession = (nsVKSession)session;

		// The native bit mask is turned into VK scope names. The method returns true at once, and
		// the outcome comes later through AuthorizeCallback.
		ArrayList<String> vkpermissions =
				VKScope.parseVkPermissionsFromInteger(permissions);

		vksession.Authorize(vkpermissions.toArray(new String[vkpermissions.size()]), send_not_grantable, send_email);

		return true;
	}
	
	public
	boolean
	nsVKSession_Logout(
			Object session)
	{
		Log.v(TAG, "nsVKSession_Logout");
		
		nsVKSession vksession = (nsVKSession) session;
		// Native code is told it is logged out before the SDK's own logout runs.
		return vksession.Logout();
	}
	
	public
	boolean
	nsVKSession_LoggedIn(
			Object session)
	{
		Log.v(TAG, "nsVKSession_LoggedIn");
		
		nsVKSession vksession = (nsVKSession) session;
		return vksession.IsLoggedIn();
	}
	
	public
	Object
	nsVKSession_GetAccessToken(
			Object session)
	{
		// Returns the SDK-wide current token, so the result does not depend on which session is
		// passed.
		return VKSdk.getAccessToken();
	}
	
	public
	void
	nsVKSession_SetAccessToken(
			Object session,
			Object access_token)
	{
		Log.v(TAG, "nsVKSession_SetAccessToken");
		((nsVKSession)session).SetAccessToken((VKAccessToken)access_token);
	}
	
	/**
	 * Create keeps the share content in a dialog handle. Show opens VK's share dialog; its end
	 * sends ShareDialogCallback and sets what Complete and Error return.
	 */
	public
	Object
	nsVKShareDialog_Create(
			Object session,
			String link,
			String message,
			String image_url,
			String caption)
	{
		Log.d("nsVKShareDialog", "nsVKShareDialog_Create");
		// Only the fields are stored; nothing reaches VK until Show.
		return new nsVKShareDialog(link, message, image_url, caption);
	}
	
	public
	int
	nsVKShareDialog_Delete(
			Object share_dialog)
	{
		// Delete removes the dialog from mObjects and clears its builder, so a dialog that ends
		// later sends no callback.
		Log.d("nsVKSHareDialog", "nsVKShareDialog_Delete");
		((nsVKShareDialog)share_dialog).Delete();
		return 0;
	}
	
	public
	int
	nsVKShareDialog_Show(
			Object share_dialog)
	{
		Log.d("nsVKShareDialog", "nsVKShareDialog_Show");
		((nsVKShareDialog)share_dialog).Show();
		return 0;
	}
	
	public
	int
	nsVKShareDialog_Error(
			Object share_dialog)
	{
		Log.d("nsVKSHareDialog", "nsVKShareDialog_Error");
		// 0 until the dialog ends; after that it is the VK error code, or 0 for a post or a
		// cancel.
		return ((nsVKShareDialog)share_dialog).mError;
	}
	
	public
	boolean
	nsVKShareDialog_Complete(
			Object share_dialog)
	{
		Log.d("nsVKSHareDialog", "nsVKShareDialog_Complete");
		// False until a post completes; a cancel or an error leaves it false.
		return ((nsVKShareDialog)share_dialog).mCompleted;
	}
	
	public
	Object
	nsVKRequest_Create(
			Object session,
			String access_method,
			String parameters)
	{
		Log.v(TAG, "nsVKRequest_Create");
		
		nsVKSession vksession = (nsVKSession)session;
		// Extra parameters are added with nsVKRequest_AddString and nsVKRequest_AddNumber before
		// nsVKRequest_Send.
		return new nsVKRequest(vksession, access_method, parameters);
	}
	
	public
	boolean
	nsVKRequest_AddString(
			Object request,
			String key,
			String value)
	{
		Log.v(TAG, "nsVKRequest_AddString");
		return ((nsVKRequest)request).AddString(key, value);
	}
	
	public
	boolean
	nsVKRequest_AddNumber(
			Object request,
			String key,
			long value)
	{
		Log.v(TAG, "nsVKRequest_AddNumber");
		return ((nsVKRequest)request).AddNumber(key, value);
	}
	
	public
	boolean
	nsVKRequest_SetAttempts(
			Object request,
			int attempts)
	{
		Log.v(TAG, "nsVKRequest_SetAttempts");
		((nsVKRequest)request).SetAttempts(attempts);
		// Always reports success; the count is stored on the VKRequest for the SDK to use.
		return true;
	}
	
	public
	boolean
	nsVKRequest_Send(
			Object request)
	{
		Log.v(TAG, "nsVKRequest_Send");
		// True means only that the request was started; its result comes through RequestCallback.
		return ((nsVKRequest)request).Send();
	}
	
	public
	boolean
	nsVKRequest_Delete(
			Object request)
	{
		Log.v(TAG, "nsVKRequest_Delete");
		// Delete cancels the VK request and nulls it, so the listener drops any result that
		// arrives late.
		return ((nsVKRequest)request).Delete();
	}
	
	public
	String
	nsVKResponse_GetJson(
			Object response)
	{
		Log.v(TAG, "nsVKResponse_GetJson");
		return ((nsVKResponse)response).mJson;
	}
	
	public
	String
	nsVKResponse_ErrorString(
			Object response)
	{
		Log.v(TAG, "nsVKResponse_ErrorString");
		return ((nsVKResponse)response).mErrorMessage;
	}
	
	public
	int
	nsVKResponse_ErrorCode(
			Object response)
	{
		Log.v(TAG, "nsVKResponse_ErrorCode");
		return ((nsVKResponse)response).mErrorCode;
	}
	
	public
	boolean
	nsVKResponse_Delete(
			Object response)
	{
		Log.v(TAG, "nsVKResponse_Delete");
		// Response Destroy frees nothing, so this only removes the response from mObjects.
		return ((nsVKResponse)response).Delete();
	}
	
	/**
	 * Base for handles owned by native code. Construction adds the object to the enclosing nsVK's
	 * mObjects, so each one belongs to that nsVK instance.
	 */
	abstract
	class nsVKObject
	{
		nsVKObject()
		{
			mObjects.add(this);
		}
		
		/**
		 * Removes the object from the list first and then runs Destroy, whereas terminate calls
		 * Destroy directly.
		 */
		public
		boolean
		Delete()
		{
			mObjects.remove(this);
			return Destroy();
		}
		
		protected abstract
		boolean
		Destroy();
	}
	
	class nsVKRequest extends nsVKObject
	{
		/**
		 * Set to null by Destroy; the send listener checks for that to drop the result of a
		 * deleted request.
		 */
		VKRequest mRequest;
		
		/**
		 * Replaced on each result; an earlier response stays in mObjects until it is deleted.
		 */
		nsVKResponse mResponse;
		
		nsVKRequest(
			nsVKSession session,
			String access_method,
			String parameters)
		{
			mRequest = new VKRequest(access_method);
		}
		
		protected
		boolean
		Destroy()
		{
			mRequest.cancel();
			mRequest = null;

			return true;
		}
		
		public
		boolean
		AddString(
				final String key,
				final String value)
		{
			mRequest.addExtraParameter(key, value);
			return true;
		}
		
		public
		boolean
		AddNumber(
				final String key,
				final long value)
		{
			mRequest.addExtraParameter(key, value);
			return true;
		}
		
		public
		void
		SetAttempts(
				final int attempts)
		{
			mRequest.attempts = attempts;
		}
		
		public
		boolean
		Send()
		{
			// self is captured because this inside the anonymous listener refers to the listener,
			// not the request.
			final nsVKRequest self = this;
			mRequest.executeWithListener(new VKRequest.VKRequestListener() {
				@Override
				public void onComplete(VKResponse response) {
					if(mRequest == null) return;
					Log.i(TAG, "onComplete");

					mResponse = new nsVKResponse(response);

					RequestCallback(self, mResponse);
				}
				@Override
				public void onError(VKError error) {
					if(mRequest == null) return;
					Log.e(TAG, "onError: #"+error.toString()+"");

					mResponse = new nsVKResponse(error);

					RequestCallback(self, mResponse);
				}
			});
			return true;
		}
	}
	
	class nsVKResponse extends nsVKObject
	{
		nsVKResponse mNext;
		
		String mErrorMessage;
		String mErrorReason;
		int mErrorCode;
		
		String mJson;
		
		nsVKResponse(
			VKResponse response)
		{
			// A success keeps the raw JSON text, error code 0 and empty messages.
			mJson = response.json.toString();
			mErrorCode = 0;
			mErrorMessage = "";
			mErrorReason = "";
		}
		
		nsVKResponse(
			VKError error)
		{
			// An error has null JSON and carries VK's code, message and reason instead.
			mJson = null;
			mErrorCode = error.errorCode;
			mErrorMessage = error.errorMessage;
			mErrorReason = error.errorReason;
		}
		
		protected
		boolean
		Destroy()
		{
			return true;
		}
	}

	class nsVKShareDialog extends nsVKObject
	{
		String mLink;
		String mMessage;
		String mImageUrl;
		String mCaption;
		
		VKShareDialogBuilder mBuilder;
		
		boolean mCompleted;
		int mError;
		
		nsVKShareDialog(
			String link,
			String message,
			String image_url,
			String caption)
		{
			mLink = link;
			mMessage = message;
			mImageUrl = image_url;
			mCaption = caption;
		}
		
		protected
		boolean
		Destroy()
		{
			// After Destroy, mBuilder is null, and the listener checks for that to drop a late end.
			mBuilder = null;
			return true;
		}
		
		public
		void
		Show()
		{
			// A new builder is made on each Show, with the caption used as the link title, and the
			// listener sends all three outcomes into End.
			mBuilder = new VKShareDialogBuilder()
					.setText(mMessage)
					.setAttachmentLink(mCaption, mLink)
					.setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
				@Override
				public void onVkShareComplete(int postId) {
					End(true, 0);
				}
				@Override
				public void onVkShareCancel() {
					End(false, 0);
				}
				@Override
				public void onVkShareError(VKError error) {
					Log.e(TAG, "onVkShareError: " + error);
					End(false, error.errorCode);
				}
			});
			// A readable local file is posted as the image; otherwise the post has none.
			Bitmap image = mImageUrl != null && new File(mImageUrl).canRead() ? BitmapFactory.decodeFile(mImageUrl) : null;
			if (image != null) {
				mBuilder.setAttachmentImages(new VKUploadImage[] {new VKUploadImage(image, VKImageParameters.jpgImage(0.9f))});
			}
			// The dialog calls the listener itself when it ends.
			mBuilder.show(Loader.get().getActivity().getFragmentManager(), "VK_SHARE_DIALOG");
		}
		
		/**
		 * The outcome is recorded before the callback, so Complete and Error already return it
		 * when native code is called back.
		 */
		void End(boolean completed, int error)
		{
			if(mBuilder == null) return;
			mCompleted = completed;
			mError = error;
			ShareDialogCallback(this, completed);
		}
	}

	class nsVKSession extends ActivitySlave
	{
		String m_AppId;
		String[] m_Scope;

		/**
		 * When the token becomes null, Authorize runs again with the last stored scope; any other
		 * token change is ignored.
		 */
		VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
			@Override
			public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
				if (newToken == null) {
					Authorize(m_Scope,false,false);
				}
			}
		};

		nsVKSession(
				String appid)
		{
			m_AppId = appid;

			// Default scope, used until Authorize replaces it with the permissions from native
			// code.
			m_Scope = new String[] {VKScope.FRIENDS,VKScope.WALL,VKScope.PHOTOS, VKScope.GROUPS};

			vkAccessTokenTracker.startTracking();

			// appid must be a decimal integer string; otherwise parseInt throws
			// NumberFormatException and no session is returned.
			VKSdk.customInitialize(getActivity(), Integer.parseInt(appid), null);
		}

		/**
		 * Login started by VKSdk.login returns through the activity result. The callback reports
		 * success as AuthorizeCallback true and an error as false.
		 */
		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode);
			VKCallback<VKAccessToken> callback = new VKCallback<VKAccessToken>() {
				@Override
				public void onResult(VKAccessToken vkAccessToken) {
					Log.i(TAG, "public void onResult(VKAccessToken res)");
					becameAuthorized();
				}
				@Override
				public void onError(VKError vkerror) {
					Log.e(TAG,"public void onError(VKError error) " +  (vkerror != null ? vkerror.toString() : null));
					becameLoggedOut();
				}
			};

			VKSdk.onActivityResult(requestCode, resultCode, data, callback);

		}


		/**
		 * The tracker is stopped so later token changes no longer start Authorize on this session,
		 * and native code is told it is logged out before the fields are cleared.
		 */
		void Terminate() {
			vkAccessTokenTracker.stopTracking();
			becameLoggedOut();
			m_AppId = null;
			m_Scope = null;
		}
		
		/**
		 * The given token becomes the SDK's current one, which nsVKSession_GetAccessToken then
		 * returns.
		 */
		void SetAccessToken(VKAccessToken token) {
			VKAccessToken.replaceToken(getActivity(), token);
		}
		
		boolean IsLoggedIn() {
			return  VKSdk.isLoggedIn();
		}
		
		boolean Logout() {
			Log.i(TAG, "Session.Logout");
			becameLoggedOut();
			VKSdk.logout();
			return true;
		}
		
		void Authorize(
			String[] scopes,
			boolean allow_ui,
			boolean retrieve_email)
		{

			Log.i(TAG, "Session.Authorize");

			// Stored so the token tracker can reuse this scope when it authorizes again.
			m_Scope = scopes;

			// A stored session is tried first, and the login UI opens only if waking it does not
			// report LoggedIn. Login success arrives later through onActivityResult. A wake-up
			// error is reported as logged out.
			VKSdk.wakeUpSession(getActivity(), new VKCallback<VKSdk.LoginState>() {
				@Override
				public void onResult(VKSdk.LoginState res) {
					Log.i(TAG, "Session:WakeUP status = " + res);

					if (res == VKSdk.LoginState.LoggedIn) {
						becameAuthorized();
						Log.i(TAG, "Session.WakeUp VKSdk.authorize success");
					}
					else {
						Log.i(TAG, "Session.Authorize VKSdk.authorize");
						VKSdk.login(getActivity(), m_Scope);
					}
				}

				@Override
				public void onError(VKError error) {
					Log.i(TAG, "Session.WakeUp VKSdk.authorize error");
					becameLoggedOut();
				}
			});
		}

		public void becameAuthorized() {
			Log.i(TAG, "Session.becameAuthorized");
			AuthorizeCallback(this, true);
		}

		public void becameLoggedOut() {
			Log.i(TAG, "Session.becameLoggedOut");
			AuthorizeCallback(this, false);
		}
		
	} 
	
}
