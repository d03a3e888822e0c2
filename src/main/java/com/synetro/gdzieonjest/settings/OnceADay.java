/*
 * Returns true at most once per UTC day for a given id, keeping the last day index in the "prefs"
 * SharedPreferences file.
 */
package com.synetro.gdzieonjest.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class OnceADay {
    private String id;
    private Context c;

    public OnceADay(String id, Context context)
    {
         this.id = id;
         c = context;
    }
    public boolean get()
    {
        SharedPreferences prefs =  c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Long last_day = prefs.getLong("onceADay_" + id,0);
        // This is the day number since the Unix epoch in UTC. Because the stored default is 0, the
        // first call ever returns true.
        Long today = (System.currentTimeMillis()/1000/60/60/24);
        if(today>last_day)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("onceADay_" + id,today);
            editor.commit();
            return true;
        }
        else
        {
            return false;
        }

    }
}
