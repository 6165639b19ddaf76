/*
 * Wraps the extras and server config maps of one mediation request and reads typed values from
 * them. toCredentials builds IronSource credentials from config. The package-private getters read
 * extras for IronSourcePrivacyConfigurator.
 */
package com.yandex.mobile.ads.mediation.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class MediationParams
{

    @NonNull
    private final Map<String, Object> extras;

    @NonNull
    private final Map<String, String> config;

    public MediationParams(@NonNull final Map<String, Object> extras,
                           @NonNull final Map<String, String> config)
    {
        this.extras = extras;
        this.config = config;
    }

    @Nullable
    public IronSourceCredentials toCredentials()
    {
        final String key = this.config.get("app_key");
        final String value = this.config.get("instance_id");
        // Separate app_key and instance_id values win when both are non-empty; otherwise the
        // method falls back to composite_id.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
        {
            return new IronSourceCredentials(key, value);
        }

        final String rawData = this.config.get("composite_id");
        if (null != rawData)
        {
            // For example, "abc/42" gives key "abc" and instance "42". Parts after a second slash
            // are ignored, and a value such as "abc" or "abc/" yields one part and so returns
            // null.
            final String[] data = rawData.split("/");
            if (data.length > 1)
            {
                return new IronSourceCredentials(data[0], data[1]);
            }
        }

        return null;
    }

    @Nullable
    Integer getAge()
    {
        @Nullable
        final Object value = this.extras.get("age");
        // Reads through the string form, so both 25 and "25" give 25, while a non-numeric value
        // throws NumberFormatException.
        return null != value ? Integer.valueOf(String.valueOf(value)) : null;
    }

    @Nullable
    String getGender()
    {
        @Nullable
        final Object value = this.extras.get("gender");
        return null != value ? String.valueOf(value) : null;
    }

    @Nullable
    Boolean getUserConsent()
    {
        @Nullable
        final Object value = this.extras.get("user_consent");
        // Only an actual Boolean counts; a string such as "true" yields null.
        return value instanceof Boolean ? (Boolean) value : null;
    }

}
