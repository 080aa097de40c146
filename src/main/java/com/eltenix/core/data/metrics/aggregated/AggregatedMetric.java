/*
 * Base for metrics that gather many entries under one code: LevelStorage keeps the first metric of
 * a code and passes later ones to its addEntry, and size gives how many entries it counts.
 * Subclasses decide what an entry is. addRecordParameter goes into the metric's own parameters
 * unless a subclass overrides it.
 */
package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.Metric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A metric that gathers entries of one code: a second metric of the same code is merged into the
 * first through addEntry, and toJSON gives them under "entries".
 */
public abstract class AggregatedMetric<T extends AggregatedMetric> extends Metric {
    public static final long serialVersionUID = 1L;

    public AggregatedMetric(String name, String code) {
        super(name, code);
    }

    public abstract boolean addEntry(T t);

    public abstract int size();

    public void addRecordParameter(String key, Object value) {
        addParameter(key, value);
    }

    /**
     * Copies each property into obj, wrapped by JSONObject.wrap, for use by subclasses' toJSON.
     */
    protected void putDataProperties(JSONObject obj, HashMap<String, Object> properties) throws JSONException {
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            obj.put(e.getKey(), JSONObject.wrap(e.getValue()));
        }
    }
}
