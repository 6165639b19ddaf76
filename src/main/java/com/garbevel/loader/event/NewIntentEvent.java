/*
 * Activity event that pairs an Intent with a type tag whose enum has only NEWINTENT.
 */
package com.garbevel.loader.event;

import android.content.Intent;

public class NewIntentEvent extends ActivityEvent {
    public enum EventType {
        NEWINTENT
    }

    public final EventType eventType;
    public final Intent intent;

    public NewIntentEvent(EventType type, Intent intent) {
        this.eventType = type;
        this.intent = intent;
    }
}
