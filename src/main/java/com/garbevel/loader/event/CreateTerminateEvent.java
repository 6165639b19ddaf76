/*
 * Application event telling listeners of creation, termination or low memory.
 */
package com.garbevel.loader.event;

public class CreateTerminateEvent extends ApplicationEvent {
    public enum EventType {
        CREATE, TERMINATE, LOWMEMORY
    }

    public final EventType eventType;

    public CreateTerminateEvent(EventType type) {
        this.eventType = type;
    }
}
