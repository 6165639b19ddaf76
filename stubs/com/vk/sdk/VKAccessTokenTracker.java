// Stand-in for the VK SDK's VKAccessTokenTracker. The SDK tells trackers when it finds the current
// token invalid; this stand-in models no token expiry, so no tracker is ever told and tracking
// keeps nothing.
package com.vk.sdk;

public abstract class VKAccessTokenTracker {
    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
