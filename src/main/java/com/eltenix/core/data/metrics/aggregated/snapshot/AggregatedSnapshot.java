/*
 * Keeps a single map of the latest property values. It counts as at most one record and serializes
 * as an "entries" array with one element.
 */
package com.eltenix.core.data.metrics.aggregated.snapshot;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** The latest values of a set of properties; merging keeps the newer value of each. */
public abstract class AggregatedSnapshot extends AggregatedMetric<AggregatedSnapshot> {
    private static final long serialVersionUID = 1L;
    private final HashMap<String, Object> values = new HashMap<>();

    protected AggregatedSnapshot(String name, String code, HashMap<String, Object> values) {
        super(name, code);
        // The entries are copied in, so later changes to the caller's map do not reach this
        // snapshot.
        this.values.putAll(values);
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public int size() {
        // One record however many properties it holds, and zero only when empty.
        return values.isEmpty() ? 0 : 1;
    }

    @Override
    public boolean addEntry(AggregatedSnapshot entry) {
        if (entry == null) return false;
        // Incoming keys overwrite the existing ones. For example, {age:20} merged with {age:21,
        // gender:1} gives {age:21, gender:1}.
        values.putAll(entry.values);
        return true;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            JSONObject entry = new JSONObject();
            putDataProperties(entry, values);
            json.put("entries", new JSONArray().put(entry));
        } catch (Exception ignored) {
        }
        return json;
    }
}
