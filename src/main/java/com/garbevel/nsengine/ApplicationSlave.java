/*
 * Turns the loader's application create, terminate and low-memory events into three overridable
 * hooks. Constructing a subclass registers it as a create/terminate listener, and each event is
 * logged and routed by its type.
 */
package com.garbevel.nsengine;

import android.app.Application;
import android.util.Log;

import com.garbevel.loader.event.CreateTerminateEvent;
import com.garbevel.loader.event.CreateTerminateListener;

/**
 * Slave class for simplifying Application-related listener
 */
@SuppressWarnings("unused")
public abstract class ApplicationSlave implements CreateTerminateListener{

    protected ApplicationSlave() {
        Loader.get().addListener(this);
    }

    /**
     * With LoaderImpl, this throws IncorrectApplicationException instead of returning null when no
     * NSEApplication instance exists.
     */
    protected Application getApplication() {
        return Loader.get().getApplication();
    }

    @Override
    public void onCreateTerminateEvent(CreateTerminateEvent e) {
        // An event has one type, so at most one hook runs; other types are ignored.
        if (e.eventType == CreateTerminateEvent.EventType.CREATE) {
            Log.d("ApplicationSlave", "onCreate");
            onCreate();
        }
        if (e.eventType == CreateTerminateEvent.EventType.TERMINATE) {
            Log.d("ApplicationSlave", "onTerminate");
            onTerminate();
        }
        if (e.eventType == CreateTerminateEvent.EventType.LOWMEMORY) {
            Log.d("ApplicationSlave", "onLowMemory");
            onLowMemory();
        }
    }

    protected void onCreate() {};
    protected void onTerminate() {};
    protected void onLowMemory() {};
}
