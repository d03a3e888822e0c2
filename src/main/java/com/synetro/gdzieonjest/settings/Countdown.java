/*
 * Counts down a per-key integer stored in SharedPreferences, one step per query, so callers can
 * act after a set number of calls.
 */
package com.synetro.gdzieonjest.settings;

import android.content.SharedPreferences;

public class Countdown
{
    SharedPreferences prefs;
    public Countdown(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    public boolean done(String key, int defaultCount)
    {
        return remain(key,defaultCount)<=0;
    }
    /**
     * Returns the stored count before it is decremented. With default 3, successive done calls see
     * 3, 2, 1 and 0, so the fourth and every later call return true.
     */
    public int remain(String key,int defaultCount)
    {
        key ="countown_" + key;
        int count = prefs.getInt(key,defaultCount);
        if(count>0)
        {
            //decrement
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key,count-1);
            editor.commit();
        }
        return count;
    }
}
