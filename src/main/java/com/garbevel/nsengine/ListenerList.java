/*
 * Holds listeners of one type and delivers events to them through a Notifier callback supplied at
 * construction. Add and remove run under a lock and first call expunge on the list. sendAll copies
 * the list under the same lock and then notifies outside it, so a listener that adds or removes
 * listeners while being notified changes only later deliveries.
 */
package com.garbevel.nsengine;

import com.garbevel.loader.event.LoaderEvent;
import com.garbevel.loader.event.LoaderEventListener;
import com.garbevel.loader.util.Notifier;
import com.garbevel.loader.util.WeakArrayList;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Listeners holder
 */
@SuppressWarnings("all")
public class ListenerList<E extends LoaderEventListener> {
    private final WeakArrayList<E> m_Listeners;
    private final Notifier<E> m_Notifier;
    private final ReentrantLock m_ListenersLock;

    ListenerList(Notifier<E> notifier) {
        m_Listeners = new WeakArrayList<>();
        m_Notifier = notifier;
        m_ListenersLock = new ReentrantLock();
    }

    public boolean add(E listener) {
        try {
            m_ListenersLock.lock();
            m_Listeners.expunge();
            // Null is rejected only after the expunge, so a null call still prunes the list and
            // returns false.
            if (listener == null)
                return false;
            return m_Listeners.add(listener);
        } finally {
            m_ListenersLock.unlock();
        }
    }

    public boolean remove( E listener ) {
        try {
            m_ListenersLock.lock();
            m_Listeners.expunge();
            if (listener == null)
                return false;
            return m_Listeners.remove(listener);
        } finally {
            m_ListenersLock.unlock();
        }
    }

    public void sendAll( LoaderEvent _evt ) {
        WeakArrayList<E> temp;
        try {
            m_ListenersLock.lock();
            temp = new WeakArrayList<>(m_Listeners);
        } finally {
            m_ListenersLock.unlock();
        }

        for (E l : temp) {
            if (l != null)
                m_Notifier.onEvent(l, _evt);
        }
    }
}
