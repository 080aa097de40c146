/*
 * Base record for all metrics: a name, a short code, a creation time in seconds and a free
 * parameter map. toJSON writes the time and the parameters into one flat object.
 */
package com.eltenix.core.data.metrics;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One metric: its name, its short code (the key in the payload), the time it was made and its
 * parameters.
 */
public class Metric implements Serializable {
    public static final long serialVersionUID = 1L;

    public String name;
    public String code;
    /**
     * Set when the object is built, through DeviceUtils, in whole seconds.
     */
    public long timestamp = DeviceUtils.getCurrentUnixTime();
    public HashMap<String, Object> parameters = new HashMap<String, Object>();

    public Metric() {
        super();
    }

    public Metric(String name, String code) {
        this();
        this.name = name;
        this.code = code;
    }

    public String getMetricName() {
        return name;
    }

    public String getMetricCode() {
        return code;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /**
     * The name and code are not written. Parameters are put after "timestamp", so a parameter with
     * that key replaces the time. A JSON error is only printed and leaves a partly filled object.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("timestamp", timestamp);
            for (Map.Entry<String, Object> e : parameters.entrySet()) {
                obj.put(e.getKey(), JSONObject.wrap(e.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
