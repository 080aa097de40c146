/*
 * Static entry points that turn app calls into metrics for SDKClient. init must run first, since
 * it creates the storages every other call reads. After that, each call either builds a metric and
 * hands it to SDKClient.addMetric, which files it under the active user's current level, or
 * changes the user's level or id so that later metrics are filed differently.
 */
package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.realpayment.RealPaymentMetric;
import com.eltenix.core.data.metrics.simple.DeviceInfo;
import com.eltenix.core.data.metrics.simple.UserInfo;
import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UserStorage;

/**
 * The SDK's calls for the app. Each records its metric in the active user's MetricsStorage at the
 * user's level.
 */
public final class ElteNix {

    /**
     * Starts a session and records the device and the user.
     */
    public static void init(Context context, String apiKey, String secretKey) {
        // Initialize comes before the two metrics, since it replaces the user storages and would
        // drop anything added earlier.
        SDKClient.getInstance().initialize(context, apiKey, secretKey);
        SDKClient.getInstance().addMetric(new DeviceInfo(context));
        SDKClient.getInstance().addMetric(new UserInfo(context));
    }

    public static void customEvent(String eventName) {
        customEvent(eventName, null);
    }

    public static void customEvent(String eventName, CustomEventParams params) {
        SDKClient.getInstance().addMetric(new CustomEvent(eventName, params));
    }

    public static void realPayment(String paymentName, float inAppPrice, String paymentId, String inAppCurrencyISOCode) {
        // RealPaymentMetric takes the id before the price, unlike this method's own parameter
        // order.
        SDKClient.getInstance().addMetric(new RealPaymentMetric(paymentName, paymentId, inAppPrice, inAppCurrencyISOCode));
    }

    /**
     * The user is on the given level from now on, and the level is marked new.
     */
    public static void levelUp(int level) {
        UserStorage user = SDKClient.getInstance().getUsersStorages().getActiveUser();
        // SDKClient.addMetric reads the UserStorage level, so every later metric goes to this
        // level.
        user.setLevel(level);
        user.getMetricsStorage().setLevel(level, null, true);
    }

    /**
     * Keeps the previous id and records the user again, now with the id as crossUid.
     */
    public static void setUserId(String userId) {
        MetricsStorage ms = SDKClient.getInstance().getUsersStorages().getActiveUser().getMetricsStorage();
        ms.setPrevUserId(ms.getUserId());
        ms.setUserId(userId);
        // The metric is built again with the SDK's application context, as the caller gives no
        // context here.
        SDKClient.getInstance().addMetric(new UserInfo(SDKClient.getInstance().getContext()));
    }

    /**
     * "tr" metric with the tutorial step.
     */
    public static void tutorialCompleted(int step) {
        Metric metric = new Metric("Tutorial", "tr");
        // The step is boxed into an Integer parameter, which Metric.toJSON writes under "step".
        metric.addParameter("step", step);
        SDKClient.getInstance().addMetric(metric);
    }
}
