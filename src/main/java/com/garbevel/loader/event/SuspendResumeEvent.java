/*
 * Activity lifecycle event whose type names the step: restart, start, resume, pause, stop, destroy
 * or create.
 */
package com.garbevel.loader.event;

public class SuspendResumeEvent extends ActivityEvent {
    public enum EventType {
        RESTART, START, RESUME, PAUSE, STOP, DESTROY, CREATE
    }

    public final EventType eventType;

    public SuspendResumeEvent(EventType type) {
        this.eventType = type;
    }
}
