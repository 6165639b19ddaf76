package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.encoding.UrlEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Progression events, code "pe". The profile keeps the started ones in one of these (their names
 * are the keys); finish takes one out, completed with its end, as the metric that is sent.
 */
public final class ProgressionEvent extends AggregatedMetric<ProgressionEvent> {
    private static final long serialVersionUID = 1L;
    private ArrayList<HashMap<String, Object>> entries = new ArrayList<>();

    public ProgressionEvent() {
        super("Progression Event", "pe");
    }

    /** A started event: its name, start time and parameters. */
    public ProgressionEvent(String name, ProgressionEventParams params) {
        this();
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("name", name);
        entry.put("startTime", DeviceUtils.getCurrentUnixTime());
        if (params != null) entry.putAll(params.getParams());
        entries.add(entry);
    }

    public ProgressionEvent copy() {
        ProgressionEvent copy = new ProgressionEvent();
        copy.entries.addAll(entries);
        return copy;
    }

    @Override
    public int size() {
        return entries.size();
    }

    public ArrayList<String> getKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (HashMap<String, Object> e : entries) keys.add((String) e.get("name"));
        return keys;
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Removes the started event of that name and returns it as a finished event with the end
     * parameters, end time and duration in seconds; null when no such event was started.
     */
    public ProgressionEvent finish(String name, ProgressionEventParams params) {
        for (HashMap<String, Object> e : entries) {
            if (e.get("name").equals(name)) {
                entries.remove(e);
                HashMap<String, Object> done = new HashMap<>(e);
                if (params != null) done.putAll(params.getParams());
                long end = DeviceUtils.getCurrentUnixTime();
                done.put("endTime", end);
                done.put("duration", end - (Long) e.get("startTime"));
                ProgressionEvent finished = new ProgressionEvent();
                finished.entries.add(done);
                return finished;
            }
        }
        return null;
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        for (HashMap<String, Object> e : entries) e.put(key, value);
    }

    @Override
    public boolean addEntry(ProgressionEvent entry) {
        if (entry == null) return false;
        entries.addAll(entry.entries);
        return true;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (HashMap<String, Object> e : entries) {
                JSONObject o = new JSONObject();
                putDataProperties(o, e);
                o.put("name", UrlEncoder.encode((String) e.get("name"), "UTF-8"));
                array.put(o);
            }
            json.put("entries", array);
        } catch (Exception ignored) {
        }
        return json;
    }
}
