/*
 * Makes IronSource demand-only initialization run at most once per ad unit for the process. A
 * lazily created singleton keeps the set of ad units already initialized. initialize checks that
 * set, then checks it again under a lock before it calls the SDK and records the unit.
 */
package com.yandex.mobile.ads.mediation.base;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;

import java.util.HashSet;
import java.util.Set;

public final class IronSourceInitializer
{

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    @Nullable
    private static volatile IronSourceInitializer INSTANCE;

    @NonNull
    private static final Object lock = new Object();

    @NonNull
    private static final Object adUnitLock = new Object();

    private IronSourceInitializer()
    {
    }

    @NonNull
    public static IronSourceInitializer getInstance()
    {
        if (null == INSTANCE)
        {
            synchronized (lock)
            {
                if (null == INSTANCE)
                {
                    INSTANCE = new IronSourceInitializer();
                }
            }
        }

        return INSTANCE;
    }

    @NonNull
    private final Set<IronSource.AD_UNIT> initializedAdUnits = new HashSet<>();

    public void initialize(@NonNull final Activity activity,
                           @NonNull final String appKey,
                           @NonNull final IronSource.AD_UNIT adUnit)
    {
        // The unlocked check skips the lock on the common path. The second check inside the lock
        // stops two threads from both initializing the same unit.
        if (!this.initializedAdUnits.contains(adUnit))
        {
            synchronized (adUnitLock)
            {
                if (!this.initializedAdUnits.contains(adUnit))
                {
                    IronSource.initISDemandOnly(activity, appKey, adUnit);
                    // The unit is recorded only after initISDemandOnly returns. If that call
                    // throws, a later call tries again.
                    this.initializedAdUnits.add(adUnit);
                }
            }
        }
    }

}
