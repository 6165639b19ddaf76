/*
 * Process-wide gate that initializes the Facebook Audience Network SDK and reports the outcome
 * through LoadCallback. getInstance lazily creates the singleton. initialize answers success at
 * once if an earlier init succeeded; otherwise it starts an SDK init and answers from that init's
 * listener.
 */
package com.yandex.mobile.ads.mediation.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.AudienceNetworkAds;
import com.yandex.mobile.ads.AdRequestError;

public final class MediationLoaderFactory
{

    @Nullable
    private static volatile MediationLoaderFactory INSTANCE;

    @NonNull
    private static final Object lock = new Object();

    @NonNull
    public static MediationLoaderFactory getInstance()
    {
        if (null == INSTANCE)
        {
            synchronized (lock)
            {
                if (null == INSTANCE)
                {
                    INSTANCE = new MediationLoaderFactory();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Set only after a successful init result, so a failure leaves it false and the next
     * initialize call tries again. volatile makes a flag set in the SDK callback visible to other
     * threads.
     */
    private volatile boolean initialized;

    public interface LoadCallback
    {
        void onSuccess();

        void onFailure(@NonNull AdRequestError error);
    }

    public void initialize(@NonNull final Context context, @NonNull final LoadCallback callback) {
        // A call that arrives while an init is still in flight finds the flag false and starts
        // another SDK init. Each caller is then answered by its own listener.
        if (this.initialized) {
            callback.onSuccess();
            return;
        }
        AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        // A null result counts as a failure.
                        if (result != null && result.isSuccess()) {
                            MediationLoaderFactory.this.initialized = true;
                            callback.onSuccess();
                        } else {
                            @NonNull final AdRequestError error =
                                    MediationLoaderFactory.createInitError(result);
                            callback.onFailure(error);
                        }
                    }
                })
                .initialize();
    }

    @NonNull
    private static AdRequestError createInitError(@Nullable final AudienceNetworkAds.InitResult result) {
        // The fixed message is used only for a null result; otherwise the SDK's message is kept.
        // The code is 1 in both cases.
        String initError = "Failed to initialize";
        if (result != null) {
            initError = result.getMessage();
        }
        return new AdRequestError(1, initError);
    }
}
