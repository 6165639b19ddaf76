/*
 * Callback for listeners notified of activity lifecycle steps through SuspendResumeEvent.
 */
package com.garbevel.loader.event;

public interface SuspendResumeListener extends LoaderEventListener {
    public void onSuspendResumeEvent(SuspendResumeEvent ev);
}
