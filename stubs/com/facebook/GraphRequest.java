// Stand-in for the Facebook SDK's GraphRequest. The graph service is not rebuilt: executeAsync
// answers once on the main thread, with an active token by a JSON built from the request (path,
// method, parameters, the token's user id), without one by the service's "active token" error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public final void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(2500,
                    "An active access token must be used to query information about the current user."));
        }
        try {
            JSONObject params = new JSONObject();
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
            return new GraphResponse(new JSONObject().put("path", graphPath).put("method", httpMethod.name())
                    .put("params", params).put("user_id", accessToken.getUserId()), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
    }
}
