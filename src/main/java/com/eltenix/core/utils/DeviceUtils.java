package com.eltenix.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.util.TimeZone;
import java.util.UUID;

/** Device identifiers, time and screen facts. */
@SuppressWarnings("deprecation")
public final class DeviceUtils {
    /** The advertiser id last found by getAdvertiserID(Context, callback). */
    public static String CurrentAdId;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("eltenix", Context.MODE_PRIVATE);
    }

    public static String getAdvertiserID() {
        return CurrentAdId;
    }

    /**
     * No advertising-id service is bundled, so the advertiser id is one random id made on first use
     * and kept for this install; ad tracking is not limited. The callback runs before this returns.
     */
    public static void getAdvertiserID(Context context, AdvertiserIdCallback callback) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid", id).apply();
        }
        CurrentAdId = id;
        callback.onAdvertiserId(id, false);
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Android id, or the advertiser id where the system gives none. */
    public static String getDeviceId(Context context) {
        String id = context == null ? null : getAndroidID(context);
        return id == null || id.length() == 0 ? CurrentAdId : id;
    }

    /** The current device id, and the one seen before it if it has changed since ("" otherwise). */
    public static void getDeviceIDs(Context context, DeviceIdsCallback callback) {
        String id = getDeviceId(context);
        String old = prefs(context).getString("did", id);
        prefs(context).edit().putString("did", id).apply();
        callback.onDeviceIds(id, old.equals(id) ? "" : old);
    }

    /** Seconds since the epoch. */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getSerialId() {
        return Build.UNKNOWN.equals(Build.SERIAL) ? null : Build.SERIAL;
    }

    /** Shorter side as x, longer as y. */
    public static Point getScreenResolutionSorted(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new Point(Math.min(m.widthPixels, m.heightPixels), Math.max(m.widthPixels, m.heightPixels));
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Screen diagonal in inches, to one decimal. */
    public static double getScreenInches(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        double inches = Math.hypot(m.widthPixels / m.xdpi, m.heightPixels / m.ydpi);
        return Math.round(inches * 10) / 10.0;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Offset of the local time zone from UTC now, in seconds. */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /** Lower-case hex digest of the UTF-8 bytes of value ("" for null). */
    public static String hash(String algorithm, String value) {
        if (value == null) return "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
