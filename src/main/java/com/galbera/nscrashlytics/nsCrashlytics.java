/*
 * Bridges game code to Firebase Crashlytics: instance methods attach custom keys, breadcrumb
 * messages, a user ID and non-fatal exceptions to reports, while static helpers check the manifest
 * switch and fetch the current activity from Loader. Log refreshes six memory keys before each
 * message, so every breadcrumb goes out with a fresh heap snapshot. LogCrash chains Log and
 * LogException, and reportException simply forwards to LogException.
 */
package com.galbera.nscrashlytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garbevel.nsengine.Loader;

public class nsCrashlytics {
    private static final String TAG = "nsCrashlytics";
    
    /**
     * Returns false only when the manifest meta-data sets firebase_crashlytics_collection_enabled
     * to false; missing meta-data, a missing key or an unknown package name all yield true.
     */
    public static boolean isCrashlyticsEnabled(Context context)
    {
        // Determino si Crashlytics está habilitado en el manifest.
        PackageManager packageManager;
        ApplicationInfo applicationInfo;

        packageManager = context.getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    packageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Me fijo si está deshabilitado a través del manifest.
                if (!applicationInfo.metaData.getBoolean("firebase_crashlytics_collection_enabled", true)) {
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        
        return true;
    }

    public static Activity getActivity() { return Loader.get().getActivity(); }

    public void Log(int priority, String message)
    {

        Runtime runtime = Runtime.getRuntime();
        // Java heap in use is the reserved heap minus its free part, and all values are reported
        // in KB by truncating division: with maxMemory 268435456 and 67108864 bytes used,
        // TotalHeap is 262144, UsedHeap 65536 and AvailableHeap 196608.
        long usedMemInBytes = runtime.totalMemory() - runtime.freeMemory();
        long maxHeapSizeInBytes = runtime.maxMemory();
        long hNative = Debug.getNativeHeapSize();
        long hNativeF = Debug.getNativeHeapFreeSize();

        setLong("TotalHeap", maxHeapSizeInBytes / 1024);
        setLong("UsedHeap", usedMemInBytes / 1024);
        setLong("AvailableHeap", (maxHeapSizeInBytes - usedMemInBytes) / 1024);
        // Native figures come from the native allocator: used is its size minus its free part,
        // each divided by 1024.
        setLong("TotalNativeHeap", hNative / 1024);
        setLong("UsedNativeHeap", (hNative - hNativeF) / 1024);
        setLong("AvailableNativeHeap", hNativeF / 1024);

        FirebaseCrashlytics.getInstance().log(message);

    }

    public void LogException(Throwable e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);

    }

    /**
     * Goes through Log first, so the memory keys and the breadcrumb are set before the
     * RuntimeException with the same text is recorded.
     */
    public void LogCrash(String message)
    {
        Log(Log.ERROR, message);
        LogException(new RuntimeException(message));
    }

    /**
     * Each setter forwards to the matching setCustomKey overload, and setting an existing key
     * again replaces its value.
     */
    public void setLong(String key, long value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setInt(String key, int value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setFloat(String key, float value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setDouble(String key, double value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setBool(String key, boolean value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setString(String key, String value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * The argument becomes the Crashlytics user identifier, not a custom key name.
     */
    public void setId(String key)
    {
        FirebaseCrashlytics.getInstance().setUserId(key);
    }


    public void reportException(Throwable e)
    {
        LogException(e);
    }

    /**
     * Throws an unchecked exception on the calling thread to trigger a crash report.
     */
    public void TestCrash()
    {
        throw new RuntimeException("test_crash");
    }

    public boolean Init() {
        return true;
    }
}
