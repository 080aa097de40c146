package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not on Maven Central):
 * the one instance keeps the logged events, as "name{param=value, ...}", and the user id, for a run
 * to read.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private final List<String> mEvents = new ArrayList<String>();
    private String mUserId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Names and parameters are kept unchecked, while the real library drops events whose names
     * break its rules, such as names over 40 characters.
     */
    public synchronized void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name).append("{");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<String>(params.keySet())) {
                event.append(sep).append(key).append("=").append(params.get(key));
                sep = ", ";
            }
        }
        mEvents.add(event.append("}").toString());
    }

    public synchronized void setUserId(String id) {
        mUserId = id;
    }

    public synchronized List<String> events() {
        return new ArrayList<String>(mEvents);
    }

    public synchronized String userId() {
        return mUserId;
    }
}
