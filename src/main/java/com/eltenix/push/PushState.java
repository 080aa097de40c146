/*
 * Singleton whose methods all lock the instance, so a token kept by one thread and a listener set
 * by another cannot race.
 */
package com.eltenix.push;

/**
 * The push module's state: the app's PushListener, and a token that arrived while no listener was
 * set, kept until one is set.
 */
public final class PushState {
    private static final PushState INSTANCE = new PushState();

    private PushListener listener;
    private String token;

    public static PushState getInstance() {
        return INSTANCE;
    }

    public synchronized PushListener getListener() {
        return listener;
    }

    public synchronized void keepToken(String token) {
        // Overwrites any earlier kept token, so only the latest is delivered.
        this.token = token;
    }

    /**
     * Sets the listener and hands it the kept token, if there is one.
     */
    public synchronized void setListener(PushListener listener) {
        this.listener = listener;
        // A null listener leaves the token kept. After delivery the token is cleared, so it is
        // handed over only once.
        if (listener != null && token != null) {
            listener.onRegisteredForPushNotifications(token);
            token = null;
        }
    }
}
