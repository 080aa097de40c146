/*
 * Aggregates named currency accruals: each name maps to a list of amount and timestamp entries,
 * and merging another metric folds its entries into these lists, counting an exact repeat instead
 * of storing it twice. size reports how many entries are stored across all names. toJSON groups
 * the entries by name and writes each entry's amount multiplied by its count. Only the
 * two-argument constructor creates the map.
 */
package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CurrencyAccrualMetric extends AggregatedMetric<CurrencyAccrualMetric> {

    public static final long serialVersionUID = 5L;

    /**
     * Keyed by accrual name, and each list keeps its entries in insertion order. The copy-on-write
     * lists iterate over a snapshot, so entries can be appended while a list is being iterated.
     */
    public HashMap<String, CopyOnWriteArrayList<CurrencyAccrualData>> accrualsByName;

    public CurrencyAccrualMetric() {
        super("Currency Accrual", "ca");
    }

    /**
     * Starts with a single entry of the given amount under the accrual name.
     */
    public CurrencyAccrualMetric(float amount, String accrualName) {
        super("Currency Accrual", "ca");
        // The map and list are created here so the first entry has somewhere to go. A metric built
        // this way holds one name and one entry, so size returns 1.
        this.accrualsByName = new HashMap<>();
        this.accrualsByName.put(accrualName, new CopyOnWriteArrayList<>());
        this.accrualsByName.get(accrualName).add(new CurrencyAccrualData(amount));
    }

    @Override
    public boolean addEntry(CurrencyAccrualMetric currencyAccrualMetric) {
        // A null argument leaves this metric untouched, and the method returns false in either
        // case.
        if (currencyAccrualMetric != null) {
            Iterator<Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>>> it = currencyAccrualMetric.accrualsByName.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> pairs = it.next();
                String accrualName = pairs.getKey();
                // A name new to this metric gets a fresh list that takes all incoming entries. The
                // list is new, but the entry objects are shared with the source metric, so a later
                // increment here also changes them there.
                if (this.accrualsByName.get(accrualName) == null) {
                    this.accrualsByName.put(accrualName, new CopyOnWriteArrayList<>());
                    this.accrualsByName.get(accrualName).addAll(pairs.getValue());
                } else {
                    // an entry with the same amount and timestamp is counted instead of added again
                    for (CurrencyAccrualData currencyAccrualData : pairs.getValue()) {
                        boolean foundData = false;
                        Iterator<CurrencyAccrualData> existing = this.accrualsByName.get(accrualName).iterator();
                        while (existing.hasNext()) {
                            CurrencyAccrualData data = existing.next();
                            // Amounts are compared with float equality and timestamps exactly. An
                            // incoming 5.0 at timestamp 100 that matches a stored 5.0 at 100
                            // raises the stored count instead of adding a second entry, and break
                            // stops at the first match.
                            if (data.getAmount() == currencyAccrualData.getAmount() && data.getTimestamp() == currencyAccrualData.getTimestamp()) {
                                data.increment();
                                foundData = true;
                                break;
                            }
                        }
                        // An entry with no match is appended as the same object, so it is also
                        // shared with the source metric.
                        if (!foundData) {
                            this.accrualsByName.get(accrualName).add(currencyAccrualData);
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int size() {
        // Counts stored entries, not their counts: one entry incremented twice still adds 1.
        int sessions = 0;
        Iterator<Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>>> it = this.accrualsByName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> record = it.next();
            sessions += record.getValue().size();
        }
        return sessions;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject entriesObject;
            JSONArray entriesArray = new JSONArray();
            for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> item : this.accrualsByName.entrySet()) {
                entriesObject = new JSONObject();
                JSONArray records = new JSONArray();
                entriesObject.put("name", item.getKey());
                for (CurrencyAccrualData data : item.getValue()) {
                    JSONObject dataObj = new JSONObject();
                    // Writes the total, which is amount times count: an entry of 2.5 seen 3 times
                    // is written as 7.5 with count 3.
                    dataObj.put("amount", data.getAmount() * data.getCount());
                    dataObj.put("timestamp", data.getTimestamp());
                    dataObj.put("count", data.getCount());
                    records.put(dataObj);
                }
                entriesObject.put("entries", records);
                entriesArray.put(entriesObject);
            }
            obj.put("entries", entriesArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
