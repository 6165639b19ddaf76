// Stand-in for the Yandex Mobile Ads SDK's banner size (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
