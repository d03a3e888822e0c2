package com.synetro.gdzieonjest.settings;

import android.content.Context;
import android.content.res.Configuration;

public class NightMode {

    /**
     * True only for UI_MODE_NIGHT_YES. Undefined and other values count as day.
     */
    public static boolean nigthModeOn(Context context)
    {
        return nigthMode(context).equals("Yes");
    }

    public static String nigthMode(Context context) {
        // Masking keeps only the night bits of uiMode and drops the other bits that share the
        // field.
        int currentNightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                return "No";
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                return "Yes";
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                // We don't know what mode we're in
                return "Undefined";
            default:
                return "Other";

        }
    }
}
