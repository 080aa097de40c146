/*
 * Tests MetricsStorage, which keeps one record per level under the level number as a string key.
 * setLevel creates a record or updates an existing one, and currency earned, spent and bought is
 * totalled and attached to the next level's record. absorbPeopleData moves people metrics from one
 * storage into another, merging them level by level.
 */
package com.eltenix.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricsStorageTest {
    /**
     * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static PeopleMetric people(Object... nameValues) {
        PeopleMetric pm = new PeopleMetric();
        for (int i = 0; i < nameValues.length; i += 2)
            pm.addRecordParameter((String) nameValues[i], nameValues[i + 1]);
        return pm;
    }

    @Test
    public void levelsKeepTheirNewMarkAndCurrencyGoesToTheNextLevel() throws Exception {
        MetricsStorage ms = new MetricsStorage();
        ms.setLevel(3, null, true);
        // The stamp is taken from the first setLevel, and the later setLevel(3, ..., false) must
        // not replace it.
        long stamp = ms.userMetrics.get("3").getLevelData().getTimestamp();
        HashMap<String, Integer> balance = new HashMap<>();
        balance.put("gold", 100);
        ms.setLevel(3, balance, false);
        ms.addEarned(3, 50, "gold");
        ms.addEarned(3, -20, "gold");
        ms.addSpent(3, 7, "gems");
        ms.addBought(3, 1, "gems");

        JSONObject json = ms.toJSON();
        // Only levels that were actually set appear; no lower or higher levels are filled in.
        assertFalse(json.has("1") || json.has("2") || json.has("4"));
        JSONObject three = json.getJSONObject("3");
        assertEquals(stamp, three.getLong("timestamp"));
        assertEquals(SDKClient.getInstance().getUsersStorages().getActiveUser().getSessionId(), three.getLong("sessionId"));
        assertEquals(100, three.getJSONObject("balance").getInt("gold"));
        // Earnings are not written onto the level where they occurred while that level is current.
        assertFalse(three.has("earned"));

        ms.setLevel(4, null, true);
        JSONObject four = ms.toJSON().getJSONObject("4");
        // 50 + (-20) = 30, so a negative earning lowers the total.
        assertEquals(30, four.getJSONObject("earned").getInt("gold"));
        assertEquals(7, four.getJSONObject("spent").getInt("gems"));
        assertEquals(1, four.getJSONObject("bought").getInt("gems"));
        // size() counts level records: 3 and 4.
        assertEquals(2, ms.size());
    }

    @Test
    public void absorbPeopleDataMovesAndMergesPeopleMetrics() throws Exception {
        MetricsStorage src = new MetricsStorage();
        src.addMetric(1, people("age", 31));
        src.addMetric(5, people("name", "Ann"));
        MetricsStorage dst = new MetricsStorage();
        dst.addMetric(1, people("age", 20, "gender", "f"));

        // The source loses its people metrics. At level 1 the source's age of 31 replaces 20 while
        // gender stays. Level 5, absent from the destination, is created there.
        dst.absorbPeopleData(src);
        assertFalse(src.hasMetric("pl"));
        JSONObject one = dst.toJSON().getJSONObject("1").getJSONObject("events").getJSONArray("pl").getJSONObject(0);
        assertEquals(31, one.getInt("age"));
        assertEquals("f", one.getString("gender"));
        assertEquals("Ann", ((PeopleMetric) dst.userMetrics.get("5").getAggregatedMetrics().get("pl")).properties.get("name"));
    }
}
