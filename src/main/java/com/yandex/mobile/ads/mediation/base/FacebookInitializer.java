/*
 * Initializes the Audience Network SDK once per process and reports the outcome through a
 * two-method callback. getInstance lazily creates one shared instance with double-checked locking
 * on a static lock. initialize answers at once with success if an earlier run succeeded; otherwise
 * it starts SDK initialization, and the SDK listener sets the shared flag and calls the callback.
 */
package com.yandex.mobile.ads.mediation.base;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.yandex.mobile.ads.AdRequestError;

@SuppressWarnings("WeakerAccess")
public final class FacebookInitializer {
    private static final Object instanceLock = new Object();
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile FacebookInitializer instance;

    public static FacebookInitializer getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new FacebookInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Set only on a successful result and never cleared, so after a failure the next call tries
     * initialization again.
     */
    private volatile boolean initialized;

    public interface FacebookInitCallback {
        void onSuccess();
        void onError(AdRequestError error);
    }

    public final void initialize(Context context,
                                 final FacebookInitCallback callback) {
        if (initialized) {
            callback.onSuccess();
            return;
        }

        AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                        if (initResult != null && initResult.isSuccess()) {
                            initialized = true;
                            callback.onSuccess();
                        } else {
                            // A null result has no message of its own, so a fixed text is used;
                            // both failure paths report code 1.
                            String message = initResult == null ? "Failed to initialize" : initResult.getMessage();
                            AdRequestError error = new AdRequestError(1, message);
                            callback.onError(error);
                        }
                    }
                })
                .initialize();
    }
}
