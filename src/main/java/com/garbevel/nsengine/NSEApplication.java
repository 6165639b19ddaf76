package com.garbevel.nsengine;

import android.app.Application;
import android.util.Log;

import com.garbevel.loader.event.CreateTerminateEvent;

/**
 * Engine application: keeps the instance for the Loader and forwards create, terminate and low
 * memory to the registered ApplicationSlaves.
 */
public class NSEApplication extends Application {

    private static Application gApplication = null;

    public static Application getApplication() {
        return gApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gApplication = this;
        // Loader and listener manager are built here, on the main thread.
        Loader.get();
        LoaderImpl.getListenerManager();
        // AppsFlyer's static part is an ApplicationSlave that starts the SDK on CREATE; loading the
        // default-package class by name registers it before the event is sent.
        try {
            Class.forName("AppsFlyer");
        } catch (ClassNotFoundException e) {
            Log.w("NSEApplication", "AppsFlyer is not in this build");
        }
        Loader.get().notifyListeners(new CreateTerminateEvent(CreateTerminateEvent.EventType.CREATE));
    }

    @Override
    public void onTerminate() {
        Loader.get().notifyListeners(new CreateTerminateEvent(CreateTerminateEvent.EventType.TERMINATE));
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Loader.get().notifyListeners(new CreateTerminateEvent(CreateTerminateEvent.EventType.LOWMEMORY));
    }
}
