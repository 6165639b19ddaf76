// Stand-in for the ironSource mediation SDK's banner size (ad services are not rebuilt here; the SDK is not served).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize(320, 50);

    final int width;
    final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
