package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.Metric;

import org.json.JSONObject;

import java.util.Map;

/**
 * A metric made of records; metrics of one code merge through addEntry, and toJSON gives the
 * records under "entries".
 */
public abstract class AggregatedMetric<T> extends Metric {
    private static final long serialVersionUID = 1L;

    protected AggregatedMetric(String name, String code) {
        super(name, code);
    }

    /** Adds the parameter to every record held. */
    public abstract void addRecordParameter(String key, Object value);

    /** The number of records. */
    public abstract int size();

    public abstract boolean addEntry(T entry);

    @Override
    public abstract JSONObject toJSON();

    protected void putDataProperties(JSONObject json, Map<String, Object> properties) {
        try {
            for (Map.Entry<String, Object> p : properties.entrySet()) {
                json.put(p.getKey(), JSONObject.wrap(p.getValue()));
            }
        } catch (Exception ignored) {
        }
    }
}
