// Stand-in for the Unity Ads SDK's banner load error (ad services are not rebuilt here; the SDK is not served).
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
