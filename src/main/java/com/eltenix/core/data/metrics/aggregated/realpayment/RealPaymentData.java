/*
 * Holds one in-app payment record: order id, price, currency code, a creation time taken from
 * DeviceUtils, and a map of extra named values. The owning metric fills the map through
 * addRecordParameter and reads it back when it builds JSON. Both the adder and the getter create
 * the map when it is missing, so callers never get null from them.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

public final class RealPaymentData implements Serializable {
    public static final long serialVersionUID = 1L;

    public String paymentId;
    public float inAppPrice;
    public String inAppCurrencyISOCode;
    public long timestamp;

    public HashMap<String, Object> recordParameters;

    public RealPaymentData(String paymentId, float inAppPrice, String inAppCurrencyISOCode) {
        super();
        // If the clock call throws, the catch only logs it and recordParameters stays null, which
        // is why the adder and getter below recreate the map.
        try {
            this.paymentId = paymentId;
            this.inAppPrice = inAppPrice;
            this.inAppCurrencyISOCode = inAppCurrencyISOCode;
            timestamp = DeviceUtils.getCurrentUnixTime();
            recordParameters = new HashMap<String, Object>();
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
    }

    public void addRecordParameter(String name, Object value) {
        if (recordParameters == null)
            recordParameters = new HashMap<String, Object>();

        recordParameters.put(name, value);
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
        if (recordParameters == null)
            recordParameters = new HashMap<String, Object>();
        return recordParameters;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
