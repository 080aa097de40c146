/*
 * Static buffer shared between threads; add and takeAll lock the class, so no metric is lost or
 * taken twice.
 */
package com.eltenix.push.a;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;

import java.util.ArrayList;

/**
 * The push module's metrics, kept until SDKClient.obtainPushMetrics takes them.
 */
public final class PushMetrics {
    private static final ArrayList<Metric> metrics = new ArrayList<Metric>();

    public static synchronized void add(Context context, Metric metric) {
        metrics.add(metric);
    }

    /**
     * Gives the kept metrics and forgets them.
     */
    public static synchronized ArrayList<Metric> takeAll() {
        // The copy is made and the list cleared under one lock, so a metric added meanwhile waits
        // for the next takeAll.
        ArrayList<Metric> taken = new ArrayList<Metric>(metrics);
        metrics.clear();
        return taken;
    }
}
