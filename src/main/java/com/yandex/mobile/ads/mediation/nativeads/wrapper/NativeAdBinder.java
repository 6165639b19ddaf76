/*
 * Contract for attaching a UnifiedNativeAdView to a publisher view of type T, and for undoing that
 * attachment later on the same view.
 */
package com.yandex.mobile.ads.mediation.nativeads.wrapper;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.yandex.mobile.ads.mediation.base.NativeAdLayoutParams;

public interface NativeAdBinder<T extends View> {

    void unbind(@NonNull T view);

    void bind(@NonNull T view, @NonNull UnifiedNativeAdView nativeAdView, NativeAdLayoutParams nativeAdLayoutParams);
}
