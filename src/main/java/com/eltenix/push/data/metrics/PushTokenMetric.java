/*
 * Metric named "Push Token" with key "pt", carrying the given token as its single "token"
 * parameter.
 */
package com.eltenix.push.data.metrics;

import com.eltenix.core.data.metrics.Metric;

/**
 * "pt" metric: the push token.
 */
public final class PushTokenMetric extends Metric {
    public static final long serialVersionUID = 1L;

    public PushTokenMetric(String token) {
        super("Push Token", "pt");
        addParameter("token", token);
    }
}
