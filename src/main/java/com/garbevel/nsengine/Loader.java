/*
 * Defines the engine's service interface and a process-wide accessor for it. The interface covers
 * logging, access to the current Application and Activity, listener registration and notification
 * per event type, and a key-listener stack. get() creates the single instance on first use by
 * loading the implementation class by name through reflection, so this abstract class has no
 * compile-time reference to it. ActivitySlave and ApplicationSlave go through get() for every
 * registration they make.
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

abstract public class Loader {
    /**
     * Loader implementation instance
     */
    protected static Loader gInst;

    /**
     * The first call instantiates the class through its no-argument constructor, and later calls
     * return the cached object. If the class is missing, its constructor is inaccessible, or it
     * cannot be instantiated, the error is logged and the process exits with status 1 instead of
     * returning null.
     */
    public static Loader get() {
        if (gInst == null) {
            try {
                gInst = (Loader)Class.forName("com.garbevel.nsengine.LoaderImpl").newInstance();
            }
            catch (ClassNotFoundException ex) {
                Log.e("com.garbevel.loader", "class LoaderImpl not found");
                System.exit(1);
            }
            catch (IllegalAccessException ex) {
                Log.e("com.garbevel.loader", "constructor LoaderImpl() is not accessible");
                System.exit(1);
            }
            catch (InstantiationException ex) {
                Log.e("com.garbevel.loader", "class LoaderImpl could not be instantiated");
                System.exit(1);
            }

        }
        return gInst;
    }

    /*
     * Debugging
     */
    public abstract void    trace( String _str );                       //!< Write to engine log
    public abstract void    traceChan( String _channel, String _str );///< Write to engine log with a channel prefix
    public abstract String  getStackTrace(Throwable t);
    public abstract String  getStackTrace();

    /*
     * Android
     */
    public abstract Application getApplication();
    public abstract Activity getActivity();

    /*
     * Listener management
     */
    public abstract void addListener( CreateTerminateListener _listener );
    /**
     * Each event type has an add, remove and notify trio. The overload is chosen by the static
     * type of the argument, so an object implementing several listener interfaces must be cast to
     * pick one.
     */
    public abstract boolean removeListener( CreateTerminateListener _listener );
    public abstract void notifyListeners( CreateTerminateEvent _evt );
    public abstract void addListener( ActivityResultListener _listener );
    public abstract boolean removeListener( ActivityResultListener _listener );
    public abstract void notifyListeners( ActivityResultEvent evt );
    public abstract void addListener( RequestPermissionsResultListener _listener);
    public abstract boolean removeListener( RequestPermissionsResultListener _listener);
    public abstract void notifyListeners( RequestPermissionsResultEvent evt );
    public abstract void addListener( SuspendResumeListener _listener );
    public abstract boolean removeListener( SuspendResumeListener _listener );
    public abstract void notifyListeners( SuspendResumeEvent evt );
    public abstract void addListener( NewIntentListener _listener );
    public abstract boolean removeListener( NewIntentListener _listener );
    public abstract void notifyListeners( NewIntentEvent _evt );

    /*
     * Keys
     */
    public abstract void pushKeyListener( android.view.View.OnKeyListener _listener );
    public abstract android.view.View.OnKeyListener popKeyListener();
}
