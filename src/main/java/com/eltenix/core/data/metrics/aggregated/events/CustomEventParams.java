/*
 * Collects the key-value parameters attached to one custom event and caps their total count at a
 * limit taken from network storage when it exists, and 10 otherwise. The public put methods reject
 * null keys and check the cap against the combined size of all maps. They then delegate to private
 * helpers that URL-encode keys, and string values, as UTF-8 before storing. Numeric values of
 * every width go into one map, and the package-level getters expose the maps themselves for
 * serialization.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Combinaison de paires clé-valeur pour stocker des informations sur un utilisateur
 * Événement spécifique de l'application
 */
public final class CustomEventParams implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private static final String logTag = "CustomEventParams";
    
    /**
     * Static, so every construction overwrites the limit for all instances, including ones already
     * built.
     */
    private static int maxParams = 10;

    private HashMap<String, Number> numericParams = new HashMap<String, Number>();
    private HashMap<String, String> stringParams = new HashMap<String, String>();
    private HashMap<String, Long> longParams = new HashMap<String, Long>();

    public CustomEventParams() {
        NetworkStorage networkStrg = SDKClient.getInstance().getNetworkStorage();

        // When network storage is absent the default of 10 applies.
        maxParams = networkStrg == null ? 10 : networkStrg.getEventParamsCount();
    }
    
    /**
     * Ajoutez un événement paire clé-valeur
     * @param key le nom de l'argument
     * @param value valeur d'argument
     */
    private void putStringParam(String key, String value) {
        if (key != null && value != null) {
            try {
                // Both key and value are encoded; a null value is dropped silently, and an
                // encoding failure is logged and stores nothing.
                stringParams.put(UrlEncoder.encode(key, "UTF-8"), UrlEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                CoreLog.e("ElteNix", "", e);
            }
        }
    }

    private boolean hasFreeSlot() {
        // The cap counts keys, not calls: with a limit of 10 and 10 stored keys, count() is 10,
        // which is not below 10, so even re-putting an existing key is refused.
        return count() < maxParams;
    }

    HashMap<String, Number> getNumericParams() {
        return numericParams;
    }

    int count() {
        // Sums all three maps, so numbers and strings share one quota.
        return numericParams.size() + stringParams.size() + longParams.size();
    }

    HashMap<String, String> getStringParams() {
        return stringParams;
    }
    
    public void putDouble(String key, double value) {
        if (key == null) {
            return;
        }

        if (hasFreeSlot()) {
            putNumericParam(key, value);
        } else {                                    
            CoreLog.i(logTag , "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }
    
    public void putFloat(String key, float value) {
        if (key == null) {
            return;
        }

        if (hasFreeSlot()) {
            putNumericParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }
    
    public void putInteger(String key, int value) {
        if (key == null) {
            return;
        }

        if (hasFreeSlot()) {
            putNumericParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }
    
    /**
     * Ajoutez un événement paire clé-valeur
     * @param key le nom de l'argument
     * @param value valeur d'argument
     */
    public void putLong(String key, long value) {		
        if (key == null) {
            return;
        }

        if (hasFreeSlot()) {
            // Longs are stored in the numeric map like the other numbers.
            putNumericParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }
    
    /**
     * Ajoutez un événement paire clé-valeur
     * @param key le nom de l'argument
     * @param value valeur d'argument
     */
    public void putString(String key, String value) {		
        if (key == null) {
            return;
        }

        // A null value passes this check but is then dropped by putStringParam.
        if (hasFreeSlot()) {
            putStringParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }
    
    /**
     * Ajoutez un événement paire clé-valeur
     * @param key le nom de l'argument
     * @param value valeur d'argument
     */
    private void putNumericParam(String key, Number value) {		
        if (key != null && value != null) {
            try {
                // Only the key is encoded; the number is stored as given, and a repeated encoded
                // key replaces the earlier value.
                numericParams.put(UrlEncoder.encode(key, "UTF-8"), value);
            } catch (Exception e) {
                CoreLog.e("ElteNix", "", e);
            }
        }
    }

    HashMap<String, Long> getLongParams() {
        return longParams;
    }
}
