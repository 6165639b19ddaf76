// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads). The real SDK starts its
// services here; this stand-in has nothing to start: ads load on request (see AdRequest).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
