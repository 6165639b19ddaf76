// Not an SDK class: the rules the Audience Network stand-ins share. A load fails with the SDK's
// network error (1000) without an active network and with no fill (1001) for an empty placement id;
// a loaded full-screen ad is valid for an hour; every callback is posted to the main looper.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

final class AdStandIn {
    private static final long VALID_MS = 60 * 60 * 1000L;

    static AdError loadError(Context context, String placementId) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new AdError(1000, "Network Error");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new AdError(1001, "No Fill");
        }
        return null;
    }

    static boolean expired(long loadedAt) {
        return SystemClock.elapsedRealtime() - loadedAt > VALID_MS;
    }

    /** A full-screen ad opens over its activity, so a finishing or destroyed one can't show it. */
    static boolean canShow(Context context) {
        return !(context instanceof Activity)
                || !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
