/*
 * Aggregates real-money payments under the code "rp", grouping each RealPaymentData by a payment
 * name. The constructor creates one group holding one record stamped with the active user's
 * session id. addEntry folds other instances in, addRecordParameter tags every stored record, and
 * toJSON emits the groups as a name plus an entry list. The "entries" array it returns is what
 * MetricsStorage.toJSON places under the metric code.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealPaymentMetric extends AggregatedMetric<RealPaymentMetric> {
    public static final long serialVersionUID = 1L;

    public HashMap<String, CopyOnWriteArrayList<RealPaymentData>> paymentsByName;

    public RealPaymentMetric(String paymentName, String paymentId, float inAppPrice, String inAppCurrencyISOCode) {
        super("Real payment", "rp");
        RealPaymentData rpd = new RealPaymentData(paymentId, inAppPrice, inAppCurrencyISOCode);
        // Needs SDKClient to have an active user at construction time; the session id is stored as
        // a record parameter, so it travels with the record's other extra values.
        rpd.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getActiveUser().getSessionId());
        paymentsByName = new HashMap<String, CopyOnWriteArrayList<RealPaymentData>>();
        paymentsByName.put(paymentName, new CopyOnWriteArrayList<RealPaymentData>());
        paymentsByName.get(paymentName).add(rpd);
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        for (Iterator<Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>>> it = paymentsByName.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> e = it.next();
            // This also reaches records merged in by addEntry, and those objects are shared with
            // the metric they came from, so both metrics see the new value.
            for (RealPaymentData rpd : e.getValue()) {
                rpd.addRecordParameter(key, value);
            }
        }
    }

    @Override
    public int size() {
        int count = 0;
        // Counts records, not names: groups of 2 and 3 records give 5.
        for (CopyOnWriteArrayList<RealPaymentData> ev_data : paymentsByName.values()) {
            count += ev_data.size();
        }
        return count;
    }

    @Override
    public JSONObject toJSON() {
        // Output shape is {"entries":[{"name":...,
        // "entries":[{"orderId","price","currencyCode","timestamp", ...}]}]}; baseJSon is filled
        // only by the last step, so an exception anywhere earlier leaves an empty object after the
        // stack trace is printed.
        JSONObject baseJSon = new JSONObject();
        try {
            JSONArray byNames = new JSONArray();
            for (HashMap.Entry<String, CopyOnWriteArrayList<RealPaymentData>> e : paymentsByName.entrySet()) {
                JSONObject payment = new JSONObject();
                payment.put("name", e.getKey());
                JSONArray entries = new JSONArray();
                for (RealPaymentData rpd : e.getValue()) {
                    JSONObject teBase = new JSONObject();
                    teBase.put("orderId", rpd.getPaymentId());
                    teBase.put("price", rpd.getInAppPrice());
                    teBase.put("currencyCode", rpd.getInAppCurrencyISOCode());
                    teBase.put("timestamp", rpd.getTimestamp());

                    putDataProperties(teBase, rpd.getRecordParameters());

                    entries.put(teBase);
                }
                payment.put("entries", entries);
                byNames.put(payment);
            }
            baseJSon.put("entries", byNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseJSon;
    }

    @Override
    public boolean addEntry(RealPaymentMetric entry) {
        if (entry != null) {
            // A name already present has the records appended to its list, and a new name gets a
            // new list; records are added by reference, not copied. The method returns false only
            // for null.
            for (HashMap.Entry<String, CopyOnWriteArrayList<RealPaymentData>> e : entry.paymentsByName.entrySet()) {
                String key = e.getKey();
                if (paymentsByName.get(key) == null) {
                    paymentsByName.put(key, new CopyOnWriteArrayList<RealPaymentData>());
                }
                paymentsByName.get(key).addAll(e.getValue());
            }
            return true;
        }
        return false;
    }

}
