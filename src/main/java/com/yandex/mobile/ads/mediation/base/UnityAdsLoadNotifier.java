/*
 * Passes Unity Ads SDK callbacks on to the listeners waiting on each placement.
 * UnityAdsInitializer adds loaders per placement and registers this object with the SDK. Ready and
 * placement-state callbacks resolve one placement, while SDK errors and the initializer's timeout
 * fail all of them. Each resolution removes the placement's entry, so a registration hears at most
 * one outcome. Listeners are held weakly behind one static lock.
 */
package com.yandex.mobile.ads.mediation.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.yandex.mobile.ads.AdRequestError;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class UnityAdsLoadNotifier
        implements IUnityAdsExtendedListener
{

    /**
     * Maps each placement id to its weakly held listeners. An entry is created on the first
     * addLoader and dropped when that placement resolves or everything is failed.
     */
    @NonNull
    private final Map<String, Set<WeakReference<UnityAdsLoadListener>>>
            loadersByPlacement;

    /**
     * Static, so every notifier instance shares it. It guards the map, and failAll and
     * onUnityAdsError also call listeners while holding it.
     */
    @NonNull
    private static final Object lock = new Object();

    @NonNull
    private final UnityAdsErrorFactory errorFactory;

    UnityAdsLoadNotifier(@NonNull UnityAdsErrorFactory errorFactory)
    {
        this.errorFactory = errorFactory;
        this.loadersByPlacement = new HashMap<>();
    }

    void addLoader(@NonNull final String placementId,
                   @NonNull final UnityAdsLoadListener listener)
    {
        synchronized (lock)
        {
            Set<WeakReference<UnityAdsLoadListener>> loaders =
                    loadersByPlacement.get(placementId);
            if (null == loaders)
            {
                loaders = Collections.synchronizedSet(new HashSet<>());
                loadersByPlacement.put(placementId, loaders);
            }

            // Weak references compare by identity, so registering the same listener twice yields
            // two entries and two callbacks.
            loaders.add(new WeakReference<>(listener));
        }
    }

    void removeLoader(@NonNull final String placementId,
                      @NonNull final UnityAdsLoadListener listener)
    {
        synchronized (lock)
        {
            @Nullable final Set<WeakReference<UnityAdsLoadListener>> loaders =
                    loadersByPlacement.get(placementId);
            if (null != loaders)
            {
                for (Iterator<WeakReference<UnityAdsLoadListener>> it = loaders.iterator(); it.hasNext();)
                {
                    @Nullable final UnityAdsLoadListener currentListener =
                            it.next().get();
                    // Also prunes entries whose listener has already been collected. The key stays
                    // even when the set becomes empty.
                    if (null == currentListener
                            || currentListener.equals(listener))
                    {
                        it.remove();
                    }
                }
            }
        }
    }

    void failAll()
    {
        synchronized (lock)
        {
            // Each placement fails with a no-fill error built from its own id.
            for (Map.Entry<String, Set<WeakReference<UnityAdsLoadListener>>> entry
                    : loadersByPlacement.entrySet())
            {
                Set<WeakReference<UnityAdsLoadListener>> listeners = entry.getValue();
                if (null != listeners) {
                    notifyFailed(
                            listeners,
                            UnityAdsErrorFactory.createNoFillError(entry.getKey()));
                }
            }
            // The map is cleared only after every placement has been notified. addLoader calls
            // from other threads wait on the lock, so they land in the emptied map.
            loadersByPlacement.clear();
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(
            String placementId,
            UnityAds.PlacementState oldState,
            UnityAds.PlacementState newState) {
        // Callbacks with a null state or placement id are ignored.
        if (null != newState && null != placementId) {
            switch (newState) {
                // DISABLED and NOT_AVAILABLE fail with code 2 and a message naming the placement,
                // for example "Placement with placement id video is disabled".
                case DISABLED:
                    failPlacement(
                            placementId,
                            new AdRequestError(2,
                                    String.format("Placement with placement id %s is disabled", placementId)));
                    break;
                case NOT_AVAILABLE:
                    failPlacement(
                            placementId,
                            new AdRequestError(2,
                                    String.format("Placement with placement id %s is not available", placementId)));
                    break;
                case NO_FILL:
                    // After failing the placement, NO_FILL continues into default, which does
                    // nothing more. Any other state leaves the placement's listeners queued.
                    failPlacement(
                            placementId,
                            UnityAdsErrorFactory.createNoFillError(placementId));
                default:
                    break;
            }
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        // Copies the set and removes the entry under the lock, then calls the listeners outside
        // it, so callbacks run without holding the lock.
        Set<WeakReference<UnityAdsLoadListener>> listeners = null;
        synchronized (lock)
        {
            Set<WeakReference<UnityAdsLoadListener>> originSet =
                    loadersByPlacement.get(placementId);
            if (null != originSet) {
                listeners = new HashSet<>(originSet);
                loadersByPlacement.remove(placementId);
            }
        }

        if (null != listeners) {
            for (WeakReference<UnityAdsLoadListener> listenerReference : listeners) {
                UnityAdsLoadListener listener = listenerReference.get();
                if (null != listener) {
                    listener.onSuccess();
                }
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        synchronized (lock)
        {
            // An SDK error is not tied to one placement, so every queued placement fails with code
            // 2.
            for (Set<WeakReference<UnityAdsLoadListener>> listeners : loadersByPlacement.values())
            {
                if (null == listeners)
                {
                    continue;
                }

                // A null or empty message becomes "Failed to load ad".
                String errorMessage = TextUtils.isEmpty(message) ? "Failed to load ad" : message;
                notifyFailed(
                        listeners,
                        new AdRequestError(
                                2,
                                errorMessage));
            }
            loadersByPlacement.clear();
        }
    }

    /**
     * Takes and removes the entry under the lock, then notifies outside it, in the same way as
     * onUnityAdsReady.
     */
    private void failPlacement(String placementId, AdRequestError error) {
        Set<WeakReference<UnityAdsLoadListener>> listeners;
        synchronized (lock)
        {
            listeners = loadersByPlacement.get(placementId);
            loadersByPlacement.remove(placementId);
        }

        if (null != listeners) {
            notifyFailed(listeners, error);
        }
    }

    private static void notifyFailed(
            Set<WeakReference<UnityAdsLoadListener>> listeners,
            AdRequestError error) {
        // Iterates over a copy, so the shared set can change during delivery without breaking the
        // loop.
        Set<WeakReference<UnityAdsLoadListener>> listenersCopy =
                new HashSet<>(listeners);
        for (WeakReference<UnityAdsLoadListener> listenerReference : listenersCopy) {
            UnityAdsLoadListener listener = listenerReference.get();
            if (null != listener) {
                listener.onFailure(error);
            }
        }
    }


    /**
     * Playback callbacks have no effect on load tracking.
     */
    @Override
    public void onUnityAdsClick(String s) {}

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {}

    @Override
    public void onUnityAdsStart(String s) {}
}
