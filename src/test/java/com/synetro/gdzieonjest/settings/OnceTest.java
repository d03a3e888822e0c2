/*
 * Checks the once-per-period gates backed by the "prefs" shared preferences. OnceADay returns true
 * only on the first get of a day for each id. OnceAMonth does the same over 30-day periods.
 */
package com.synetro.gdzieonjest.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onceADayIsTrueOnlyOnTheFirstCallOfTheDayAndPerId() {
        assertTrue(new OnceADay("PPQuestion", context).get());
        assertFalse(new OnceADay("PPQuestion", context).get());
        assertTrue(new OnceADay("extraPhoneQuestion", context).get());
    }

    @Test
    public void onceAMonthIsTrueAgainInALaterThirtyDayPeriod() {
        assertTrue(new OnceAMonth("RatePopup", context).get());
        assertFalse(new OnceAMonth("RatePopup", context).get());
        // Whole 30-day periods since the epoch, minus one. Stored under onceAMonth_RatePopup, it
        // makes the last showing look one period old, so get is true again.
        long lastPeriod = System.currentTimeMillis() / 1000 / 60 / 60 / 24 / 30 - 1;
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putLong("onceAMonth_RatePopup", lastPeriod).commit();
        assertTrue(new OnceAMonth("RatePopup", context).get());
    }
}
