package com.synetro.gdzieonjest.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.synetro.gdzieonjest.Buslive;

public class OnceTrue
{
    private String id;
    public OnceTrue(String id)
    {
         this.id = id;
    }
    //returns true for first time only, permament condition.
    //can be reverted only by cleaning app's data
    public boolean get()
    {
        SharedPreferences prefs =  Buslive.getAppContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The id is the key itself, unprefixed, in the shared "prefs" file, so it must not match
        // any other key stored there.
        boolean status = prefs.getBoolean(id,true);
        if(status)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(id,false);
            editor.commit();
        }
        return status;
    }

}
