/*
 * Checks how CurrencyAccrualMetric.addEntry merges another metric's per-currency accrual lists. An
 * entry with the same timestamp and amount is folded into an existing entry by raising its count.
 * Other entries are appended, and new currencies are added. The result is then read back through
 * size() and toJSON().
 */
package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyAccrualMetricTest {
    @Test
    public void equalEntriesAreCountedOthersAdded() throws Exception {
        CurrencyAccrualMetric metric = new CurrencyAccrualMetric(2.5f, "gold");
        long t = metric.accrualsByName.get("gold").get(0).getTimestamp();
        CurrencyAccrualMetric other = new CurrencyAccrualMetric(2.5f, "gold");
        CurrencyAccrualData one = new CurrencyAccrualData(1f);
        // Both timestamps are forced to t so that the first gold entries match; the entry "one"
        // differs only in amount.
        one.timestamp = t;
        other.accrualsByName.get("gold").get(0).timestamp = t;
        other.accrualsByName.get("gold").add(one);
        other.accrualsByName.put("gems", new CurrencyAccrualMetric(3f, "gems").accrualsByName.get("gems"));

        metric.addEntry(other);
        // Three entries remain: the merged 2.5 gold, the 1.0 gold and the 3.0 gems.
        assertEquals(3, metric.size());
        JSONObject gold = null;
        JSONArray entries = metric.toJSON().getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++)
            if (entries.getJSONObject(i).getString("name").equals("gold"))
                gold = entries.getJSONObject(i);
        JSONObject first = gold.getJSONArray("entries").getJSONObject(0);
        assertEquals(2, first.getInt("count"));
        // The amount becomes 2.5 × 2 = 5.0, so merging adds amounts as well as counts.
        assertEquals(5.0, first.getDouble("amount"), 1e-6);
        assertEquals(1, gold.getJSONArray("entries").getJSONObject(1).getInt("count"));
    }
}
