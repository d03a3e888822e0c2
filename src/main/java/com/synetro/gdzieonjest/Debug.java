/*
 * Static helpers that write debug-level messages to the Android log, under the tag "Debug" unless
 * the caller supplies a tag.
 */
package com.synetro.gdzieonjest;

import android.util.Log;

/**
 * Debug logging. A null message is logged as "null".
 */
public class Debug {
    private static final String TAG = "Debug";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
