/*
 * Drives nsCrashlytics the way the engine does, after an activity exists, and reads back what
 * FirebaseCrashlytics.getInstance() records through getReports. Each LogException, LogCrash or
 * reportException call is expected to add one report carrying the exception, the user id, the
 * latest log line and every custom key set so far. The heap keys are checked for internal
 * consistency rather than for exact values, except that the total must match the runtime's maximum
 * memory. A second test covers isCrashlyticsEnabled, which follows the manifest meta-data flag and
 * stays true when no flag or no package info exists.
 */
package com.galbera.nscrashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.garbevel.GarbevelMainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Crash reports carry log lines, heap keys, custom keys and the user id. */
@RunWith(RobolectricTestRunner.class)
public class CrashlyticsTest {

    /**
     * The newest report is the last element; with no report recorded, get throws
     * IndexOutOfBoundsException, because the index is -1.
     */
    private static FirebaseCrashlytics.Report lastReport() {
        List<FirebaseCrashlytics.Report> reports = FirebaseCrashlytics.getInstance().getReports();
        return reports.get(reports.size() - 1);
    }

    /**
     * Heap keys must be stored as Long. The cast throws ClassCastException for another boxed type,
     * and unboxing throws NullPointerException if the key is absent.
     */
    private static long key(FirebaseCrashlytics.Report r, String name) { return (Long) r.keys.get(name); }

    @Test
    public void logsKeysAndExceptionsMakeReports() {
        Robolectric.buildActivity(GarbevelMainActivity.class).setup();
        // Init has to succeed before the setters and log calls below, since the report contents
        // are checked against all of them.
        nsCrashlytics c = new nsCrashlytics();   // as the engine creates it
        assertTrue(c.Init());
        c.setId("player-7");
        c.setInt("i", 3);
        c.setLong("l", 4L);
        c.setFloat("f", 1.5f);
        c.setDouble("d", 2.5);
        c.setBool("b", true);
        c.setString("s", "x");
        // Log takes an Android log priority plus the text, and only the text is expected as the
        // last entry of the report's log list.
        c.Log(Log.INFO, "level 3 started");
        IllegalStateException boom = new IllegalStateException("boom");
        c.LogException(boom);

        FirebaseCrashlytics.Report r = lastReport();
        assertSame(boom, r.exception);
        assertEquals("player-7", r.userId);
        assertEquals("level 3 started", r.logs.get(r.logs.size() - 1));
        // Each setter keeps its Java type in the key map: 3 stays an Integer, 4L a Long, 1.5f a
        // Float, 2.5 a Double. assertEquals compares boxed objects, so a widened type would fail.
        assertEquals(3, r.keys.get("i"));
        assertEquals(4L, r.keys.get("l"));
        assertEquals(1.5f, r.keys.get("f"));
        assertEquals(2.5, r.keys.get("d"));
        assertEquals(true, r.keys.get("b"));
        assertEquals("x", r.keys.get("s"));
        long total = key(r, "TotalHeap");
        // TotalHeap is maxMemory in KiB; for example, a 268435456-byte limit gives 262144.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024, total);
        // Used plus available must equal the total within 1, which allows for rounding when each
        // value is divided by 1024 on its own. The native heap obeys the same rule.
        assertTrue(Math.abs(total - key(r, "UsedHeap") - key(r, "AvailableHeap")) <= 1);
        assertTrue(Math.abs(key(r, "TotalNativeHeap") - key(r, "UsedNativeHeap")
                - key(r, "AvailableNativeHeap")) <= 1);

        // LogCrash is expected both to report a plain RuntimeException with the message and to
        // append that message to the log lines.
        c.LogCrash("fatal state");
        r = lastReport();
        assertEquals(RuntimeException.class, r.exception.getClass());
        assertEquals("fatal state", r.exception.getMessage());
        assertEquals("fatal state", r.logs.get(r.logs.size() - 1));

        IllegalArgumentException other = new IllegalArgumentException();
        c.reportException(other);
        assertSame(other, lastReport().exception);

        // TestCrash throws out of the call instead of only recording a report, so fail() runs only
        // if nothing was thrown.
        try {
            c.TestCrash();
            fail();
        } catch (RuntimeException e) {
            assertEquals("test_crash", e.getMessage());
        }
    }

    @Test
    public void enabledUnlessManifestSaysFalse() throws Exception {
        Context activity = Robolectric.buildActivity(GarbevelMainActivity.class).setup().get();
        // getActivity is static and returns the activity just set up; with no meta-data Bundle at
        // all, the check defaults to enabled.
        assertTrue(nsCrashlytics.isCrashlyticsEnabled(nsCrashlytics.getActivity()));   // no meta-data

        Bundle meta = new Bundle();
        // Installs a mutable Bundle as the package's meta-data, so the puts below are seen by
        // later package-manager lookups without registering the package again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        // Only an explicit false disables collection; the next line shows that setting true
        // enables it again.
        meta.putBoolean("firebase_crashlytics_collection_enabled", false);
        assertFalse(nsCrashlytics.isCrashlyticsEnabled(activity));
        meta.putBoolean("firebase_crashlytics_collection_enabled", true);
        assertTrue(nsCrashlytics.isCrashlyticsEnabled(activity));

        // A package name the package manager does not know makes the lookup fail, and the method
        // is still expected to answer true.
        Context unknown = new ContextWrapper(activity) {
            @Override public String getPackageName() { return "com.example.absent"; }
        };
        assertTrue(nsCrashlytics.isCrashlyticsEnabled(unknown));
    }
}
