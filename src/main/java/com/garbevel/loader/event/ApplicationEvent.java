package com.garbevel.loader.event;

/**
 * Android Application-related events that the Loader gives the opportunity to handle.
 */
class ApplicationEvent extends LoaderEvent {

}
