package com.garbevel.loader.util;

import com.garbevel.loader.event.LoaderEvent;
import com.garbevel.loader.event.LoaderEventListener;

/**
 * Lets one dispatch loop serve every listener type, since each implementation casts the event and
 * calls the matching callback.
 */
public interface Notifier<L extends LoaderEventListener> {

    /**
     * Custom function that dispatches an event to the concrete listener. Implementations of this
     * function must invoke the corresponding action on the listener
     *
     * @param listener listener receiving the event
     * @param ev event to dispatch
     */
    public void onEvent(L listener, LoaderEvent ev);

}
