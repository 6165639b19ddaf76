/*
 * Describes the StartApp adapter to the mediation layer as a MediatedAdapterInfo with a fixed
 * adapter version, the network name and the SDK version from StartAppSdkInfoProvider.
 */
package com.yandex.mobile.ads.mediation.base;

public final class StartAppAdapterInfoProvider {
    public static MediatedAdapterInfo getAdapterInfo() {
        return new MediatedAdapterInfo.Builder()
                .setAdapterVersion("1.10.0")
                .setNetworkName("startapp")
                .setNetworkSdkVersion(StartAppSdkInfoProvider.getSdkVersion())
                .build();
    }
    @SuppressWarnings({"FieldCanBeLocal"})
    private final StartAppSdkInfoProvider sdkInfo = new StartAppSdkInfoProvider();
}
