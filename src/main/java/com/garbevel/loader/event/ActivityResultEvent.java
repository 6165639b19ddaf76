/*
 * Holds an activity result as public fields. The constructor takes data, requestCode and
 * resultCode in that order.
 */
package com.garbevel.loader.event;

import android.content.Intent;

public class ActivityResultEvent extends ActivityEvent {
    public Intent m_intent;
    public int m_requestCode;
    public int m_resultCode;

    public ActivityResultEvent(Intent data, int requestCode, int resultCode) {
        m_intent = data;
        m_requestCode = requestCode;
        m_resultCode = resultCode;
    }
}
