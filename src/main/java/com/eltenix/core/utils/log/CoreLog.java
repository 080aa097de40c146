/*
 * Thin wrappers over android.util.Log that pass the message through String.valueOf, so a null
 * message is logged as "null".
 */
package com.eltenix.core.utils.log;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class CoreLog {
    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }
}
