/*
 * Builds the AdMob adapter descriptor from a fixed adapter version, the network name "admob" and
 * the SDK version reported by AdMobSdkVersionProvider, using the MediatedAdapterInfo builder.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;

public final class AdMobAdapterInfo
{

    @NonNull
    private final AdMobSdkVersionProvider sdkInfo = new AdMobSdkVersionProvider();

    @NonNull
    public static MediatedAdapterInfo buildAdapterInfo()
    {
        return new MediatedAdapterInfo.Builder()
                .setAdapterVersion("1.15.0")
                .setNetworkName("admob")
                .setNetworkSdkVersion(AdMobSdkVersionProvider.getSdkVersion())
                .build();
    }

}
