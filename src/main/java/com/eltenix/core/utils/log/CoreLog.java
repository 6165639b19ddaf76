package com.eltenix.core.utils.log;

import android.util.Log;

/** The SDK's log: a line is written only when the level set by setLogLevel admits it. */
public final class CoreLog {
    private static LogLevel level = LogLevel.Error;

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    private static boolean on(LogLevel l) {
        return level.ordinal() >= l.ordinal();
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, String message, Throwable error) {
        if (on(LogLevel.Error)) Log.e(tag, message, error);
    }

    public static void i(String tag, String message) {
        if (on(LogLevel.Info)) Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        if (on(LogLevel.Debug)) Log.d(tag, message);
    }
}
