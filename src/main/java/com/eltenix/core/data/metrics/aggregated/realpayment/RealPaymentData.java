/*
 * Holds one real-money payment: a URL-encoded payment id and currency code, the price, a creation
 * time, and extra record parameters.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.encoding.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

public final class RealPaymentData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String paymentId;
	private float inAppPrice;
	private String inAppCurrencyISOCode;
	private long timestamp;
	private HashMap<String, Object> recordParameters;
	
	public RealPaymentData(String paymentId, float inAppPrice, String inAppCurrencyISOCode) {
		// If encoding throws, the failure is logged and later fields stay at their defaults, so
		// price and timestamp can be 0 and recordParameters null.
		try {
			this.paymentId = UrlEncoder.encode(paymentId, "UTF-8");
			this.inAppPrice = inAppPrice;
			this.inAppCurrencyISOCode = UrlEncoder.encode(inAppCurrencyISOCode, "UTF-8");
			this.timestamp = DeviceUtils.getCurrentUnixTime();
			this.recordParameters = new HashMap<String, Object>();
		} catch (Exception e) {
			CoreLog.e("ElteNix", "", e);
		}
	}

	public void addRecordParameter(String key, Object value) {
		// The null check covers a constructor that failed before creating the map.
		if (recordParameters == null) {
			recordParameters = new HashMap<String, Object>();
		}
		recordParameters.put(key, value);
	}

	public String getInAppCurrencyISOCode() {
		return inAppCurrencyISOCode;
	}

	public float getInAppPrice() {
		return inAppPrice;
	}

	public String getPaymentId() {
		return paymentId;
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
