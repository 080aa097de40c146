/*
 * Tests that ElteNixRoutines writes game events into the metrics storage of the SDK's active user,
 * reading them back through its JSON form. That JSON is keyed by level, and each level groups its
 * events under codes such as "ce" for custom events and "rp" for real payments. The event helper
 * finds a named custom event's first entry.
 */
package com.elravo.dragoneternityandroid.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravo.dragoneternityandroid.DrakoActivity;
import com.eltenix.core.data.metrics.aggregated.realpayment.RealPaymentMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UserStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElteNixRoutinesTest {
    private static UserStorage user() {
        // Each lookup goes through the SDK singleton, so it reads whichever user is active at that
        // moment.
        return SDKClient.getInstance().getUsersStorages().getActiveUser();
    }

    // the entry of a custom event's name in a level's "ce" array
    private static JSONObject event(JSONObject events, String name) throws Exception {
        JSONArray ce = events.getJSONArray("ce");
        for (int i = 0; i < ce.length(); i++)
            if (ce.getJSONObject(i).getString("name").equals(name))
                return ce.getJSONObject(i).getJSONArray("entries").getJSONObject(0);
        // A missing event fails with its name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void gameEventsAreRecordedInTheActiveUsersStorage() throws Exception {
        Robolectric.buildActivity(DrakoActivity.class).setup();
        ElteNixRoutines.onBankInteraction("bank", "tab", "gold", "count", 3);
        ElteNixRoutines.onPurchase("Gems", "gems_1", "USD", 4.99);
        ElteNixRoutines.onTutorialStart("tutorial_start");
        ElteNixRoutines.setUserId("user42");
        // Reaching level 3 starts a new level bucket, so the events sent before it sit under "1"
        // and the tutorial finish sits under "3".
        ElteNixRoutines.onLevelAchieved(3);
        ElteNixRoutines.onTutorialFinish("tutorial_finish");

        JSONObject json = user().getMetricsStorage().toJSON();
        JSONObject one = json.getJSONObject("1").getJSONObject("events");
        assertEquals(1, one.getJSONArray("di").length());
        JSONArray ui = one.getJSONArray("ui");
        // Two "ui" entries are expected: one without crossUid, then, after setUserId, one with
        // "user42".
        assertFalse(ui.getJSONObject(0).has("crossUid"));
        assertEquals("user42", ui.getJSONObject(1).getString("crossUid"));
        JSONObject bank = event(one, "bank");
        assertEquals("gold", bank.getJSONObject("params").getString("tab"));
        // Event parameters keep their types, so the count stays the integer 3.
        assertEquals(3, bank.getJSONObject("params").get("count"));
        assertEquals(user().getSessionId(), bank.getLong("sessionId"));
        JSONObject rp = one.getJSONArray("rp").getJSONObject(0);
        assertEquals("Gems", rp.getString("name"));
        JSONObject payment = rp.getJSONArray("entries").getJSONObject(0);
        assertEquals("gems_1", payment.getString("orderId"));
        assertEquals("USD", payment.getString("currencyCode"));
        assertEquals(4.99, payment.getDouble("price"), 1e-5);
        // Tutorial start is recorded in "tr" with step -1 and tutorial finish with step -2, each
        // next to its own custom event.
        assertEquals(-1, one.getJSONArray("tr").getJSONObject(0).getInt("step"));
        event(one, "tutorial_start");

        JSONObject three = json.getJSONObject("3");
        // The level-3 bucket carries its own positive timestamp and the current session id.
        assertTrue(three.getLong("timestamp") > 0);
        assertEquals(user().getSessionId(), three.getLong("sessionId"));
        assertEquals(-2, three.getJSONObject("events").getJSONArray("tr").getJSONObject(0).getInt("step"));
        event(three.getJSONObject("events"), "tutorial_finish");
    }

    @Test
    public void realPaymentMergeReportsSuccess() {
        RealPaymentMetric metric = new RealPaymentMetric("Gems", "gems_1", 4.99f, "USD");
        // Adding a payment with the same name merges it into the metric, returns true and raises
        // the size to 2.
        assertTrue(metric.addEntry(new RealPaymentMetric("Gems", "gems_2", 4.99f, "USD")));
        assertEquals(2, metric.size());
    }

    @Test
    public void eventParamsStopAtTheLimit() throws Exception {
        // The first event is sent before the limit is lowered and keeps all five parameters. With
        // the limit set to 3, the second event keeps only its first three, a, b and c.
        ElteNixRoutines.onAssetsDownloadStart("dl_start", "a", "1", "b", 2, "c", "3", "d", "4", "e", 5);
        SDKClient.getInstance().getNetworkStorage().maxCustomEventParams = 3;
        ElteNixRoutines.onAssetsDownloadFinish("dl_finish", "a", "1", "b", 2, "c", "3", "d", "4", "e", 5);

        JSONObject events = user().getMetricsStorage().toJSON().getJSONObject("1").getJSONObject("events");
        JSONObject start = event(events, "dl_start").getJSONObject("params");
        assertEquals(5, start.length());
        assertEquals(5, start.getInt("e"));
        JSONObject finish = event(events, "dl_finish").getJSONObject("params");
        assertEquals(3, finish.length());
        assertTrue(finish.has("a") && finish.has("b") && finish.has("c"));
    }
}
