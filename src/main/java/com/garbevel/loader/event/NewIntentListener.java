/*
 * Callback for listeners that receive NewIntentEvent objects and their Intent.
 */
package com.garbevel.loader.event;

public interface NewIntentListener extends LoaderEventListener {
    public void onNewIntentEvent(NewIntentEvent ev);
}
