// Stand-in for Google Mobile Ads' AdRequest and its error codes. loadError is this stand-in's own
// rule, shared by the ad classes: no active network -> NETWORK_ERROR, empty unit -> INVALID_REQUEST,
// otherwise the ad loads (-1).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public int loadError(Context context, String unit) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return ERROR_CODE_NETWORK_ERROR;
        }
        return unit == null || unit.isEmpty() ? ERROR_CODE_INVALID_REQUEST : -1;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
