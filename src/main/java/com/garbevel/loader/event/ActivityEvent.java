package com.garbevel.loader.event;

/**
 * Android Activity-related events that the Loader gives the opportunity to handle.
 */
class ActivityEvent extends LoaderEvent {

}
