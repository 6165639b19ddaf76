/*
 * Callback for listeners that receive permission request results as RequestPermissionsResultEvent
 * objects.
 */
package com.garbevel.loader.event;

public interface RequestPermissionsResultListener extends LoaderEventListener {
    public void onRequestPermissionsResultEvent(RequestPermissionsResultEvent ev);
}
