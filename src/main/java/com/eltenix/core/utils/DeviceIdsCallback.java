/*
 * Receives the current device id and the earlier one, or "".
 */
package com.eltenix.core.utils;

public interface DeviceIdsCallback {
    void onDeviceIds(String currentId, String previousId);
}
