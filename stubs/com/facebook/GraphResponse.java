// Stand-in for the Facebook SDK's GraphResponse: a JSON result, or (JSON null) an error.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public final JSONObject getJSONObject() {
        return json;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    /** The body as the server sends it: the result, or for an error {"error":{"code", "message"}}. */
    public final String getRawResponse() {
        if (json != null) return json.toString();
        try {
            return new JSONObject().put("error", new JSONObject().put("code", error.getErrorCode())
                    .put("message", error.getErrorMessage())).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + json + ", error: " + error + "}";
    }
}
