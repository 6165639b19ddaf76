/*
 * Passes IronSource load results to every listener waiting on an instance id. Callers register
 * with addListener, and results arrive through notifyLoaded or notifyFailed. Each of those calls
 * delivers to every listener that is still reachable, then drops the whole entry, so each
 * registration hears at most one result. Listeners are held weakly, and all map access goes
 * through one static lock.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class IronSourceLoadNotifier
{

    /**
     * Maps each instance id to its weakly held listeners. An entry lives until the next notify for
     * that id; removeListener can empty the set but leaves the key in place.
     */
    @NonNull
    private final Map<String, Set<WeakReference<IronSourceLoadListener>>> loadersById = new HashMap<>();

    /**
     * Static, so it serializes every notifier instance, not just this one.
     */
    @NonNull
    private static final Object lock = new Object();

    @NonNull
    private final IronSourceErrorFactory errorFactory =
            new IronSourceErrorFactory();

    public void addListener(@NonNull final String instanceId,
                            @NonNull final IronSourceLoadListener listener)
    {
        synchronized (lock)
        {
            Set<WeakReference<IronSourceLoadListener>> loaders =
                    this.loadersById.get(instanceId);
            if (null == loaders)
            {
                loaders = Collections.synchronizedSet(new HashSet<>());
                this.loadersById.put(instanceId, loaders);
            }

            // A weak reference lets a discarded listener be collected without unregistering.
            // References compare by identity, so adding the same listener twice creates two
            // entries, and both are notified.
            loaders.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(@NonNull final String instanceId,
                               @NonNull final IronSourceLoadListener listener)
    {
        synchronized (lock)
        {
            final Set<WeakReference<IronSourceLoadListener>> loaders =
                    this.loadersById.get(instanceId);
            if (null != loaders)
            {
                for (final Iterator<WeakReference<IronSourceLoadListener>> it =
                     loaders.iterator(); it.hasNext(); )
                {
                    @Nullable
                    final IronSourceLoadListener currentListener = it.next().get();
                    // Besides the matching listener, this also prunes entries whose referent has
                    // already been collected.
                    if (null == currentListener
                            || currentListener.equals(listener))
                    {
                        it.remove();
                    }
                }
            }
        }
    }

    public void notifyLoaded(@NonNull final String instanceId)
    {
        synchronized (lock)
        {
            final Set<WeakReference<IronSourceLoadListener>> loaders =
                    this.loadersById.get(instanceId);
            if (null != loaders)
            {
                // Callbacks run while the lock is held, so other threads' add and remove calls
                // wait until every listener has been told.
                for (final WeakReference<IronSourceLoadListener> ref : loaders)
                {
                    @Nullable final IronSourceLoadListener listener = ref.get();
                    if (null != listener)
                    {
                        listener.onLoaded(instanceId);
                    }
                }

                // Removing the key after delivery turns later notifications for this id into
                // no-ops until someone registers again.
                this.loadersById.remove(instanceId);
            }
        }
    }

    public void notifyFailed(@NonNull final String instanceId,
                             @NonNull final IronSourceError error)
    {
        synchronized (lock)
        {
            final Set<WeakReference<IronSourceLoadListener>> loaders =
                    this.loadersById.get(instanceId);
            if (null != loaders)
            {
                for (final WeakReference<IronSourceLoadListener> ref : loaders)
                {
                    @Nullable final IronSourceLoadListener listener = ref.get();
                    if (null != listener)
                    {
                        // The error is mapped separately for each listener, so each one receives
                        // its own AdRequestError instance.
                        listener.onFailed(instanceId,
                                IronSourceErrorMapper.map(error));
                    }
                }

                this.loadersById.remove(instanceId);
            }
        }
    }

}
