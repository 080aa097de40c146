/*
 * Value record in which count starts at 1 for the accrual itself. increment raises it by one for
 * each further accrual folded into this record, while amount and timestamp keep the first
 * accrual's values.
 */
package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

/**
 * One currency accrual: its amount, when it happened and how many equal accruals it stands for.
 */
public final class CurrencyAccrualData implements Serializable {
    public static final long serialVersionUID = 1L;

    public float amount;
    public long timestamp;
    public int count = 1;

    public CurrencyAccrualData(float amount) {
        this.amount = amount;
        // In whole seconds, taken when the record is made.
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public float getAmount() {
        return amount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }
}
