/*
 * Per-user store of metrics grouped by level, keyed by the level number as a decimal string and
 * holding one LevelStorage each. setLevel opens a level and its successor, so currency changes,
 * which are filed one level up, find a storage. addMetricInProgress filters metrics through
 * NetworkStorage before filing them. toJSON writes each level that holds metrics with its level
 * data and its events grouped by metric code. metricCount counts levels marked new plus accepted
 * metrics and is what size reports.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.people.PeopleMetric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsStorage implements Serializable {
    public static final long serialVersionUID = 5L;
    public static final String NAME = "MetricsStorage";

    /**
     * Values are created by setLevel, absorbPeopleData, copyLevelsAbove and addMetricInProgress;
     * keys are String.valueOf(level).
     */
    public HashMap<String, LevelStorage> userMetrics = new HashMap<String, LevelStorage>();

    public int metricCount = 0;

    public String prevUserId;
    public String userId;

    public synchronized boolean addMetric(int level, Metric metric) {
        // Same as addMetricInProgress with no in-progress list.
        return addMetricInProgress(level, metric, null);
    }

    public void absorbPeopleData(MetricsStorage src) {
        // Returns early when no level of src holds a people metric ("pl").
        if (!src.hasMetric("pl")) return;
        for (HashMap.Entry<String, LevelStorage> e : src.userMetrics.entrySet()) {
            String level = e.getKey();
            LevelStorage srcMS = e.getValue();
            PeopleMetric pm = (PeopleMetric) srcMS.getAggregatedMetrics().get("pl");
            if (pm == null)
                continue;
            // Removing it from src moves the metric rather than copying it, so src no longer holds
            // it.
            srcMS.getAggregatedMetrics().remove("pl");
            LevelStorage dstMS = userMetrics.get(level);
            if (dstMS == null) {
                // A level missing here is created with isNew false and a null balance; if this
                // level already has a "pl" metric the moved one is merged into it, otherwise it is
                // added.
                dstMS = new LevelStorage(srcMS.getLevelData().getLevel(), false, null);
                userMetrics.put(level, dstMS);
            }
            if (!dstMS.getAggregatedMetrics().containsKey("pl")) {
                dstMS.addMetric(pm);
            } else {
                ((PeopleMetric) dstMS.getAggregatedMetrics().get("pl")).merge(pm);
            }
        }
    }

    public MetricsStorage() {
        super();
        // A fresh storage therefore holds levels "1" and "2".
        setLevel(1, null, false);
    }

    // Currency changes are recorded against the storage of the next level.
    public void addSpent(int level, int currencyChange, String currencyName) {
        // addSpent(3, 10, "gold") updates the storage under key "4"; that key must already exist,
        // which setLevel(3, ...) ensures by creating level 4.
        String key = String.valueOf(++level);
        userMetrics.get(key).addSpent(currencyName, currencyChange);
    }

    public void addEarned(int level, int currencyChange, String currencyName) {
        String key = String.valueOf(++level);
        userMetrics.get(key).addEarned(currencyName, currencyChange);
    }

    public void addBought(int level, int currencyChange, String currencyName) {
        String key = String.valueOf(++level);
        userMetrics.get(key).addBought(currencyName, currencyChange);
    }

    public String getPrevUserId() {
        return prevUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void copyLevelsAbove(int level, MetricsStorage prevLevelUserStorage) {
        for (HashMap.Entry<String, LevelStorage> e : prevLevelUserStorage.userMetrics.entrySet()) {
            // Compares the stored level number, not the key: with level 2 and source levels 1 to
            // 4, levels 3 and 4 are copied, replacing any entries here under the same keys.
            if (e.getValue().getLevelData().getLevel() > level) {
                LevelStorage ms = e.getValue().copy();
                userMetrics.put(e.getKey(), ms);
            }
        }
    }

    public void setLevel(int level, HashMap<String, Integer> balance, boolean isNew) {
        String levelKey = String.valueOf(level);
        String nextLevelKey = String.valueOf(level + 1);
        // An existing level keeps its data: setNew has no effect if it was already new, and a null
        // balance leaves the old one in place.
        if (!userMetrics.containsKey(levelKey)) {
            userMetrics.put(levelKey, new LevelStorage(level, isNew, balance));
        } else {
            userMetrics.get(levelKey).getLevelData().setNew(isNew);
            userMetrics.get(levelKey).getLevelData().setBalance(balance);
        }
        if (!userMetrics.containsKey(nextLevelKey)) {
            userMetrics.put(nextLevelKey, new LevelStorage(level + 1, false, null));
        }
        // Each call with isNew true adds one to metricCount, whether or not the level was already
        // new.
        if (isNew) {
            metricCount++;
        }
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reports metricCount, not a sum of the LevelStorage counts.
     */
    public synchronized int size() {
        return metricCount;
    }

    public void clear() {
        // Clears each level's contents; the keys and metricCount stay as they are.
        for (LevelStorage ms : userMetrics.values()) {
            ms.clear();
        }
    }

    public JSONObject toJSON() {
        JSONObject baseJSON = new JSONObject();
        try {
            for (HashMap.Entry<String, LevelStorage> e : userMetrics.entrySet()) {
                LevelData ld = e.getValue().getLevelData();
                ArrayList<Metric> simpleMetrics = e.getValue().getSimpleMetrics();
                HashMap<String, AggregatedMetric> aggrMetrics = e.getValue().getAggregatedMetrics();

                // Levels whose LevelStorage reports no metrics are left out entirely, even when
                // they carry level data.
                if (e.getValue().getMetricCount() == 0)
                    continue;

                JSONObject dataJSON = new JSONObject();
                putLevelData(dataJSON, ld);

                JSONObject eventsJSON = new JSONObject();
                if (simpleMetrics.size() > 0) {
                    for (Metric m : simpleMetrics) {
                        // Simple metrics with the same code share one array: two "ui" metrics give
                        // "ui":[{...},{...}].
                        if (!eventsJSON.has(m.getMetricCode())) {
                            eventsJSON.put(m.getMetricCode(), new JSONArray());
                        }
                        eventsJSON.getJSONArray(m.getMetricCode()).put(m.toJSON());
                    }
                }
                if (aggrMetrics.size() > 0) {
                    for (HashMap.Entry<String, AggregatedMetric> ae : aggrMetrics.entrySet()) {
                        Metric aggrMetric = ae.getValue();
                        // An aggregated metric adds its toJSON "entries" array under its code only
                        // while that code is still free, so a simple metric with the same code
                        // takes precedence.
                        if (!eventsJSON.has(aggrMetric.getMetricCode())) {
                            eventsJSON.put(aggrMetric.getMetricCode(), aggrMetric.toJSON().get("entries"));
                        }
                    }
                }
                if (eventsJSON.length() > 0)
                    dataJSON.put("events", eventsJSON);

                // The result looks like {"3":{"timestamp":...,"events":{"rp":[...]}}}; on an
                // exception the error is logged and the levels written so far are returned.
                if (dataJSON.length() > 0)
                    baseJSON.put(String.valueOf(e.getKey()), dataJSON);
            }

        } catch (Exception e) {
            CoreLog.e(NAME, "", e);
        }
        return baseJSON;
    }

    private void putLevelData(JSONObject dataJSON, LevelData ld) throws JSONException {
        // Timestamp 0 means the level was never marked new (copies start this way), so none of its
        // level data, balance included, is written.
        if (ld.getTimestamp() == 0)
            return;

        dataJSON.put("timestamp", ld.getTimestamp());

        // A sessionId of 0 and empty currency maps are omitted.
        if (ld.getSessionId() != 0)
            dataJSON.put("sessionId", ld.getSessionId());

        if (ld.getBalance().size() > 0) {
            JSONObject balance = new JSONObject();
            for (HashMap.Entry<String, Integer> be : ld.getBalance().entrySet()) {
                balance.put(be.getKey(), be.getValue());
            }
            dataJSON.put("balance", balance);
        }

        if (ld.getEarned().size() > 0) {
            JSONObject earned = new JSONObject();
            for (HashMap.Entry<String, Integer> ee : ld.getEarned().entrySet()) {
                earned.put(ee.getKey(), ee.getValue());
            }
            dataJSON.put("earned", earned);
        }

        if (ld.getSpent().size() > 0) {
            JSONObject spent = new JSONObject();
            for (HashMap.Entry<String, Integer> se : ld.getSpent().entrySet()) {
                spent.put(se.getKey(), se.getValue());
            }
            dataJSON.put("spent", spent);
        }

        if (ld.getBought().size() > 0) {
            JSONObject bought = new JSONObject();
            for (HashMap.Entry<String, Integer> be : ld.getBought().entrySet()) {
                bought.put(be.getKey(), be.getValue());
            }
            dataJSON.put("bought", bought);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MetricsStorage{");
        sb.append("userMetrics=").append(userMetrics);
        sb.append('}');
        return sb.toString();
    }

    public boolean hasMetric(String metricCode) {
        for (HashMap.Entry<String, LevelStorage> ms : userMetrics.entrySet()) {
            if (ms.getValue().hasMetric(metricCode)) return true;
        }
        return false;
    }

    /**
     * The in-progress list is copied, so later changes to it do not reach the metric. It is
     * attached before the allowed check, so even a rejected metric carries it. The method returns
     * false for a null metric, a missing NetworkStorage or a metric that is not allowed.
     */
    public synchronized boolean addMetricInProgress(int level, Metric metric, ArrayList<String> inProgress) {
        if (metric == null) return false;

        if (inProgress != null && inProgress.size() > 0) {
            ArrayList<String> list = new ArrayList<String>();
            for (String s : inProgress) {
                list.add(s);
            }
            if (metric instanceof AggregatedMetric)
                ((AggregatedMetric) metric).addRecordParameter("inProgress", list);
            else
                metric.addParameter("inProgress", list);
        }

        NetworkStorage ns = SDKClient.getInstance().getNetworkStorage();
        if (ns == null || !ns.isMetricAllowed(metric))
            return false;

        boolean result = false;

        String levelKey = String.valueOf(level);
        // Unlike the currency methods, this creates the level on demand, so no earlier setLevel
        // call is needed.
        if (userMetrics.get(levelKey) == null) {
            userMetrics.put(levelKey, new LevelStorage(level, false, null));
        }

        result = userMetrics.get(levelKey).addMetric(metric);
        boolean isCustomEvent = metric instanceof CustomEvent;
        if (result) {
            CoreLog.i("ElteNix", "Event Add: " + metric.getMetricName() + (isCustomEvent ? " '" + ((CustomEvent) metric).getEventName() + "'" : ""));
        } else {
            CoreLog.i("ElteNix", "Failed add " + metric.getMetricName() + " event");
        }

        // metricCount grows only when the level storage accepts the metric.
        if (result) {
            metricCount++;
        }
        return result;
    }

    public MetricsStorage(int level) {
        // this() first opens levels 1 and 2, so MetricsStorage(5) holds keys "1", "2", "5" and
        // "6".
        this();
        setLevel(level, null, false);
    }

}
