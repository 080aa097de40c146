/*
 * Creates a random UUID on the first call and stores it in preferences, so every later call, in
 * this run and later runs, gives the same id until the app's data is cleared.
 */
package com.eltenix.core.device.identifiers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's own device id: made once (a random UUID) and kept in the app's preferences.
 */
public final class D2dUdidProvider {
    private static final String PREFS = "com.eltenix.udid";
    private static final String KEY = "d2dUdid";

    /**
     * Synchronized so that two first calls cannot both make and store different ids.
     */
    public static synchronized String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, udid).apply();
        }
        return udid;
    }
}
