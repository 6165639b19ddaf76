// Stand-in for the VK SDK's VKSdk. No network and no stored session: the login screen is an
// activity started for result ("com.vk.sdk.LOGIN"); its RESULT_OK answer carries "user_id" and
// "access_token" extras, which become the current token.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import java.util.HashMap;
import java.util.Map;

public class VKSdk {
    static final int LOGIN_REQUEST_CODE = 0x564b;

    private static int sAppId;

    public enum LoginState { LoggedOut, LoggedIn }

    public static void customInitialize(Context context, int appId, String apiVersion) {
        sAppId = appId;
    }

    public static VKAccessToken getAccessToken() {
        return VKAccessToken.currentToken();
    }

    public static boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    public static void logout() {
        VKAccessToken.replaceToken(null, null);
    }

    /** Answers on the main thread: LoggedIn when a token is held, else LoggedOut. */
    public static void wakeUpSession(Context context, final VKCallback<LoginState> callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onResult(isLoggedIn() ? LoginState.LoggedIn : LoginState.LoggedOut));
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent("com.vk.sdk.LOGIN").putExtra("client_id", sAppId)
                .putExtra("scope", String.join(",", scope));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Handles the login screen's answer; false for any other request. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        VKAccessToken token = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put(VKAccessToken.USER_ID, data.getStringExtra(VKAccessToken.USER_ID));
            parameters.put(VKAccessToken.ACCESS_TOKEN, data.getStringExtra(VKAccessToken.ACCESS_TOKEN));
            token = VKAccessToken.tokenFromParameters(parameters);
        }
        if (token == null) {
            callback.onError(new VKError(VKError.VK_CANCELED));
            return true;
        }
        VKAccessToken.replaceToken(null, token);
        callback.onResult(token);
        return true;
    }
}
