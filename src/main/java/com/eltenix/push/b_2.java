package com.eltenix.push;

/**
 * The push module's state: the app's PushListener, and a token that arrived while no listener was
 * set, kept until one is set.
 */
public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private PushListener listener;
    private String token;

    public static b_2 a() {
        return INSTANCE;
    }

    public synchronized PushListener b() {
        return listener;
    }

    public synchronized void a(String token) {
        this.token = token;
    }

    /**
     * Sets the listener and hands it the kept token, if there is one.
     */
    public synchronized void a(PushListener listener) {
        this.listener = listener;
        if (listener != null && token != null) {
            listener.onRegisteredForPushNotifications(token);
            token = null;
        }
    }
}
