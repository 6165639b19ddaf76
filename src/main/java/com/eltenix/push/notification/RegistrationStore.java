/*
 * Keeps a push registration id in the app's private SharedPreferences, named after the package.
 * The id is tagged with the app's versionCode, so a stored id stops being returned after any app
 * version change.
 */
package com.eltenix.push.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class RegistrationStore {

    /**
     * A null id or context is ignored. The id is stored trimmed, and apply writes it
     * asynchronously.
     */
    public static void saveRegistrationId(Context context, String regId) {
        if (regId == null || context == null)
            return;
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId.trim());
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty())
            return "";

        // Defaulting to Integer.MIN_VALUE means a missing stored version never matches. Example:
        // stored version 12 and current version 13 yields "".
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        return registeredVersion != currentVersion ? "" : registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find the app's own package is rethrown as an unchecked exception, so
            // callers get no empty fallback.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
