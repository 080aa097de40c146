/*
 * Plain holder created with each UsersStorages. The session id is the creation time in
 * milliseconds, the level starts at 1 and the metrics storage starts new.
 */
package com.eltenix.core.logic;

/**
 * The active user's session: its id, the level the user is on and the user's MetricsStorage,
 * whose toJSON() is the payload.
 */
public class UserStorage {
    public long sessionId = System.currentTimeMillis();
    public int level = 1;
    public MetricsStorage metricsStorage = new MetricsStorage();

    public long getSessionId() {
        return sessionId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public MetricsStorage getMetricsStorage() {
        return metricsStorage;
    }
}
