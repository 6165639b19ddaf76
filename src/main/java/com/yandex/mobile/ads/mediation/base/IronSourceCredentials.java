/*
 * Immutable pair of an IronSource app key and instance id. The constructor is package-private, so
 * instances are created inside this package, for example by MediationParams.toCredentials.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;

public final class IronSourceCredentials
{

    @NonNull
    private final String appKey;

    @NonNull
    private final String instanceId;

    IronSourceCredentials(@NonNull final String appKey,
                          @NonNull final String instanceId)
    {
        this.appKey = appKey;
        this.instanceId = instanceId;
    }

    @NonNull
    public String getInstanceId()
    {
        return this.instanceId;
    }

    @NonNull
    public String getAppKey()
    {
        return this.appKey;
    }
}
