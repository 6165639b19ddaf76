// Stand-in for the Yandex Mobile Ads SDK's ad request (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
