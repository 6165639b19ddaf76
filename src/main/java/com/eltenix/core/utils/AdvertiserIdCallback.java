/*
 * Receives the advertiser id and whether ad tracking is limited.
 */
package com.eltenix.core.utils;

public interface AdvertiserIdCallback {
    void onAdvertiserId(String advertiserId, boolean isLimitAdTrackingEnabled);
}
