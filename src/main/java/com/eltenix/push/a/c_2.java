package com.eltenix.push.a;

import android.content.Context;

/**
 * Keeps the push token in the push module's preferences.
 */
public final class c_2 {
    public static final String PREFS = "com.eltenix.push";
    public static final String TOKEN = "pushToken";

    public static void a(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(TOKEN, token).apply();
    }
}
