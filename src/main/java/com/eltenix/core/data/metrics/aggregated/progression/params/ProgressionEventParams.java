/*
 * Gathers the typed parameters of a progression event into one map, URL-encoding every key and
 * every string value before storing it.
 */
package com.eltenix.core.data.metrics.aggregated.progression.params;

import com.eltenix.core.utils.encoding.UrlEncoder;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Key-value pairs of a progression event (difficulty, source, success, ...), built by the engine.
 * Keys and string values are stored URL-encoded.
 */
public final class ProgressionEventParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private final HashMap<String, Object> params = new HashMap<>();

    private void put(String key, Object value) {
        // A null key or value is dropped. A repeated key, once encoded, replaces the earlier
        // value.
        if (key != null && value != null) params.put(UrlEncoder.encode(key, "UTF-8"), value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putFloat(String key, float value) {
        put(key, value);
    }

    public void putInteger(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        // The value is encoded here before put, so strings are stored encoded; put encodes the
        // key.
        put(key, UrlEncoder.encode(value, "UTF-8"));
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
}
