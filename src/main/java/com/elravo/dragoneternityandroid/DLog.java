/*
 * Writes debug and error lines to Android's log under one fixed tag; String.valueOf turns a null
 * message into "null", so Log never receives null.
 */
package com.elravo.dragoneternityandroid;

import android.util.Log;

/**
 * The game's log: debug and error lines under one tag.
 */
public class DLog {
    public static final String TAG = "DragonEternity";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
