/*
 * Stores one purchase record: URL-encoded identifiers, the amount, the price, a creation time, and
 * extra record parameters that the metric serializes.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

public final class InGamePurchaseData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String purchaseId;
	private int purchaseAmount;
	private long timestamp;
	private String purchasePriceCurrency;
	private float purchasePrice;
	private String purchaseType;
	private HashMap<String, Object> recordParameters;
	
	public InGamePurchaseData(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice, String purchasePriceCurrency) {
		// If any encoding throws, the failure is logged and the fields still to be set in the try
		// keep their defaults, including a null recordParameters map.
		try {
			this.purchaseId = UrlEncoder.encode(purchaseId, "UTF-8");
			this.purchaseType = UrlEncoder.encode(purchaseType, "UTF-8");
			this.purchaseAmount = purchaseAmount;
			this.purchasePrice = purchasePrice;
			this.purchasePriceCurrency = UrlEncoder.encode(purchasePriceCurrency, "UTF-8");
			this.recordParameters = new HashMap<String, Object>();
		} catch (Exception e) {
			CoreLog.e("ElteNix", "", e);
		}
		// The timestamp is set outside the try, so it is recorded even when encoding fails.
		this.timestamp = DeviceUtils.getCurrentUnixTime();
	}

	public void addRecordParameter(String key, Object value) {
		// Recreates the map when the constructor left it null, so parameters can always be added.
		if (recordParameters == null) {
			recordParameters = new HashMap<String, Object>();
		}
		recordParameters.put(key, value);
	}

	public String getPurchaseId() {
		return purchaseId;
	}

	public int getPurchaseAmount() {
		return purchaseAmount;
	}

	public String getPurchasePriceCurrency() {
		return purchasePriceCurrency;
	}

	public float getPurchasePrice() {
		return purchasePrice;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public HashMap<String, Object> getRecordParameters() {
		if (recordParameters == null) {
			recordParameters = new HashMap<String, Object>();
		}
		return recordParameters;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
