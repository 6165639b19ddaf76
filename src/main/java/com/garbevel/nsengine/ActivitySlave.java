/*
 * Adapts the loader's four Activity-side event streams into overridable lifecycle-style hooks.
 * Constructing any subclass registers the instance with the loader singleton for suspend/resume,
 * activity-result, permission-result and new-intent events. Each incoming event is logged and
 * unpacked into the matching protected method, whose default body does nothing. Subclasses
 * override only the hooks they need and reach the current Activity through getActivity.
 */
package com.garbevel.nsengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garbevel.loader.event.ActivityResultEvent;
import com.garbevel.loader.event.ActivityResultListener;
import com.garbevel.loader.event.NewIntentEvent;
import com.garbevel.loader.event.NewIntentListener;
import com.garbevel.loader.event.RequestPermissionsResultEvent;
import com.garbevel.loader.event.RequestPermissionsResultListener;
import com.garbevel.loader.event.SuspendResumeEvent;
import com.garbevel.loader.event.SuspendResumeListener;

/**
 * Slave class for simplifying Activity-related listener
 */
@SuppressWarnings("unused")
public abstract class ActivitySlave implements
        ActivityResultListener,
        SuspendResumeListener,
        RequestPermissionsResultListener,
        NewIntentListener {
    
    /**
     * Registration happens inside super(), before any subclass constructor body runs, so the
     * instance is already listed when its own fields are set. Each cast picks one addListener
     * overload; this type implements all four listener interfaces, so an uncast call would be
     * ambiguous.
     */
    protected ActivitySlave() {
        Loader.get().addListener((SuspendResumeListener)this);
        Loader.get().addListener((ActivityResultListener)this);
        Loader.get().addListener((RequestPermissionsResultListener)this);
        Loader.get().addListener((NewIntentListener)this);
    }

    /**
     * Delegates to the loader. With LoaderImpl this throws IncorrectActivityException when no
     * NSEActivity instance exists, rather than returning null.
     */
    protected Activity getActivity() {
        return Loader.get().getActivity();
    }

    // ======================================================================================
    // ActivityResultListener
    // ======================================================================================

    @Override
    public void onActivityResultEvent(ActivityResultEvent e) {
        Log.d("LoaderActivitySlave", "onActivityResultEvent request: " + e.m_requestCode + " result: " + e.m_resultCode);
        // Only the event's request code, result code and intent are forwarded, and the log line
        // records the two codes.
        onActivityResult(e.m_requestCode, e.m_resultCode, e.m_intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) { }

    // ======================================================================================
    // RequestPermissionsResultListener
    // ======================================================================================

    @Override
    public void onRequestPermissionsResultEvent(RequestPermissionsResultEvent e) {
        Log.d("LoaderActivitySlave", "onRequestPermissionsResult request: " + e.m_requestCode);
        onRequestPermissionsResult(e.m_requestCode, e.m_permissions, e.m_grantResults);
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    // ======================================================================================
    // SuspendResumeListener
    // ======================================================================================

    @Override
    public void onSuspendResumeEvent(SuspendResumeEvent e) {
        // Each check is independent, but an event carries a single eventType, so at most one hook
        // runs per event. A type not listed here runs none.
        if (e.eventType == SuspendResumeEvent.EventType.RESTART) {
            Log.d("LoaderActivitySlave", "onRestart");
            onRestart();
        }
        if (e.eventType == SuspendResumeEvent.EventType.START) {
            Log.d("LoaderActivitySlave", "onStart");
            onStart();
        }
        if (e.eventType == SuspendResumeEvent.EventType.RESUME) {
            Log.d("LoaderActivitySlave", "onResume");
            onResume();
        }
        if (e.eventType == SuspendResumeEvent.EventType.PAUSE) {
            Log.d("LoaderActivitySlave", "onPause");
            onPause();
        }
        if (e.eventType == SuspendResumeEvent.EventType.STOP) {
            Log.d("LoaderActivitySlave", "onStop");
            onStop();
        }
        if (e.eventType == SuspendResumeEvent.EventType.DESTROY) {
            Log.d("LoaderActivitySlave", "onDestroy");
            onDestroy();
        }
        if (e.eventType == SuspendResumeEvent.EventType.CREATE) {
            Log.d("LoaderActivitySlave", "onCreate");
            // The event carries no saved-state Bundle, so this hook always receives null from
            // here.
            onCreate(null);
        }
    }

    protected void onRestart() { }
    protected void onStart() { }
    protected void onResume() { }
    protected void onPause() { }
    protected void onStop() { }
    protected void onDestroy() { }
    protected void onCreate(Bundle savedInstanceState) { }

    // ======================================================================================
    // NewIntentListener
    // ======================================================================================

    @Override
    public void onNewIntentEvent(NewIntentEvent e) {
        // Only NEWINTENT events reach onNewIntent; any other type is ignored.
        if (e.eventType == NewIntentEvent.EventType.NEWINTENT) {
            Log.d("LoaderActivitySlave", "onNewIntent");
            onNewIntent(e.intent);
        }
    }

    protected void onNewIntent(Intent intent) { };
}
