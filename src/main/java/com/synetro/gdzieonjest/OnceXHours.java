/*
 * Limits an action to once per interval for each id. The time each get returned true is stored in
 * seconds in the "prefs" store.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.content.SharedPreferences;

public class OnceXHours {
    private Context context;
    private String id;
    private final int hours;

    public OnceXHours(String id, Context context, int hours) {
        this.id = id;
        this.context = context;
        this.hours = hours;
    }

    public boolean get() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // With no stored time the default is 0, so the first call for an id returns true.
        long lastShown = prefs.getLong("onceXHours_" + id, 0);
        long now = System.currentTimeMillis() / 1000;

        // Example: hours 24 and lastShown 1000 give true once now reaches 1000 + 86400 = 87400.
        // The 3600L keeps the product in long arithmetic.
        if (now >= lastShown + hours * 3600L) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("onceXHours_" + id, now);
            // The new time is written before true is returned, so the next call within the
            // interval gets false.
            editor.commit();

            return true;
        }

        return false;
    }
}
