package com.eltenix.core.identity.providers;

import android.content.Context;

import com.eltenix.core.utils.DeviceUtils;

/** A device-to-device udid: the MD5 of the device id and the model. */
public final class D2dUdidProvider {
    public static String getD2dUdid(Context context) {
        return DeviceUtils.hash("MD5", DeviceUtils.getDeviceId(context) + DeviceUtils.getModel());
    }
}
