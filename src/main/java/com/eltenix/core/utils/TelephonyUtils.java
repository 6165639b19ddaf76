/*
 * Reads the Wi-Fi MAC, IMEI, carrier name and MCC/MNC number, turning absent values into "", null
 * or 0 instead of failing; getMacWifi alone lets NetworkInterface's exceptions through to the
 * caller.
 */
package com.eltenix.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/** Carrier, operator and hardware ids; each is empty (or 0, null) where the system withholds it. */
@SuppressWarnings("deprecation")
public final class TelephonyUtils {
    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getMacWifi(Context context) throws Exception {
        NetworkInterface wifi = NetworkInterface.getByName("wlan0");
        byte[] mac = wifi == null ? null : wifi.getHardwareAddress();
        StringBuilder s = new StringBuilder();
        if (mac != null) {
            // Each byte becomes two lower-case hex digits joined by colons; no wlan0 interface or
            // no readable address gives "".
            for (byte b : mac) s.append(s.length() > 0 ? ":" : "").append(String.format("%02x", b));
        }
        return s.toString();
    }

    public static String getImei(Context context) {
        try {
            // Without READ_PHONE_STATE the result is null, and any exception from getDeviceId is
            // swallowed to null as well.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return manager(context).getDeviceId();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = manager(context);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** MCC and MNC as one number, for example 310260; 0 when unknown. */
    public static int getNetworkOperator(Context context) {
        TelephonyManager tm = manager(context);
        try {
            // An empty or non-numeric operator string, or a null manager, throws here and lands in
            // the catch as 0.
            return Integer.parseInt(tm.getNetworkOperator());
        } catch (Exception e) {
            return 0;
        }
    }
}
