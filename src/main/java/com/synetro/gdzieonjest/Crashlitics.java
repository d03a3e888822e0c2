/*
 * Thin wrappers over Firebase Crashlytics: crashlitics adds a breadcrumb to the crash log and
 * mirrors it to logcat, and the two overloads attach key-value pairs to crash reports.
 */
package com.synetro.gdzieonjest;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Crashlitics {

    public static void crashlitics(String message) {
        FirebaseCrashlytics.getInstance().log(message);
        Log.i("Crashlitics", message);
    }

    public static void setCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setCustomKey(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
