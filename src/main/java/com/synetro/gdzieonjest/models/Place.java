/*
 * Holds a saved map view with its target, radar point and line choices, and turns them into a
 * short text summary.
 */
package com.synetro.gdzieonjest.models;

import android.content.Context;

import com.synetro.gdzieonjest.R;

import java.util.ArrayList;
import java.util.Set;

//contains information that user choose
public class Place {
    public MyPoint pos;
    public String name;
    public double zoom;
    public MyPoint target;
    public MyPoint radar;
    public String targetDescription;
    public ArrayList<String>  lines;
    public  Set<String> unselected;

    /**
     * lines must be non-null, and unselected must be non-null when lines is non-empty. Every line
     * adds a space, even an unselected one. Example: lines ["1", "2"], unselected {"2"},
     * targetDescription "Home" and radar null give "1  ", then " | Home", so the result is "1   |
     * Home".
     */
    public String getDescription(Context context){
        StringBuilder res = new StringBuilder();
        if(!lines.isEmpty()) {
            for (String line : lines) {
                if(!unselected.contains(line)) res.append(line);
                res.append(" ");
            }
        }
        if(targetDescription != null && !targetDescription.isEmpty()) {
            if(!res.toString().isEmpty()) res.append(" | ");
            res.append(targetDescription);
        }
        if(radar != null){
            if(!res.toString().isEmpty()) res.append(" | ");
            res.append(context.getString(R.string.tracing).toLowerCase());
        }
        return res.toString();
    }

}
