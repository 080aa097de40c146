/*
 * Holds one in-game purchase: its id, type, quantity, price and currency, the time it was created,
 * and extra parameters added to this record.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

public final class InGamePurchaseData implements Serializable {

    public static final long serialVersionUID = 1L;

    public String purchaseId;
    public String purchasePriceCurrency;
    public String purchaseType;
    public int purchaseAmount;
    public float purchasePrice;
    public long timestamp;

    public HashMap<String, Object> recordParameters;

    public InGamePurchaseData(String purchaseId, String purchaseType,
                              int purchaseAmount, float purchasePrice, String purchasePriceCurrency) {

        try {
			this.purchaseId = purchaseId;
			this.purchaseType = purchaseType;
            this.purchaseAmount = purchaseAmount;
            this.purchasePrice = purchasePrice;
            this.purchasePriceCurrency = purchasePriceCurrency;
            this.recordParameters = new HashMap<>();
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        // The timestamp is taken when the object is built, so purchases merged from other metrics
        // keep their own creation times.
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public void addRecordParameter(String key, Object value) {
        // The map is recreated if it is null, so adding a parameter never fails on a missing map.
        // A repeated key replaces the earlier value.
        if (recordParameters == null) {
            recordParameters = new HashMap<>();
        }
        recordParameters.put(key, value);
    }

    public int getPurchaseAmount() {
        return purchaseAmount;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public float getPurchasePrice() {
        return purchasePrice;
    }

    public String getPurchasePriceCurrency() {
        return purchasePriceCurrency;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public HashMap<String, Object> getRecordParameters() {
        // Never returns null: a missing map is replaced with an empty one, which is also stored in
        // the field.
        if (recordParameters == null) {
            recordParameters = new HashMap<>();
        }
        return recordParameters;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
