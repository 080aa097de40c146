/*
 * Holds one stats event: a bare name, a prefix set when the event is recorded, and string
 * parameters in insertion order. AddParam returns this so calls chain, and GetFullName joins
 * prefix and name with an underscore, the key the filters match on.
 */
package com.elravo.giservices.stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stats event: its name, the prefix GIServices gives it when it is recorded ("g" game, "a"
 * custom, "d" DWH) and its parameters.
 */
public class AdsEvent {
    public String mEventName;
    /**
     * While the prefix is still empty, the full name starts with an underscore, e.g. "_level_up".
     */
    public String mPrefix = "";
    public Map<String, String> mParams = new LinkedHashMap<String, String>();

    public AdsEvent(String eventName) {
        mEventName = eventName;
    }

    public AdsEvent AddParam(String name, String value) {
        // A repeated name replaces the value but keeps its first position in the map.
        mParams.put(name, value);
        return this;
    }

    public void SetPrefix(String prefix) {
        mPrefix = prefix;
    }

    /** The name the senders get, e.g. "g_level_up". */
    public String GetFullName() {
        return mPrefix + "_" + mEventName;
    }
}
