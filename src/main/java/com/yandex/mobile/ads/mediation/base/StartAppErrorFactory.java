/*
 * Builds AdRequestError values for the StartApp adapter. createAdError picks a code by looking up
 * the error text in a fixed table and appends the ad's own message; the other two methods wrap a
 * caller's description with a fixed code.
 */
package com.yandex.mobile.ads.mediation.base;

import com.startapp.sdk.adsbase.Ad;
import com.yandex.mobile.ads.AdRequestError;

import java.util.HashMap;
import java.util.Map;

public final class StartAppErrorFactory {
    public static AdRequestError createAdError(Ad ad, String errorStr) {
        Integer _code = errorCodes.get(errorStr);
        // Text not in the table gets code 1. For example, "Failed to load ad" with the ad message
        // "No fill" gives code 2 and "Failed to load ad. No fill".
        int code = _code != null ? _code : 1;
        String description = errorStr + (ad != null && ad.getErrorMessage() != null ?
                ". " + ad.getErrorMessage() : "");
        return new AdRequestError(code, description);
    }

    public static AdRequestError createInvalidRequestError(String description) {
        return new AdRequestError(2, description);
    }

    public static AdRequestError createGenericError(String description) {
        return new AdRequestError(1, description);
    }

    private static final Map<String, Integer> errorCodes;
    static {
        errorCodes = new HashMap<String, Integer>() {{
            put("Failed to load ad", 2);
            put("Invalid ad request parameters", 2);
            put("Failed to show ad", 1);
        }};
    }
}
