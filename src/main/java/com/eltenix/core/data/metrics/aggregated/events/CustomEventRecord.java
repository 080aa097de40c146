/*
 * Data for one custom event occurrence; toJSON turns it into a small object with the time, a
 * fromServer flag and the event parameters.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One occurrence of a custom event: its parameters, when it happened and the record parameters
 * (such as sessionId) added to it.
 */
public final class CustomEventRecord implements Serializable {
    public static final long serialVersionUID = 1L;

    public CustomEventParams params;
    public boolean fromServer;
    /**
     * Whole seconds, fixed at construction.
     */
    public long timestamp;
    public HashMap<String, Object> recordParameters = new HashMap<String, Object>();

    public CustomEventRecord(CustomEventParams params, boolean fromServer) {
        this.params = params;
        this.fromServer = fromServer;
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public void addRecordParameter(String key, Object value) {
        recordParameters.put(key, value);
    }

    public HashMap<String, Object> getRecordParameters() {
        return recordParameters;
    }

    /**
     * Declared to throw JSONException, so the caller handles a failed put.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("timestamp", timestamp);
        // Written only when true, so an absent key means false.
        if (fromServer)
            obj.put("fromServer", true);
        // Params are left out when null or empty, rather than written as an empty object.
        if (params != null && params.getParameterCount() > 0) {
            JSONObject p = new JSONObject();
            // Number, long and string parameters go into one object in that order. On a shared key
            // the later map wins, so a string "x" replaces a number "x".
            for (Map.Entry<String, Number> e : params.getNumberParams().entrySet())
                p.put(e.getKey(), e.getValue());
            for (Map.Entry<String, Long> e : params.getLongParams().entrySet())
                p.put(e.getKey(), e.getValue());
            for (Map.Entry<String, String> e : params.getStringParams().entrySet())
                p.put(e.getKey(), e.getValue());
            obj.put("params", p);
        }
        return obj;
    }
}
