/*
 * Holds one custom-event occurrence with its creation time and serializes it to JSON. The internal
 * flag is written only when it is set, and the numeric, long and string params are nested under a
 * single "params" object.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.DeviceUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/** One occurrence of a custom event: its time, its parameters and the record parameters added later. */
final class CustomEventEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private final CustomEventParams params;
    private final boolean internal;
    /**
     * Fixed when the entry is created, not when it is sent.
     */
    private final long timestamp = DeviceUtils.getCurrentUnixTime();
    private final HashMap<String, Object> recordParameters = new HashMap<>();

    CustomEventEntry(CustomEventParams params, boolean internal) {
        this.params = params;
        this.internal = internal;
    }

    void addRecordParameter(String key, Object value) {
        recordParameters.put(key, value);
    }

    /**
     * Returns the record parameters, not the event params, and hands back this entry's own map.
     */
    HashMap<String, Object> getParams() {
        return recordParameters;
    }

    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", timestamp);
            if (internal) json.put("internal", true);
            // Null or empty params leave out the "params" key. A key present in more than one
            // group keeps the value of the group written last, so string values win.
            if (params != null && params.count() > 0) {
                JSONObject p = new JSONObject();
                for (String k : params.getNumericParams().keySet()) p.put(k, params.getNumericParams().get(k));
                for (String k : params.getLongParams().keySet()) p.put(k, params.getLongParams().get(k));
                for (String k : params.getStringParams().keySet()) p.put(k, params.getStringParams().get(k));
                json.put("params", p);
            }
        } catch (Exception ignored) {
        }
        return json;
    }
}
