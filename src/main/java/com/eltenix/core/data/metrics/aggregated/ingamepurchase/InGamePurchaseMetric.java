/*
 * Aggregates in-game purchase records into one metric with code "ip". The constructor builds the
 * first record and tags it with the current session id. addEntry appends another metric's records,
 * and addRecordParameter tags every record held. toJSON writes each record as a flat object under
 * "entries".
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InGamePurchaseMetric extends AggregatedMetric<InGamePurchaseMetric> {
	
	private static final long serialVersionUID = 1L;
	
	public static final String PURCHASE_ID_KEY = "purchaseId";
	public static final String PURCHASE_TYPE_KEY = "purchaseType";
	public static final String PURCHASE_AMOUNT_KEY = "purchaseAmount";
	public static final String PURCHASE_PRICE_KEY = "purchasePrice";
	public static final String PURCHASE_PRICE_CURRENCY_KEY = "purchasePriceCurrency";
	
	private String purchaseId;
	/**
	 * A copy-on-write list, so the loops in toJSON and addRecordParameter iterate over a snapshot
	 * while other records are appended.
	 */
	private CopyOnWriteArrayList<InGamePurchaseData> purchases;

	public InGamePurchaseMetric(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice, String purchasePriceCurrency) {
		super("In Game Purchase", "ip");
		// Keeps the raw id, while the record stores the URL-encoded one; merged records may carry
		// other ids.
		this.purchaseId = purchaseId;
		InGamePurchaseData data = new InGamePurchaseData(purchaseId, purchaseType, purchaseAmount, purchasePrice, purchasePriceCurrency);
		data.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getUserData().getSessionId());
		this.purchases = new CopyOnWriteArrayList<InGamePurchaseData>();
		this.purchases.add(data);
	}
	
	@Override
	public void addRecordParameter(String key, Object value) {
		for(InGamePurchaseData data: purchases) {
			data.addRecordParameter(key, value);
		}
	}
	
	public String getPurchaseId() {
		return purchaseId;
	}
	
	@Override
	public int size() {
		return purchases.size();
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject jObject = new JSONObject();
		try {
			JSONArray jArr = new JSONArray();
			for(InGamePurchaseData data: purchases) {
				JSONObject obj = new JSONObject();
				obj.put(PURCHASE_ID_KEY, data.getPurchaseId());
				obj.put(PURCHASE_AMOUNT_KEY, data.getPurchaseAmount());
				obj.put(PURCHASE_PRICE_CURRENCY_KEY, data.getPurchasePriceCurrency());
				obj.put(PURCHASE_PRICE_KEY, data.getPurchasePrice());
				obj.put(PURCHASE_TYPE_KEY, data.getPurchaseType());
				obj.put("timestamp", data.getTimestamp());
				// Record parameters, including the session id, are added to the same object as the
				// fixed fields.
				putDataProperties(obj, data.getRecordParameters());
				jArr.put(obj);
			}
			jObject.put("entries", jArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	@Override
	public boolean addEntry(InGamePurchaseMetric entry) {
		if (entry != null) {
			// Copies the other metric's records into this list; the other metric is left
			// unchanged.
			purchases.addAll(entry.purchases);
			return true;
		}
		return false;
	}

}
