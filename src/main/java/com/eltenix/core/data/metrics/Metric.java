/*
 * Base of every metric: keeps a name, a server code and a parameter map that is stamped with the
 * current Unix time at construction and converted to a JSON object on request.
 */
package com.eltenix.core.data.metrics;

import com.eltenix.core.utils.DeviceUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** One metric: a readable name, the code the server files it under, and its parameters (with its creation time). */
public abstract class Metric implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String code;
    private final HashMap<String, Object> parameters = new HashMap<>();

    protected Metric(String name, String code) {
        this.name = name;
        this.code = code;
        // Subclasses may overwrite this key afterwards, as SessionStart does with its own start
        // time, because addParameter replaces an existing key.
        addParameter("timestamp", DeviceUtils.getCurrentUnixTime());
    }

    public String getMetricName() {
        return name;
    }

    public String getMetricCode() {
        return code;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /**
     * A JSON error ends the loop, and the parameters put before it are still returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> p : parameters.entrySet()) {
                json.put(p.getKey(), JSONObject.wrap(p.getValue()));
            }
        } catch (Exception ignored) {
        }
        return json;
    }
}
