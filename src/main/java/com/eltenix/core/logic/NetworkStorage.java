/*
 * Settings object checked per metric: isMetricAllowed rejects a metric whose code is in
 * excludedMetrics, and with the default empty set every code passes.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The SDK's settings: the most parameters a custom event takes and the metric codes not to
 * collect. The defaults allow every metric and ten parameters.
 */
public class NetworkStorage implements Serializable {
    public static final long serialVersionUID = 1L;

    public int maxCustomEventParams = 10;
    public HashSet<String> excludedMetrics = new HashSet<String>();

    public int getMaxCustomEventParams() {
        return maxCustomEventParams;
    }

    public boolean isMetricAllowed(Metric metric) {
        // Metrics are compared by code only, so excluding "tr" makes isMetricAllowed false for
        // every tutorial metric.
        return !excludedMetrics.contains(metric.getMetricCode());
    }
}
