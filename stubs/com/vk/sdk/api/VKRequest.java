// Stand-in for the VK SDK's VKRequest. No network: the answer comes once, posted to the main
// thread. With a current token it is {"response": {"method", "user_id", "params"}} built from the
// request; without one it is an authorization error (VK API error 5).
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest {
    public int attempts = 1;

    private final String mMethod;
    private final Map<String, Object> mParameters = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mAnswer;

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) { }

        public void onError(VKError error) { }
    }

    public VKRequest(String method) {
        mMethod = method;
    }

    public void addExtraParameter(String key, Object value) {
        mParameters.put(key, value);
    }

    public void executeWithListener(final VKRequestListener listener) {
        mAnswer = () -> {
            mAnswer = null;
            VKAccessToken token = VKAccessToken.currentToken();
            if (token == null) {
                VKError error = new VKError(5);
                error.errorMessage = "User authorization failed";
                error.errorReason = "no access_token passed";
                listener.onError(error);
                return;
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("method", mMethod);
            answer.put("user_id", token.userId);
            answer.put("params", mParameters);
            VKResponse response = new VKResponse();
            response.json = new JSONObject(Map.of("response", answer));
            listener.onComplete(response);
        };
        mHandler.post(mAnswer);
    }

    /** Stops an answer not yet given; no listener is called. */
    public void cancel() {
        if (mAnswer != null) mHandler.removeCallbacks(mAnswer);
        mAnswer = null;
    }
}
