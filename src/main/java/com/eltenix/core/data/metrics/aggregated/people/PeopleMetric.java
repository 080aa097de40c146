/*
 * Aggregated "pl" metric whose entries are user properties kept in one map. addRecordParameter and
 * merge write into the map, size counts its keys, and toJSON sends the map as a single entry.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "pl" metric: the user's properties by name. A later value for a name replaces the earlier one.
 */
public final class PeopleMetric extends AggregatedMetric<PeopleMetric> {
    public static final long serialVersionUID = 1L;

    public HashMap<String, Object> properties = new HashMap<String, Object>();

    public PeopleMetric() {
        super("People", "pl");
    }

    /**
     * Overridden so that record parameters become properties, not plain Metric parameters.
     */
    @Override
    public void addRecordParameter(String key, Object value) {
        properties.put(key, value);
    }

    public void merge(PeopleMetric other) {
        if (other != null) {
            properties.putAll(other.properties);
        }
    }

    @Override
    public boolean addEntry(PeopleMetric t) {
        merge(t);
        // Returns false only for null, which merges nothing.
        return t != null;
    }

    @Override
    public int size() {
        // LevelStorage counts each property as one metric, so 3 properties count as 3.
        return properties.size();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject entry = new JSONObject();
            putDataProperties(entry, properties);
            obj.put("entries", new JSONArray().put(entry));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
