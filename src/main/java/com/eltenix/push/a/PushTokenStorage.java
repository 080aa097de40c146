/*
 * Writes the token to private preferences with apply, which saves in the background while the
 * in-memory preferences see the new value at once.
 */
package com.eltenix.push.a;

import android.content.Context;

/**
 * Keeps the push token in the push module's preferences.
 */
public final class PushTokenStorage {
    public static final String PREFS = "com.eltenix.push";
    public static final String TOKEN = "pushToken";

    public static void save(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(TOKEN, token).apply();
    }
}
