/*
 * Registers a Facebook NativeAd against offscreen views so the ImageLoader, used as the icon view,
 * receives the icon. It then reports that drawable to the callback, or null if no image arrives
 * within 500 ms. Both the image callback and the timeout run on the main-thread handler and call
 * finish. finish is synchronized and guarded by destroyed, so whichever arrives first wins and the
 * second does nothing. The instance is single-use: after finish it has cleared its listener,
 * pending callbacks and the ad's registration.
 */
package com.yandex.mobile.ads.mediation.nativeads.wrapper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.Arrays;
import java.util.List;

final class FacebookNativeAdLoader {

    @NonNull
    private final NativeAd nativeAd;
    @NonNull
    private final FacebookIconLoader.AdLoadCallback listener;
    @NonNull
    private final Context appContext;

    /**
     * Main-looper handler that delivers both completion paths on the main thread.
     */
    @NonNull
    final Handler handler;
    @NonNull
    private final ImageLoader imageLoader;

    /**
     * Set by the first finish call; it makes every later call a no-op.
     */
    private boolean destroyed;

    FacebookNativeAdLoader(@NonNull final Context context,
                           @NonNull final NativeAd nativeAd, @NonNull final FacebookIconLoader.AdLoadCallback listener) {
        appContext = context.getApplicationContext();
        this.nativeAd = nativeAd;
        this.listener = listener;

        handler = new Handler(Looper.getMainLooper());
        imageLoader = new ImageLoader(context);
    }

    final synchronized void finish(@Nullable Drawable drawable) {
        if (!destroyed) {
            destroyed = true;
            // Clearing the image listener and pending messages stops the other completion path
            // from firing after this one.
            imageLoader.setImageLoadListener(null);
            handler.removeCallbacksAndMessages(null);
            nativeAd.unregisterView();
            listener.onLoaded(drawable);
        }
    }

    final void registerView() {
        // Set image callback
        imageLoader.setImageLoadListener(new ImageLoader.ImageLoadListener() {
            @Override
            public final void onImageLoaded(@Nullable final Drawable drawable) {
                // The result is posted rather than handled directly, so finish runs on the main
                // thread just as the timeout does.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(drawable);
                    }
                });
            }
        });
        // Timeout for image load callback
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout completes with null; if the image already finished, the guard in
                // finish ignores this call.
                finish(null);
            }
        }, 500);

        // These views are never attached to a window; they exist only to satisfy
        // registerViewForInteraction.
        final FrameLayout view = new FrameLayout(appContext);
        final MediaView mediaView = new MediaView(appContext);
        final List<View> clickableViews = Arrays.asList(mediaView, imageLoader);
        nativeAd.registerViewForInteraction(view, mediaView, imageLoader, clickableViews);
    }
}
