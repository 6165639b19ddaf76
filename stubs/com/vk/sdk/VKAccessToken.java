// Stand-in for the VK SDK's VKAccessToken: user id and access token, and the SDK's current token
// (held in memory only).
package com.vk.sdk;

import android.content.Context;

import java.util.Map;

public class VKAccessToken {
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_ID = "user_id";

    private static VKAccessToken sCurrent;

    public String accessToken;
    public String userId;

    private VKAccessToken(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    /** A token from its parameters; null when there is no access token among them. */
    public static VKAccessToken tokenFromParameters(Map<String, String> parameters) {
        if (parameters == null || parameters.get(ACCESS_TOKEN) == null) return null;
        return new VKAccessToken(parameters.get(USER_ID), parameters.get(ACCESS_TOKEN));
    }

    public static VKAccessToken currentToken() {
        return sCurrent;
    }

    /** Makes newToken (null: none) the current token. */
    public static VKAccessToken replaceToken(Context ctx, VKAccessToken newToken) {
        VKAccessToken oldToken = sCurrent;
        sCurrent = newToken;
        return oldToken;
    }
}
