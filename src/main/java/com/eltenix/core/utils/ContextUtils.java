package com.eltenix.core.utils;

import android.content.Context;

public final class ContextUtils {
    /** Ready once the application context and its files folder (the storages) are there. */
    public static boolean isReady(Context context) {
        return context != null && context.getApplicationContext() != null && context.getFilesDir() != null;
    }
}
