/*
 * Converts an IronSourceError into an AdRequestError. It translates the numeric code through a
 * small static table and keeps the SDK's message unchanged.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.yandex.mobile.ads.AdRequestError;

import java.util.HashMap;
import java.util.Map;

final public class IronSourceErrorMapper
{

    @NonNull
    private static final Map<Integer, Integer> codeMap =
            new HashMap<Integer, Integer>()
            {
                {
                    put(520, 3);
                    put(510, 3);
                    put(509, 4);
                }
            };

    /**
     * Codes 520 and 510 become 3, and 509 becomes 4. Any other code, for example 500, misses the
     * table and falls back to 1.
     */
    @NonNull
    static AdRequestError map(@NonNull final IronSourceError error)
    {
        @Nullable
        final Integer code = IronSourceErrorMapper.codeMap.get(
                error.getErrorCode());

        return new AdRequestError(
                null != code ? code : 1,
                error.getErrorMessage());
    }
}
