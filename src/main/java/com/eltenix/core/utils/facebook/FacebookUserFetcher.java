/*
 * Looks up the current access token of the social SDK by reflection, so that SDK is needed only at
 * runtime. It reads the token's user id and token string and requests that user's profile over
 * HTTP on a CoreAsyncTask. The response is parsed as JSON and handed to the ProfileListener.
 */
package com.eltenix.core.utils.facebook;

import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class FacebookUserFetcher {
    private static FacebookUserFetcher instance;

    /**
     * Lazily creates the shared instance on the first call and returns the same one afterwards.
     */
    public static FacebookUserFetcher getInstance() {
        if (instance == null)
            instance = new FacebookUserFetcher();

        return instance;
    }


    public void fetchFacebookUser(final ProfileListener listener) {
        try {
            Class cls = Class.forName("com.facebook.AccessToken");

            Method currentAccessTokenMethod = cls.getMethod("getCurrentAccessToken");

            // The method is static, so invoke gets a null receiver. If no token is present, the
            // next call fails, the outer catch drops the whole request and the listener is never
            // called.
            Object currentAccessToken = currentAccessTokenMethod.invoke(null);

            Method getUserMethod = currentAccessToken.getClass().getMethod("getUserId");
            String userId = (String) getUserMethod.invoke(currentAccessToken);

            Method getTokenMethod = currentAccessToken.getClass().getMethod("getToken");
            String token = (String) getTokenMethod.invoke(currentAccessToken);


            String urlString = "https://graph.facebook" + "-com/v2.7/" + userId + "/?access_token=" + token;
            Request request = new Request(urlString);
            CoreAsyncTask task = new CoreAsyncTask(new OnRequestSend() {
                @Override
                public void OnSend(Response response) {
                    // A body that is not a JSON object is only logged, and the listener is not
                    // called.
                    try {
                        listener.onProfileLoaded(new JSONObject(response.getResponseMessage()));
                    } catch (Exception ex) {
                        CoreLog.e("ElteNix", ex.toString());
                    }

                }
            });

            task.execute(request);

        } catch (Exception ignore) {}
    }
}
