/*
 * Builds the device-description metric with code "di", named "Device Info" through the Metric
 * superclass. Each constructor first records the advertising id and then calls
 * addDeviceParameters, which adds OS, screen, root, hardware-identifier, manufacturer, model and
 * time-zone parameters through addParameter. The two-argument constructor takes the advertising id
 * from its caller. The one-argument constructor asks DeviceUtils for it through a callback, and
 * that callback adds the id and the limit-ad-tracking flag whenever DeviceUtils invokes it.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.eltenix.core.identity.providers.D2dUdidProvider;
import com.eltenix.core.identity.providers.OdinProvider;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.AdvertiserIdCallback;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.RootDetector;
import com.eltenix.core.utils.TelephonyUtils;

@SuppressWarnings("all")
public final class DeviceInfo extends Metric {
    private static final long serialVersionUID = 3l;

    public DeviceInfo(Context context, String advId) {
        super("Device Info", "di");

        // Here the id is added as given, even when null or empty, unlike the callback path, which
        // skips both.
        addParameter("advertisingId", advId);

        addDeviceParameters(context);
    }

    public DeviceInfo(Context context) {
        super("Device Info", "di");

        DeviceUtils.getAdvertiserID(context, new AdvertiserIdCallback() {
            @Override
            public void onAdvertiserId(String advId, boolean isLimitAdTrackingEnabled) {
                // A null or empty id is left out, but the limit-ad-tracking flag is recorded
                // either way.
                if (advId != null && !advId.equals("")) {
                    addParameter("advertisingId", advId);
                }
                addParameter("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled);
            }
        });

        addDeviceParameters(context);
    }

    private void addDeviceParameters(Context context) {
        String serialId;
        // The serial id is added only when DeviceUtils returns a non-null value.
        if ((serialId = DeviceUtils.getSerialId()) != null) {
            addParameter("serialId", serialId);
        }

        addParameter("deviceVersion", Build.VERSION.RELEASE);

        Point resolution = DeviceUtils.getScreenResolutionSorted(context);
        // Width and height are joined with "x": x 720 and y 1280 give "720x1280".
        addParameter("screenResolution", resolution.x + "x" + resolution.y);

        addParameter("screenDpi", DeviceUtils.getScreenDpi(context));

        addParameter("inch", DeviceUtils.getScreenInches(context));

        addParameter("deviceOS", "Android");

        // Stored as the int 1 or 0 rather than as a boolean.
        addParameter("isRooted", RootDetector.isRooted() ? 1 : 0);

        // Any exception while reading the Wi-Fi MAC, including the one a null result causes at
        // equals, is swallowed so the remaining parameters are still added; an empty MAC is also
        // left out.
        try {
            String mac = TelephonyUtils.getMacWifi(context);
            if (!mac.equals("")) {
                addParameter("macWifi", mac);
            }
        } catch (Exception e) {
        }

        String imei = TelephonyUtils.getImei(context);
        if (imei != null && !imei.equals("")) {
            addParameter("imei", imei);
        }

        addParameter("androidId", DeviceUtils.getAndroidID(context));

        addParameter("odin", OdinProvider.getOdin(context));

        addParameter("d2dUdid", D2dUdidProvider.getD2dUdid(context));

        addParameter("manufacturer", DeviceUtils.getManufacturer());

        addParameter("model", DeviceUtils.getModel());

        addParameter("timeZoneOffset", DeviceUtils.getTimeZoneOffset());
    }
}
