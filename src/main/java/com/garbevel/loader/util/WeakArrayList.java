package com.garbevel.loader.util;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Weak array-backed list, based on {@link AbstractList}. Elements are stored through weak
 * references, which hold a reference to the pointed element without preventing it to be removed
 * from memory by gc.<br>
 * This list never adds a weak reference if the object is already present, so to speak, a weak set.
 *
 * @param <E> type of element to store in the list
 * @see WeakReference
 */
public class WeakArrayList<E> extends AbstractList<E> {
    private List<WeakReference<E>> m_list;

    public WeakArrayList() {
        m_list = new ArrayList<>();
    }

    /**
     * Copies only the list of references, so both lists share the same WeakReference objects but
     * add and remove independently.
     */
    public WeakArrayList(WeakArrayList<E> other) {
        m_list = new ArrayList<>(other.m_list);
    }

    // Removes the entries whose elements have already been collected
    public void expunge() {
        // Goes through this class's iterator, so a collected entry reads as null and remove drops
        // the underlying reference.
        for (Iterator<E> it = iterator(); it.hasNext(); )
            if (it.next() == null) it.remove();
    }

    @Override
    public boolean add(E e) {
        // The duplicate check compares with equals on live elements, so an element equal to a live
        // one is refused. Because collected entries read as null, adding null is also refused
        // whenever some entry has been collected.
        if (!contains(e)) return m_list.add(new WeakReference<>(e));
        return false;
    }

    @Override
    public E get(int index) {
        WeakReference<E> ref = m_list.get(index);
        // Returns null for an entry whose element has been collected; size still counts such
        // entries until expunge runs.
        return ref == null ? null : ref.get();
    }

    @Override
    public int size() {
        return m_list.size();
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private Iterator<WeakReference<E>> it = m_list.iterator();

            @Override
            public E next() {
                WeakReference<E> ref = it.next();
                // May yield null even while hasNext was true, because the element can be collected
                // between calls.
                return ref == null ? null : ref.get();
            }

            @Override
            public void remove() {
                // Removes the weak reference itself from the backing list
                it.remove();
            }

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }
        };
    }
}
