/*
 * Checks that FacebookRoutines sends game events through the Facebook SDK's app event logger,
 * reading them back from the SDK's debug log as captured by Robolectric.
 */
package com.elravo.dragoneternityandroid.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elravo.dragoneternityandroid.DrakoActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookRoutinesTest {
    @Test
    public void gameEventsAreLoggedThroughAppEventsLogger() throws Exception {
        Robolectric.buildActivity(DrakoActivity.class).setup();
        // Debug mode with the APP_EVENTS logging behaviour makes the SDK log each created event,
        // and the log is cleared so only this test's events are read.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        ShadowLog.clear();

        FacebookRoutines.onLevelAchieved(7);
        FacebookRoutines.onPurchase("gems", "USD", 4.99);
        FacebookRoutines.onAssetsDownloadStart("assets_start", "a", "x", "b", 2, "c", "y", "d", "z", "e", 5);
        try {
            // An unknown currency code throws IllegalArgumentException and logs no event, which
            // leaves three events.
            FacebookRoutines.onPurchase("gems", "XYZ", 1.0);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event '")) {
                // The prefix "Created app event '" is 19 characters long and the last character is
                // the closing quote, so the text in between is the event's JSON.
                events.add(new JSONObject(item.msg.substring(19, item.msg.length() - 1)));
            }
        }
        assertEquals(3, events.size());
        assertEquals("fb_mobile_level_achieved", events.get(0).getString("_eventName"));
        assertEquals("7", events.get(0).getString("fb_level"));
        assertEquals("fb_mobile_purchase", events.get(1).getString("_eventName"));
        assertEquals(4.99, events.get(1).getDouble("_valueToSum"), 0);
        assertEquals("USD", events.get(1).getString("fb_currency"));
        assertEquals("gems", events.get(1).getString("name"));
        // All five download parameters are kept, so the fourth and fifth, d and e, are present.
        assertTrue(events.get(2).toString(), events.get(2).has("d") && events.get(2).has("e"));
    }
}
