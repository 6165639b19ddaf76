// Stand-in for the Yandex Mobile Ads SDK's load error (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

public class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
