// Stand-in for the Audience Network SDK's com.facebook.ads.AudienceNetworkAds: SDK start-up. The
// stand-in's ads need no shared set-up, so initialize has nothing to do.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
