/*
 * Describes the MoPub adapter to the mediation layer as a MediatedAdapterInfo with a fixed adapter
 * version, the network name and the SDK version from MopubSdkInfoProvider.
 */
package com.yandex.mobile.ads.mediation.base;

public final class MopubAdapterInfoProvider {
    public static MediatedAdapterInfo getAdapterInfo() {
        return new MediatedAdapterInfo.Builder()
                .setAdapterVersion("1.9.0")
                .setNetworkName("mopub")
                .setNetworkSdkVersion(MopubSdkInfoProvider.getSdkVersion())
                .build();
    }
    @SuppressWarnings({"FieldCanBeLocal"})
    private final MopubSdkInfoProvider sdkInfo = new MopubSdkInfoProvider();
}
