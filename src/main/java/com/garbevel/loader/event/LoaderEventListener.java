package com.garbevel.loader.event;

/**
 * Empty interface (marker interface) for listeners implementing the actions for certain events
 * that the Loader gives the opportunity to handle.
 */
public interface LoaderEventListener {

}
