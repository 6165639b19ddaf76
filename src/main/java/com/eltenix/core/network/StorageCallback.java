/*
 * Callback that receives a NetworkStorage once that storage is ready.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.NetworkStorage;

public interface StorageCallback {
    void onStorageReady(NetworkStorage networkStorage);
}
