/*
 * Builds the Unity Ads adapter descriptor from a fixed adapter version, the network name
 * "unityads" and the SDK version from UnityAdsSdkVersionProvider, using the MediatedAdapterInfo
 * builder.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;

public final class UnityAdsAdapterInfo
{
    @NonNull
    private final UnityAdsSdkVersionProvider sdkInfo = new UnityAdsSdkVersionProvider();

    @NonNull
    public static MediatedAdapterInfo buildAdapterInfo()
    {
        return new MediatedAdapterInfo.Builder()
                .setAdapterVersion("1.4.0")
                .setNetworkName("unityads")
                .setNetworkSdkVersion(UnityAdsSdkVersionProvider.getSdkVersion())
                .build();
    }

}
