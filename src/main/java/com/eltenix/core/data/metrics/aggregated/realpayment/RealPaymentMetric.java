/*
 * Aggregates real-money payments into one metric with code "rp" and groups the records by a
 * caller-supplied key. Each new metric starts with one record tagged with the current session id.
 * addEntry merges another metric key by key. toJSON writes one object per key, holding its records
 * as orderId, price, currencyCode and timestamp plus their parameters.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.encoding.UrlEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealPaymentMetric extends AggregatedMetric<RealPaymentMetric> {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps each key to its payment records; keys are stored raw and are URL-encoded only when
	 * written to JSON.
	 */
	private HashMap<String, CopyOnWriteArrayList<RealPaymentData>> dataByKey;

	public RealPaymentMetric(String key, String paymentId, float inAppPrice, String inAppCurrencyISOCode) {
		super("Real payment", "rp");
		RealPaymentData data = new RealPaymentData(paymentId, inAppPrice, inAppCurrencyISOCode);
		data.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getUserData().getSessionId());
		this.dataByKey = new HashMap<String, CopyOnWriteArrayList<RealPaymentData>>();
		this.dataByKey.put(key, new CopyOnWriteArrayList<RealPaymentData>());
		this.dataByKey.get(key).add(data);
	}
	
	@Override
	public void addRecordParameter(String key, Object value) {
		// Only records present now receive the parameter; records merged later do not.
		for(CopyOnWriteArrayList<RealPaymentData> entries: dataByKey.values()) {
			for(RealPaymentData entry: entries) {
				entry.addRecordParameter(key, value);
			}
		}
	}
	
	@Override
	public int size() {
		int count = 0;
		for(CopyOnWriteArrayList<RealPaymentData> entries: dataByKey.values()) {
			count += entries.size();
		}
		return count;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject jObject = new JSONObject();
		try {
			JSONArray jArr = new JSONArray();
			for(Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry: dataByKey.entrySet()) {
				JSONObject obj = new JSONObject();
				// An encoding or JSON failure is caught below and yields an empty object, since
				// the outer entries array is attached only after the loop.
				obj.put("name", UrlEncoder.encode(entry.getKey(), "UTF-8"));
				JSONArray d = new JSONArray();
				for(RealPaymentData data: entry.getValue()) {
					JSONObject dataObj = new JSONObject();
					dataObj.put("orderId", data.getPaymentId());
					dataObj.put("price", data.getInAppPrice());
					dataObj.put("currencyCode", data.getInAppCurrencyISOCode());
					dataObj.put("timestamp", data.getTimestamp());
					putDataProperties(dataObj, data.getRecordParameters());
					d.put(dataObj);
				}
				obj.put("entries", d);
				jArr.put(obj);
			}
			jObject.put("entries", jArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObject;
	}

	@Override
	public boolean addEntry(RealPaymentMetric entry) {
		if(entry != null) {
			for(Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> e: entry.dataByKey.entrySet()) {
				String key = e.getKey();
				if(dataByKey.get(key) == null) {
					// A fresh list is created and then filled, so the two metrics never share a
					// list object.
					dataByKey.put(key, new CopyOnWriteArrayList<RealPaymentData>());
				}
				// Records for a key already present are appended after the existing ones.
				dataByKey.get(key).addAll(e.getValue());
			}
			return true;
		}
		return false;
	}

}
