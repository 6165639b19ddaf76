// Stand-in for the Audience Network SDK's com.facebook.ads.AdSettings: only the test-mode switch.
package com.facebook.ads;

public class AdSettings {
    private static boolean sTestMode;

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }
}
