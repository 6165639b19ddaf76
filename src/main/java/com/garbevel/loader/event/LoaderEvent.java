/*
 * Empty root class that both the activity and application event types extend.
 */
package com.garbevel.loader.event;

public class LoaderEvent {
}
