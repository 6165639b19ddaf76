package com.eltenix.core.utils;

import android.os.Build;

import java.io.File;

public final class RootDetector {
    /** A su binary in a usual place, or a build signed with test keys. */
    public static boolean isRooted() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) return true;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
