/*
 * Reports the display width and height in density-independent pixels by dividing raw pixel counts
 * by the display density.
 */
package com.yandex.mobile.ads.mediation.base;

import android.content.Context;

public final class ScreenSizeUtils {
    public static int getScreenWidthDp(Context context) {
        return pixelsToDp(context, context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int getScreenHeightDp(Context context) {
        return pixelsToDp(context, context.getResources().getDisplayMetrics().heightPixels);
    }

    private static int pixelsToDp(Context context, int pixels) {
        // Rounds to the nearest whole dp: 1080 px at density 2.75 gives 392.7, so 393.
        return Math.round((float)pixels / context.getResources().getDisplayMetrics().density);
    }
}
