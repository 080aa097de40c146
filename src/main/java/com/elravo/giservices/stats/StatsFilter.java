/*
 * Decides for each event whether a sender gets it: only full names listed under "events" in the
 * settings pass, and the rest are logged and held back. ApplySettings only adds names, so a second
 * list merges with the first unless Reset clears the set before it; settings without "events"
 * leave the set unchanged, and an empty set holds back every event.
 */
package com.elravo.giservices.stats;

import com.elravo.giservices.utils.GILogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * What passes to a sender: the full event names listed under "events" in its settings
 * (gigs/<name>.json, or the server's setting of the same name).
 */
public class StatsFilter {
    public StatsSender sender;
    public String filterName;
    public Set<String> allowedEvents = new HashSet<String>();

    public StatsFilter(StatsSender aSender, String name, JSONObject settings) {
        sender = aSender;
        filterName = name;
        ApplySettings(settings);
    }

    public void FilterEvent(String eventName, AdsEvent event) {
        // The match is exact and case-sensitive: "g_level_up" passes only when it is listed
        // exactly so.
        if (allowedEvents.contains(eventName)) {
            sender.SendEvent(eventName, event);
        } else {
            GILogger.d("Filter " + filterName + " holds back " + eventName);
        }
    }

    public void Reset() {
        allowedEvents.clear();
    }

    public void ApplySettings(JSONObject settings) {
        JSONArray events = settings.optJSONArray("events");
        if (events == null) {
            return;
        }
        for (int i = 0; i < events.length(); i++) {
            allowedEvents.add(events.optString(i));
        }
    }
}
