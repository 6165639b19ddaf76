/*
 * Callback contract for listeners that receive ActivityResultEvent objects.
 */
package com.garbevel.loader.event;

public interface ActivityResultListener extends LoaderEventListener {
    public void onActivityResultEvent(ActivityResultEvent ev);
}
