package com.eltenix.core.identity.providers;

import android.content.Context;

import com.eltenix.core.utils.DeviceUtils;

/** ODIN-1: the SHA-1 of the Android id. */
public final class OdinProvider {
    public static String getOdin(Context context) {
        return DeviceUtils.hash("SHA-1", DeviceUtils.getAndroidID(context));
    }
}
