/*
 * Holds one or more custom event entries grouped by event name, so several events can be merged
 * and sent as one aggregated metric. A new instance starts with a single entry tagged with the
 * current session id. addEntry then folds other instances into the name-to-list map, and size
 * counts entries across all names. toJSON emits one object per name, holding its entries and their
 * parameters.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.encoding.UrlEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomEvent extends AggregatedMetric<CustomEvent> {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps each event name to its entries; after merging, one name can hold many entries, and the
	 * map can hold names other than eventName.
	 */
	private HashMap<String, ArrayList<CustomEventEntry>> entriesByName;
	private String eventName;

	/**
	 * créer un custom event avec ses paramètres.
	 * 
	 * @param eventName nom de l'événement
	 * @param params paramètres de l'événement
	 */
	public CustomEvent(String eventName, CustomEventParams params) {
		this(eventName, params, false);
	}

	/**
	 * The session id is read from the SDK client at construction, so each entry keeps the session
	 * it was recorded in even after later merges.
	 */
	private CustomEvent(String eventName, CustomEventParams params, boolean internal) {
		super("Custom Event", "ce");
		this.eventName = eventName;
		CustomEventEntry entry = new CustomEventEntry(params, internal);
		entry.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getUserData().getSessionId());
		this.entriesByName = new HashMap<String, ArrayList<CustomEventEntry>>();
		this.entriesByName.put(eventName, new ArrayList<CustomEventEntry>());
		this.entriesByName.get(eventName).add(entry);
	}

	/**
	 * ajouter un paramètre à toutes les entrées de l'événement
	 * 
	 * @param key nom du paramètre
	 * @param value valeur du paramètre
	 */
	@Override
	public void addRecordParameter(String key, Object value) {
		// Only entries already held receive the parameter; entries merged in later by addEntry do
		// not get it.
		for(ArrayList<CustomEventEntry> entries: entriesByName.values()) {
			for(CustomEventEntry entry: entries) {
				entry.addRecordParameter(key, value);
			}
		}
	}

	/**
	 * retourner le nombre total d'entrées
	 * 
	 * @return Int
	 */
	@Override
	public int size() {
		int count = 0;
		for(ArrayList<CustomEventEntry> entries: entriesByName.values()) {
			count += entries.size();
		}
		return count;
	}

	@Override
	public boolean addEntry(CustomEvent entry) {
		if (entry != null) {
			for(Map.Entry<String, ArrayList<CustomEventEntry>> e: entry.entriesByName.entrySet()) {
				// For a new name the other event's list object is stored itself, not copied, so
				// both events then refer to the same list; for a known name its entries are
				// appended.
				if (entriesByName.get(e.getKey()) == null) {
					entriesByName.put(e.getKey(), e.getValue());
				} else {
					entriesByName.get(e.getKey()).addAll(e.getValue());
				}
			}
			return true;
		}
		// A null event merges nothing and reports false.
		return false;
	}

	/**
	 * Convertir les entrées stockées en JSON
	 * 
	 * @return JSON
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject jObject = new JSONObject();
		try {
			JSONArray jArr = new JSONArray();
			for(Map.Entry<String, ArrayList<CustomEventEntry>> entry: entriesByName.entrySet()) {
				JSONObject obj = new JSONObject();
				// Names are URL-encoded as UTF-8 only at output time, while the map keys stay raw;
				// any failure is caught below, and because the outer array is attached only after
				// the loop, an empty object is returned.
				obj.put("name", UrlEncoder.encode(entry.getKey(), "UTF-8"));
				JSONArray data = new JSONArray();
				for(CustomEventEntry e: entry.getValue()) {
					JSONObject dataObj = e.toJSON();
					// Each entry's own JSON is extended with its parameters before being added to
					// the name's array.
					putDataProperties(dataObj, e.getParams());
					data.put(dataObj);
				}
				obj.put("entries", data);
				jArr.put(obj);
			}
			jObject.put("entries", jArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObject;
	}
	
	public String getEventName() {
		return eventName;
	}

}
