/*
 * Returns the count of whole UTC days since the Unix epoch, taken from the current time.
 */
package com.synetro.gdzieonjest;

import java.util.Calendar;

public class DateTools {


    public static long dayNumber() {
        Calendar calendar = Calendar.getInstance();
        long milliseconds = calendar.getTimeInMillis();
        return milliseconds / (1000 * 60 * 60 * 24);
    }
}
