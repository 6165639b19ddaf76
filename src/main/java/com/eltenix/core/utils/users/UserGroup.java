/*
 * Holds one user's id, previous id, network settings and a list of MetricsStorage batches, and
 * reshapes that list. It can stamp the newest ids onto older batches, fold later batches into the
 * first one, and pop batches from the front. Every list method expects setStorages to have been
 * called with a non-null list.
 */
package com.eltenix.core.utils.users;

import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.NetworkStorage;

import java.util.ArrayList;

public class UserGroup {
    private NetworkStorage settings;
    private String prevUserId;
    private String userId;
    private ArrayList<MetricsStorage> storages;

    public String getUserId() {
        return userId;
    }

    public String getPrevUserId() {
        return prevUserId;
    }

    public ArrayList<MetricsStorage> getStorages() {
        return storages;
    }

    public NetworkStorage getSettings() {
        return settings;
    }

    /**
     * The last storage counts as the newest. Example: with three storages, indices 0 and 1 take
     * the user id and previous id of index 2.
     */
    public void syncUserIds() {
        if (storages.size() > 1) {
            MetricsStorage newUserStorage = storages.get(storages.size() - 1);
            for (int i = 0; i < storages.size() - 1; i++) {
                MetricsStorage oldUserStorage = storages.get(i);
                oldUserStorage.setUserId(newUserStorage.getUserId());
                oldUserStorage.setPrevUserId(newUserStorage.getPrevUserId());
            }
        }
    }

    /**
     * Storage 0 absorbs people data from each later storage. Only storages left with size 0 are
     * dropped, so any that still hold entries stay in order behind it.
     */
    public void mergeStorages() {
        if (storages.size() > 1) {
            MetricsStorage dest = storages.get(0);
            ArrayList<MetricsStorage> mergedStorages = new ArrayList<>();
            for (int i = 1; i < storages.size(); i++) {
                MetricsStorage storage = storages.get(i);

                dest.absorbPeopleData(storage);

                if (storage.size() == 0)
                    mergedStorages.add(storage);
            }
            storages.removeAll(mergedStorages);
        }
    }

    /**
     * Pops the head of the list, or returns null when the list is empty.
     */
    public MetricsStorage takeFirstStorage() {
        if (storages.size() > 0) {
            MetricsStorage st = storages.get(0);
            storages.remove(st);
            return st;
        }
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }

    public void setSettings(NetworkStorage settings) {
        this.settings = settings;
    }

    public void setStorages(ArrayList<MetricsStorage> storages) {
        this.storages = storages;
    }
}
