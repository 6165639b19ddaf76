// Stand-in for the Firebase Crashlytics client (com.google.firebase.crashlytics.FirebaseCrashlytics);
// its report server can't be had here. It keeps the log lines, custom keys and user id, and each
// recorded exception becomes a Report carrying them, kept in memory (getReports) and written to logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private final Map<String, Object> keys = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private String userId;

    /** One recorded exception with the log lines, keys and user id known when it was recorded. */
    public static final class Report {
        public final Throwable exception;
        public final List<String> logs;
        public final Map<String, Object> keys;
        public final String userId;

        Report(Throwable exception, List<String> logs, Map<String, Object> keys, String userId) {
            this.exception = exception;
            this.logs = new ArrayList<>(logs);
            this.keys = new LinkedHashMap<>(keys);
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "report " + exception + " user=" + userId + " keys=" + keys + " logs=" + logs;
        }
    }

    public static FirebaseCrashlytics getInstance() { return instance; }

    public synchronized void log(String message) {
        logs.add(message);
        Log.d(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        Report report = new Report(throwable, logs, keys, userId);
        reports.add(report);
        Log.e(TAG, report.toString(), throwable);
    }

    public synchronized void setUserId(String identifier) { userId = identifier; }

    public synchronized void setCustomKey(String key, String value) { keys.put(key, value); }
    public synchronized void setCustomKey(String key, boolean value) { keys.put(key, value); }
    public synchronized void setCustomKey(String key, double value) { keys.put(key, value); }
    public synchronized void setCustomKey(String key, float value) { keys.put(key, value); }
    public synchronized void setCustomKey(String key, int value) { keys.put(key, value); }
    public synchronized void setCustomKey(String key, long value) { keys.put(key, value); }

    /** The reports recorded so far, oldest first. */
    public synchronized List<Report> getReports() { return new ArrayList<>(reports); }
}
