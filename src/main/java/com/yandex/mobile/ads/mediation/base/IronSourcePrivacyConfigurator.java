/*
 * Copies privacy and targeting values from MediationParams into the global IronSource SDK
 * settings. Each value is applied only when it is present, so missing extras leave the SDK's
 * current settings as they are.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;

public final class IronSourcePrivacyConfigurator
{
    public static void applyPrivacySettings(@NonNull final MediationParams params)
    {
        @Nullable
        final Boolean userConsent = params.getUserConsent();
        if (null != userConsent)
        {
            IronSource.setConsent(userConsent);
        }

        @Nullable
        final Integer age = params.getAge();
        if (null != age)
        {
            IronSource.setAge(age);
        }

        @Nullable
        final String gender = params.getGender();
        if (null != gender)
        {
            IronSource.setGender(gender);
        }
    }

}
