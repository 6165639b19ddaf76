/*
 * Keeps one ListenerList per loader event type plus a stack of key listeners. Each list is built
 * with a lambda Notifier that casts the generic event to the concrete type and calls the matching
 * listener method; each typed notify method feeds only its own list, so the cast always matches.
 * The create/terminate list lives as long as the manager, while clearActivityListeners swaps the
 * four Activity-side lists and the key stack for empty ones. The add, remove and notify methods
 * are one-line delegations to the list for their type.
 */
package com.garbevel.nsengine;

import android.util.Log;

import com.garbevel.loader.event.ActivityResultEvent;
import com.garbevel.loader.event.ActivityResultListener;
import com.garbevel.loader.event.CreateTerminateEvent;
import com.garbevel.loader.event.CreateTerminateListener;
import com.garbevel.loader.event.NewIntentEvent;
import com.garbevel.loader.event.NewIntentListener;
import com.garbevel.loader.event.RequestPermissionsResultEvent;
import com.garbevel.loader.event.RequestPermissionsResultListener;
import com.garbevel.loader.event.SuspendResumeEvent;
import com.garbevel.loader.event.SuspendResumeListener;

import java.util.Stack;

/**
 * Listeners manager
 */
@SuppressWarnings("unused")
public class ListenerManager {
    // Listener Hub
    private ListenerList<CreateTerminateListener> m_CreateTerminateListeners = null;
    /**
     * Assigned in clearActivityListeners, which the constructor calls, so these are non-null once
     * construction finishes.
     */
    private ListenerList<SuspendResumeListener> m_SuspendResumeListeners = null;
    private ListenerList<ActivityResultListener> m_ActivityResultListeners = null;
    private ListenerList<RequestPermissionsResultListener> m_RequestPermissionsResultListeners = null;
    private ListenerList<NewIntentListener> m_NewIntentListeners = null;

    public ListenerManager() {
        Log.i("NsEngine", "ListenerManager create lists");
        // Created once here and never replaced, unlike the lists set in clearActivityListeners.
        m_CreateTerminateListeners = new ListenerList<>((listener, event) -> listener.onCreateTerminateEvent((CreateTerminateEvent)event));

        // m_KeyListeners is declared further down with a null initializer, but all field
        // initializers run before this constructor body, so the stack created here is not
        // overwritten.
        clearActivityListeners();
    }
    /**
     * Replaces the lists rather than emptying them. Any listener registered earlier, including
     * ActivitySlave instances, gets no further Activity events unless it registers again, and
     * pushed key listeners are dropped. Create/terminate listeners are untouched.
     */
    public void clearActivityListeners() {
        m_SuspendResumeListeners = new ListenerList<>((listener, event) -> listener.onSuspendResumeEvent((SuspendResumeEvent)event));
        m_ActivityResultListeners = new ListenerList<>((listener, event) -> listener.onActivityResultEvent((ActivityResultEvent)event));
        m_RequestPermissionsResultListeners = new ListenerList<>((listener, event) -> listener.onRequestPermissionsResultEvent((RequestPermissionsResultEvent)event));
        m_NewIntentListeners = new ListenerList<>((listener, event) -> listener.onNewIntentEvent((NewIntentEvent)event));

        m_KeyListeners = new Stack<>();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Application
    ///////////////////////////////////////////////////////////////////////////
    public void addCreateTerminateListener( CreateTerminateListener _listener ) {
        // The boolean from add is discarded here and in the other add methods; it is false for a
        // null listener.
        m_CreateTerminateListeners.add(_listener);
    }
    public boolean removeCreateTerminateListener( CreateTerminateListener _listener ) {
        return m_CreateTerminateListeners.remove(_listener);
    }
    public void notifyCreateTerminateListeners( CreateTerminateEvent _evt ) {
        // Delivery runs synchronously on the calling thread before this method returns.
        m_CreateTerminateListeners.sendAll(_evt);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Activity
    ///////////////////////////////////////////////////////////////////////////
    public void addActivityResultListener( ActivityResultListener _listener ) {
        m_ActivityResultListeners.add(_listener);
    }
    public boolean removeActivityResultListener( ActivityResultListener _listener ) {
        return m_ActivityResultListeners.remove(_listener);
    }
    public void notifyActivityResultListeners( ActivityResultEvent _evt ) {
        m_ActivityResultListeners.sendAll(_evt);
    }
    public void addRequestPermissionsResultListener( RequestPermissionsResultListener _listener ) {
        m_RequestPermissionsResultListeners.add(_listener);
    }
    public boolean removeRequestPermissionsResultListener( RequestPermissionsResultListener _listener ) {
        return m_RequestPermissionsResultListeners.remove(_listener);
    }
    public void notifyRequestPermissionsResultListeners( RequestPermissionsResultEvent _evt ) {
        m_RequestPermissionsResultListeners.sendAll(_evt);
    }
    public void addSuspendResumeListener( SuspendResumeListener _listener ) {
        m_SuspendResumeListeners.add(_listener);
    }
    public boolean removeSuspendResumeListener( SuspendResumeListener _listener ) {
        return m_SuspendResumeListeners.remove(_listener);
    }
    public void notifySuspendResumeListeners( SuspendResumeEvent _evt ) {
        m_SuspendResumeListeners.sendAll(_evt);
    }
    public void addNewIntentListener( NewIntentListener _listener ) {
        m_NewIntentListeners.add(_listener);
    }
    public boolean removeNewIntentListener( NewIntentListener _listener ) {
        return m_NewIntentListeners.remove(_listener);
    }
    public void notifyNewIntentListeners( NewIntentEvent _evt ) {
        m_NewIntentListeners.sendAll(_evt);
    }

    //////////////////////////////////////////////////////////
    // Keys
    //////////////////////////////////////////////////////////
    private Stack<android.view.View.OnKeyListener> m_KeyListeners= null;

    public void pushKeyListener( android.view.View.OnKeyListener _listener ) {
        // Stack order applies: popKeyListener returns the most recently pushed listener.
        m_KeyListeners.push(_listener);
        Log.e("NsEngine", "TODO: pushKeyListener");
        //TODO: Implement me when needed
    }
    public android.view.View.OnKeyListener popKeyListener() {
        // Stack.pop throws EmptyStackException when nothing has been pushed since construction or
        // the last clearActivityListeners.
        android.view.View.OnKeyListener listener = m_KeyListeners.pop();
        Log.e("NsEngine", "TODO: popKeyListener");
        //TODO: Implement me when needed
        return listener;
    }

}
