// Stand-in for the Facebook SDK's LoginManager. Sign-in is not rebuilt: a login starts the SDK's
// login screen (com.facebook.FacebookActivity) for result with the asked permissions, behaviour and
// audience; its answer comes back through CallbackManager.onActivityResult. RESULT_OK with an
// "access_token" (and "user_id", "expires_in" seconds) makes the current AccessToken with the
// asked permissions added to those the same user already held; RESULT_CANCELED cancels; anything else is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private Set<String> pendingPermissions = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    /**
     * A CallbackManager that is not a CallbackManagerImpl fails on this cast with
     * ClassCastException, whereas the SDK throws FacebookException for it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl)callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onResult(resultCode, data, callback));
    }

    /**
     * Permissions are not checked in this stub, whereas the SDK's read login rejects a publish
     * permission and its publish login rejects a read one, each with FacebookException.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    public void logOut() {
        // Only the current access token is cleared here, whereas the SDK's logOut also clears the
        // current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        pendingPermissions = new HashSet<>(permissions);
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("permissions", permissions.toArray(new String[0]))
                .putExtra("publish", publish)
                .putExtra("login_behavior", loginBehavior.name())
                .putExtra("default_audience", defaultAudience.name());
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    private boolean onResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data != null ? data.getStringExtra("access_token") : null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Login failed: no access token in the result"));
        } else {
            AccessToken old = AccessToken.getCurrentAccessToken();
            Set<String> granted = new HashSet<>(pendingPermissions);
            Set<String> recent = new HashSet<>(pendingPermissions);
            if (old != null && Objects.equals(old.getUserId(), data.getStringExtra("user_id"))) {
                granted.addAll(old.getPermissions());
                recent.removeAll(old.getPermissions());
            }
            Date expires = new Date(System.currentTimeMillis() + 1000L * data.getLongExtra("expires_in", 5184000L));
            AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"), granted, expires);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken, recent));
        }
        return true;
    }
}
