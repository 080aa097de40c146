/*
 * Holds everything recorded for one level: LevelData, a list of simple metrics in arrival order,
 * and a map of aggregated metrics by code. Currency calls are passed on to LevelData, and
 * addMetric sorts each metric by its type. copy carries only LevelData into a fresh storage, while
 * clear empties both collections and LevelData in place.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One level's metrics and LevelData. Simple metrics are kept in order; an aggregated metric is
 * kept once per code and later ones of that code are merged into it.
 */
public class LevelStorage implements Serializable {
    public static final long serialVersionUID = 1L;

    public LevelData levelData;
    public ArrayList<Metric> simpleMetrics = new ArrayList<Metric>();
    /**
     * The key is the metric code; the value is the first metric of that code, which absorbs later
     * ones.
     */
    public HashMap<String, AggregatedMetric> aggregatedMetrics = new HashMap<String, AggregatedMetric>();

    /**
     * The given balance is handed to LevelData.setBalance; the storage starts with no metrics.
     */
    public LevelStorage(int level, boolean isNew, HashMap<String, Integer> balance) {
        levelData = new LevelData(level, isNew);
        levelData.setBalance(balance);
    }

    /**
     * Used by copy. The field initialisers still run, so the new storage has empty metric
     * collections.
     */
    private LevelStorage(LevelData levelData) {
        this.levelData = levelData;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public ArrayList<Metric> getSimpleMetrics() {
        return simpleMetrics;
    }

    public HashMap<String, AggregatedMetric> getAggregatedMetrics() {
        return aggregatedMetrics;
    }

    public boolean addMetric(Metric metric) {
        if (metric instanceof AggregatedMetric) {
            // The first aggregated metric of a code is stored as it is, and later ones are merged
            // into that same object, so it changes after being added. The result of addEntry is
            // ignored, and addMetric returns true in every case.
            AggregatedMetric existing = aggregatedMetrics.get(metric.getMetricCode());
            if (existing == null)
                aggregatedMetrics.put(metric.getMetricCode(), (AggregatedMetric) metric);
            else
                existing.addEntry((AggregatedMetric) metric);
        } else {
            simpleMetrics.add(metric);
        }
        return true;
    }

    public boolean hasMetric(String metricCode) {
        // Aggregated codes are found by key; simple ones are found by a linear scan.
        if (aggregatedMetrics.containsKey(metricCode))
            return true;
        for (Metric m : simpleMetrics) {
            if (metricCode.equals(m.getMetricCode()))
                return true;
        }
        return false;
    }

    /**
     * Simple metrics, aggregated entries, and one for the level itself once it is new (as
     * MetricsStorage counts a new level).
     */
    public int getMetricCount() {
        // For example, 2 simple metrics, a new level and a PeopleMetric with 3 properties give 2 +
        // 1 + 3 = 6.
        int count = simpleMetrics.size() + (levelData.isNew() ? 1 : 0);
        for (AggregatedMetric am : aggregatedMetrics.values()) {
            count += am.size();
        }
        return count;
    }

    public void addSpent(String currencyName, int amount) {
        levelData.addSpent(currencyName, amount);
    }

    public void addEarned(String currencyName, int amount) {
        levelData.addEarned(currencyName, amount);
    }

    public void addBought(String currencyName, int amount) {
        levelData.addBought(currencyName, amount);
    }

    /**
     * The level's data only (LevelData.copy); metrics stay with the storage they were made in.
     */
    public LevelStorage copy() {
        return new LevelStorage(levelData.copy());
    }

    public void clear() {
        simpleMetrics.clear();
        aggregatedMetrics.clear();
        levelData.clear();
    }

    @Override
    public String toString() {
        return "LevelStorage{" + levelData + ", metrics=" + getMetricCount() + "}";
    }
}
