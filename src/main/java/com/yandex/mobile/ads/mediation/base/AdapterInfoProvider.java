/*
 * Builds the Facebook adapter descriptor from a fixed adapter version, the network name "facebook"
 * and the SDK version from FacebookSdkVersionProvider, using the MediatedAdapterInfo builder.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;

public final class AdapterInfoProvider
{

    @NonNull
    private final FacebookSdkVersionProvider sdkInfo = new FacebookSdkVersionProvider();

    @NonNull
    public static MediatedAdapterInfo buildAdapterInfo()
    {
        return new MediatedAdapterInfo.Builder()
                .setAdapterVersion("1.12.0")
                .setNetworkName("facebook")
                .setNetworkSdkVersion(FacebookSdkVersionProvider.getSdkVersion())
                .build();
    }

}
