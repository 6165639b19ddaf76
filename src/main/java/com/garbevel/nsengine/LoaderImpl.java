/*
 * Implements the loader interface by forwarding each listener add, remove and notify call, plus
 * the key-stack calls, to one static ListenerManager created on first use. Application and
 * Activity access reads the static holders on NSEApplication and NSEActivity and turns a missing
 * instance into an unchecked exception. Logging writes to the Android debug log under one tag, and
 * the stack-trace helpers render a Throwable's trace as a string.
 */
package com.garbevel.nsengine;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.garbevel.loader.event.ActivityResultEvent;
import com.garbevel.loader.event.ActivityResultListener;
import com.garbevel.loader.event.CreateTerminateEvent;
import com.garbevel.loader.event.CreateTerminateListener;
import com.garbevel.loader.event.NewIntentEvent;
import com.garbevel.loader.event.NewIntentListener;
import com.garbevel.loader.event.RequestPermissionsResultEvent;
import com.garbevel.loader.event.RequestPermissionsResultListener;
import com.garbevel.loader.event.SuspendResumeEvent;
import com.garbevel.loader.event.SuspendResumeListener;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Loader implementation: provides logging, access to the current
 * Application and Activity, and routes listener registration and
 * notification through the shared ListenerManager.
 */
@SuppressWarnings("all")
public class LoaderImpl extends Loader {

    // =====================================================================

    private static ListenerManager gListenerManager = null;
    // returns instance of listener manager
    public static ListenerManager getListenerManager() {
        // The field is static, so the manager is created on first use and shared by every
        // LoaderImpl. All registration and notification methods below go through this accessor.
        if( gListenerManager == null )
            gListenerManager = new ListenerManager();
        return gListenerManager;
    }

    // =====================================================================

    /**
     * Result codes
     */
    public static final int NS_RESULT_SUCCESS = 0;      ///< Everything ran successfully
    public static final int NS_RESULT_ERROR = 1;        ///< An error occured
    
    /**
     * Unchecked, so getApplication can declare it without forcing callers of the abstract Loader
     * method to catch it.
     */
    static class IncorrectApplicationException extends RuntimeException {
        IncorrectApplicationException(String message, Exception cause) {
            super(message, cause);
        }
    }

    static class IncorrectActivityException extends RuntimeException {
        IncorrectActivityException(String message, Exception cause) {
            super(message, cause);
        }
    }

    /*
     * Debugging
     */
    public void trace(String _str) {
        Log.d("NSENGINE", _str);
    }

    public void traceChan(String _channel, String _str) {
        // Example: channel "IAB" and text "ready" log "IAB: ready" under the NSENGINE tag at debug
        // level.
        trace( _channel + ": " + _str );
    }
    public String getStackTrace(Throwable t) {
        // printStackTrace writes the exception's class, message, stack frames and any cause chain
        // into the StringWriter, which is then returned as one string.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        return result.toString();
    }

    public String getStackTrace() {
        try {
            // An exception records its stack where it is created. The returned text therefore
            // starts with "java.lang.Exception: Tracer", followed by this method's frame and then
            // the caller chain.
            throw new Exception("Tracer");
        } catch(Exception e) {
            return getStackTrace(e);
        }
    }


    /*
     * Android
     */
    public Application getApplication() throws IncorrectApplicationException {
        // The static holder is queried twice. When the first query returns null, the method throws
        // with no cause attached.
        if( NSEApplication.getApplication() == null )
            throw new IncorrectApplicationException("Application instance does not exist", null);
        return NSEApplication.getApplication();
    }


    public Activity getActivity() throws IncorrectActivityException {
        // Follows the same pattern as getApplication: a null NSEActivity instance throws
        // IncorrectActivityException with a null cause rather than returning null.
        if( NSEActivity.getActivity() == null )
            throw new IncorrectActivityException("NSEActivity instance does not exist", null);
        return NSEActivity.getActivity();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Application
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void addListener(CreateTerminateListener _listener) {
        // Each override resolves the manager again, so the first listener call of any kind creates
        // it.
        getListenerManager().addCreateTerminateListener(_listener);
    }

    @Override
    public boolean removeListener( CreateTerminateListener _listener ) {
        return getListenerManager().removeCreateTerminateListener(_listener);
    }

    @Override
    public void notifyListeners( CreateTerminateEvent _evt ) {
        getListenerManager().notifyCreateTerminateListeners(_evt);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Activity
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void addListener( ActivityResultListener _listener ) {
        // Activity-side registrations land in lists that ListenerManager.clearActivityListeners
        // can replace, which drops them.
        getListenerManager().addActivityResultListener(_listener);
    }

    @Override
    public boolean removeListener( ActivityResultListener _listener ) {
        return getListenerManager().removeActivityResultListener(_listener);
    }

    @Override
    public void notifyListeners( ActivityResultEvent _evt ) {
        getListenerManager().notifyActivityResultListeners(_evt);
    }

    @Override
    public void addListener( RequestPermissionsResultListener _listener ) {
        getListenerManager().addRequestPermissionsResultListener(_listener);
    }

    @Override
    public boolean removeListener( RequestPermissionsResultListener _listener ) {
        return getListenerManager().removeRequestPermissionsResultListener(_listener);
    }

    @Override
    public void notifyListeners( RequestPermissionsResultEvent _evt ) {
        getListenerManager().notifyRequestPermissionsResultListeners(_evt);
    }

    @Override
    public void addListener( SuspendResumeListener _listener ) {
        getListenerManager().addSuspendResumeListener(_listener);
    }

    @Override
    public boolean removeListener( SuspendResumeListener _listener ) {
        return getListenerManager().removeSuspendResumeListener(_listener);
    }

    @Override
    public void notifyListeners( SuspendResumeEvent _evt ) {
        getListenerManager().notifySuspendResumeListeners(_evt);
    }

    @Override
    public void addListener( NewIntentListener _listener ) {
        getListenerManager().addNewIntentListener(_listener);
    }

    @Override
    public boolean removeListener( NewIntentListener _listener ) {
        return getListenerManager().removeNewIntentListener(_listener);
    }

    @Override
    public void notifyListeners( NewIntentEvent _evt ) {
        getListenerManager().notifyNewIntentListeners(_evt);
    }

    /////////////////////////////////////////////////////////////////
    // Keys
    /////////////////////////////////////////////////////////////////
    @Override
    public void pushKeyListener( android.view.View.OnKeyListener _listener ) {
        // Key listeners go to the manager's stack; popping with none pushed throws
        // EmptyStackException.
        getListenerManager().pushKeyListener(_listener);
    }

    @Override
    public android.view.View.OnKeyListener popKeyListener() {
        return getListenerManager().popKeyListener();
    }
}
