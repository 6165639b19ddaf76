/*
 * Creates IronSource request errors that carry code 2 and the caller's description. createError is
 * static, so callers need no instance.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.AdRequestError;

public final class IronSourceErrorFactory
{

    @NonNull
    private final IronSourceErrorMapper mapper = new IronSourceErrorMapper();

    @NonNull
    public static AdRequestError createError(@NonNull final String description)
    {
        return new AdRequestError(
                2,
                description);
    }

}
