/*
 * Callback for the outcome of an IronSource load, keyed by instance id. Failures arrive already
 * mapped to an AdRequestError.
 */
package com.yandex.mobile.ads.mediation.base;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.AdRequestError;

public interface IronSourceLoadListener
{

    void onLoaded(@NonNull String instanceId);

    void onFailed(@NonNull String instanceId,
                  @NonNull AdRequestError adRequestError);

}
