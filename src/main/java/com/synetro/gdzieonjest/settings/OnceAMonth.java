/*
 * Returns true at most once per 30-day period for a given id, keeping the last period index in the
 * "prefs" file.
 */
package com.synetro.gdzieonjest.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class OnceAMonth {
    private final String id;
    private final Context c;

    public OnceAMonth(String id, Context c)
    {
        this.id = id;
        this.c = c;
    }
    public boolean get()
    {
        SharedPreferences prefs =  c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long last_month = prefs.getLong("onceAMonth_" + id,0);
        // Periods are fixed 30-day blocks counted from the Unix epoch, not calendar months, so
        // their boundaries drift against month starts.
        long this_month = (System.currentTimeMillis()/1000/60/60/24/30);
        if(this_month>last_month)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("onceAMonth_" + id,this_month);
            editor.commit();
            return true;
        }
        else
        {
            return false;
        }

    }
}
