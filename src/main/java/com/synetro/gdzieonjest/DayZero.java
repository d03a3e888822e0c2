/*
 * Tracks the day number first recorded as day zero, cached in a static field and persisted as
 * "day0" in the "prefs" store, so daysFromZero gives the whole days elapsed since then.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DayZero {
    private static long d0;

    private static void set(SharedPreferences settings, long t) {
        d0 = t;
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("day0", d0);
        editor.apply();
        Log.i("BusLive", "day0 set to: " + d0);
    }

    private static long get() {
        // Zero means unset, so the cache is checked first, then the stored value, and today is
        // recorded only when both are zero.
        if (d0 > 0) {
            Debug.log("day0 from cache: " + d0);
            return d0;
        }
        SharedPreferences settings = Buslive.getAppContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        d0 = settings.getLong("day0", 0);
        if (d0 > 0) {
            Debug.log("day0 from settings: " + d0);
            return d0;
        } else {
            set(settings, DateTools.dayNumber());
            Debug.log("day0 generated: " + d0);
            return d0;
        }
    }

    public static long daysFromZero() {
        return DateTools.dayNumber() - get();
    }
}
