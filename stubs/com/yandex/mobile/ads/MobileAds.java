// Stand-in for the Yandex Mobile Ads SDK's settings (ad services are not rebuilt here; the SDK is not served).
package com.yandex.mobile.ads;

import android.util.Log;

public class MobileAds {
    public static void enableDebugErrorIndicator(boolean enabled) {
        Log.i("YandexAds", "debug error indicator " + enabled);
    }

    public static void enableLogging(boolean enabled) {
        Log.i("YandexAds", "logging " + enabled);
    }
}
