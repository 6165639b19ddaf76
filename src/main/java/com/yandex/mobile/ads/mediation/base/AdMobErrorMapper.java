/*
 * Translates AdMob load error codes into AdRequestError objects. A static table is filled once at
 * class load and holds one error for each of four AdMob codes. fromCode returns that shared
 * instance, and both null and unknown codes fall back to a new code-1 error.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

import java.util.HashMap;
import java.util.Map;

public final class AdMobErrorMapper
{

    /**
     * Keyed by AdMob AdRequest error constants, with values carrying codes 1 through 4. The same
     * instances are returned to every caller.
     */
    @NonNull
    private static final Map<Integer, AdRequestError> errorsByCode =
            new HashMap<Integer, AdRequestError>()
            {
                {
                    put(AdRequest.ERROR_CODE_INTERNAL_ERROR,
                            createError("Internal error"));
                    put(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            createInvalidRequestError("Invalid request"));
                    put(AdRequest.ERROR_CODE_NETWORK_ERROR,
                            new AdRequestError(3, "Network error"));
                    put(AdRequest.ERROR_CODE_NO_FILL,
                            new AdRequestError(4, "No fill"));
                }
            };

    @NonNull
    public static AdRequestError fromCode(@Nullable final Integer errorCode)
    {
        // Null input and any code missing from the table both produce a fresh code-1 "Internal
        // error", so the result is never null.
        if (null == errorCode)
        {
            return createError("Internal error");
        }

        @Nullable
        final AdRequestError requestError =
                AdMobErrorMapper.errorsByCode.get(errorCode);
        if (null == requestError)
        {
            return createError("Internal error");
        }

        return requestError;
    }

    @NonNull
    public static AdRequestError createError(@NonNull final String description)
    {
        return new AdRequestError(1,
                description);
    }

    /**
     * Code 2 matches the entry registered above for AdMob invalid-request errors.
     */
    @NonNull
    public static AdRequestError createInvalidRequestError(
            @NonNull final String description)
    {
        return new AdRequestError(2,
                description);
    }

}
