/*
 * Callback for listeners that receive application create, terminate and low-memory events.
 */
package com.garbevel.loader.event;

public interface CreateTerminateListener extends LoaderEventListener {
    public void onCreateTerminateEvent(CreateTerminateEvent ev);
}
