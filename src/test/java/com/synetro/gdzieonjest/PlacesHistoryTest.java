/*
 * Checks PlacesHistory as a per-city list of recent places, newest at position 1. An add beyond
 * the limit drops the oldest, and re-adding a name moves it to the front with its new position and
 * icon. A removal shifts later entries up and leaves an empty name at the end, and each value of
 * Buslive.city has its own list.
 */
package com.synetro.gdzieonjest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.models.MyPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Positions run from 1 to MAX_ITEMS. The expected lists assume MAX_ITEMS is 3.
        for (int i = 1; i <= PlacesHistory.MAX_ITEMS; i++) names.add(PlacesHistory.getName(i, context));
        return names;
    }

    @Test
    public void eachCityKeepsItsThreeNewestPlacesWithoutRepeats() {
        Buslive.city = City.factory("Gdansk");
        PlacesHistory.add(new MyPoint(54.1, 18.1), "A", 2131231084, context);
        PlacesHistory.add(new MyPoint(54.2, 18.2), "B", context);
        PlacesHistory.add(new MyPoint(54.3, 18.3), "C", context);
        // D is the fourth add, so A, the oldest, falls off.
        PlacesHistory.add(new MyPoint(54.4, 18.4), "D", context);
        assertEquals(List.of("D", "C", "B"), names());
        // B was at position 3. Re-adding it moves it to 1 instead of adding a duplicate, so D and
        // C shift to 2 and 3 and nothing is dropped.
        PlacesHistory.add(new MyPoint(54.25, 18.25), "B", 2131231089, context);
        assertEquals(List.of("B", "D", "C"), names());
        assertEquals(54.25, PlacesHistory.getPos(1, context).x, 1e-4);
        assertEquals(2131231089, PlacesHistory.getIcon(1, context));
        assertEquals(54.3, PlacesHistory.getPos(3, context).x, 1e-4);
        // Removing position 2 (D) moves C up from 3 to 2 with its coordinates and leaves position
        // 3 with an empty name.
        PlacesHistory.remove(2, context);
        assertEquals(List.of("B", "C", ""), names());
        assertEquals(18.3, PlacesHistory.getPos(2, context).y, 1e-4);

        Buslive.city = City.factory("Krakow");
        assertEquals(List.of("", "", ""), names());
        PlacesHistory.add(new MyPoint(50.06, 19.94), "Rynek", context);
        assertEquals(List.of("Rynek", "", ""), names());
        // Back in Gdansk the earlier list is unchanged by the Krakow add.
        Buslive.city = City.factory("Gdansk");
        assertEquals(List.of("B", "C", ""), names());
    }
}
