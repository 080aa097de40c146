/*
 * Collects in-game purchases into one list that can be merged with other purchase metrics and
 * written as JSON. The constructor builds the first purchase and tags it with the active user's
 * session id. addEntry appends another metric's purchases, and addRecordParameter stamps a key on
 * each purchase held. toJSON writes one object per purchase under the entries key.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InGamePurchaseMetric extends AggregatedMetric<InGamePurchaseMetric> {

    public static final long serialVersionUID = 1L;

    /**
     * Field names used by toJSON for each purchase object.
     */
    public static final String PURCHASE_ID_KEY = "purchaseId";
    public static final String PURCHASE_AMOUNT_KEY = "purchaseAmount";
    public static final String PURCHASE_PRICE_CURRENCY_KEY = "purchasePriceCurrency";
    public static final String PURCHASE_PRICE_KEY = "purchasePrice";
    public static final String PURCHASE_TYPE_KEY = "purchaseType";


    public CopyOnWriteArrayList<InGamePurchaseData> purchases;
    /**
     * Holds only the id given at construction. Purchases merged in later keep their ids in their
     * own data.
     */
    public String purchaseId;

    public InGamePurchaseMetric(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice, String purchasePricecurrency) {
        super("In Game Purchase", "ip");
        this.purchaseId = purchaseId;
        InGamePurchaseData data = new InGamePurchaseData(purchaseId, purchaseType, purchaseAmount, purchasePrice, purchasePricecurrency);
        // Requires an active user when the metric is built.
        data.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getActiveUser().getSessionId());

        purchases = new CopyOnWriteArrayList<>();
        purchases.add(data);
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        for (InGamePurchaseData data : purchases) {
            data.addRecordParameter(key, value);
        }
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    @Override
    public boolean addEntry(InGamePurchaseMetric t) {
        if (t != null) {
            // Appends references to the other metric's purchase objects, so parameters added here
            // later also change them there. Duplicates are not checked, so merging the same metric
            // twice doubles its entries.
            purchases.addAll(t.purchases);
            return true;
        }
        return false;
    }

    @Override
    public int size() {
        // Counts purchases: a metric built with one purchase and then merged with another
        // one-purchase metric gives 2.
        return purchases.size();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            for (InGamePurchaseData data : purchases) {
                JSONObject dataObj = new JSONObject();

                dataObj.put(PURCHASE_ID_KEY, data.getPurchaseId());
                dataObj.put(PURCHASE_AMOUNT_KEY, data.getPurchaseAmount());
                dataObj.put(PURCHASE_PRICE_CURRENCY_KEY, data.getPurchasePriceCurrency());
                dataObj.put(PURCHASE_PRICE_KEY, data.getPurchasePrice());
                dataObj.put(PURCHASE_TYPE_KEY, data.getPurchaseType());
                dataObj.put("timestamp", data.getTimestamp());

                // Adds the record parameters, including sessionId, beside the fixed purchase
                // fields.
                putDataProperties(dataObj, data.getRecordParameters());

                arr.put(dataObj);
            }
            obj.put("entries", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
