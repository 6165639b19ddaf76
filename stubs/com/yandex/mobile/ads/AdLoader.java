// Stand-in for the Yandex Mobile Ads SDK's load rule shared by its ad objects (ad services are not rebuilt here; the SDK is not served).
// Loads answer on the main looper: no active network gives code 3 (network error), an empty block id
// code 2 (invalid request), otherwise the ad loads.
package com.yandex.mobile.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdLoader {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The error a load of this block id gets now, or null when it loads. */
    public static AdRequestError loadError(Context context, String blockId) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return new AdRequestError(3, "Network error");
        if (blockId == null || blockId.isEmpty()) return new AdRequestError(2, "Invalid request: empty block id");
        return null;
    }
}
