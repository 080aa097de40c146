/*
 * Eagerly created singleton that holds the app context, keys, settings and the users' storages.
 * initialize must run before any other call, since networkStorage and usersStorages are null until
 * then. Calling it again replaces both and drops every metric stored so far. addMetric and
 * obtainPushMetrics both file metrics through the active user's MetricsStorage at the user's
 * current level.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.push.a.PushMetrics;

/**
 * The SDK's one instance: its settings (NetworkStorage) and the users' storages. Each init starts
 * a new session. The network layer is not part of this project: metrics stay in the active user's
 * MetricsStorage, whose toJSON() is the payload.
 */
public final class SDKClient {
    private static final SDKClient INSTANCE = new SDKClient();

    private Context context;
    private String apiKey;
    private String secretKey;
    private NetworkStorage networkStorage;
    private UsersStorages usersStorages;

    public static SDKClient getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String apiKey, String secretKey) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        networkStorage = new NetworkStorage();
        usersStorages = new UsersStorages();
    }

    public Context getContext() {
        return context;
    }

    public NetworkStorage getNetworkStorage() {
        return networkStorage;
    }

    public UsersStorages getUsersStorages() {
        return usersStorages;
    }

    /**
     * The id the app gave the user (ElteNix.setUserId), null until it gives one.
     */
    public String getUserUdid() {
        return usersStorages.getActiveUser().getMetricsStorage().getUserId();
    }

    /**
     * Adds the metric to the active user's storage at the user's level.
     */
    public boolean addMetric(Metric metric) {
        UserStorage user = usersStorages.getActiveUser();
        // The level is read at call time, so a metric added after levelUp goes to the new level.
        return user.getMetricsStorage().addMetric(user.getLevel(), metric);
    }

    /**
     * Takes the metrics the push module has kept into the active user's storage.
     */
    public void obtainPushMetrics() {
        // takeAll empties the push list, so a second call adds only the metrics kept since the
        // first.
        for (Metric metric : PushMetrics.takeAll()) {
            addMetric(metric);
        }
    }
}
