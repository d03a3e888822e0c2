/*
 * Checks that Places keeps named map views per city across save() and a fresh Places instance. A
 * second add with an existing name replaces that entry in its first slot, null positions come back
 * null, and another city sees no entries.
 */
package com.synetro.gdzieonjest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.models.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void placesAreKeptPerCityOneEntryPerNameAndAbsentPointsStayAbsent() {
        Buslive.city = City.factory("Malaga");
        Places places = new Places(context);
        // The lines are passed as a mutable ArrayList, since List.of would be immutable.
        places.add("Playa", 14, new MyPoint(36.72, -4.42), null, null, new ArrayList<>(List.of("1")), Set.of(), null);
        places.add("Centro", 13, null, null, null, new ArrayList<>(), Set.of(), null);
        // This call reuses the name Playa, so the list still holds two places with Playa first,
        // now with this call's zoom, position and empty lines.
        places.add("Playa", 16, new MyPoint(36.73, -4.44), null, null, new ArrayList<>(), Set.of(), "");
        places.save();

        // A new instance can only see what save() wrote, so this checks storage and not in-memory
        // state.
        List<Place> read = new Places(context).getAll();
        assertEquals(2, read.size());
        Place playa = read.get(0), centro = read.get(1);
        assertEquals("Playa", playa.name);
        assertEquals(16, playa.zoom, 0);
        assertEquals(-4.44, playa.pos.y, 1e-9);
        assertNull(playa.radar);
        assertNull(playa.target);
        assertEquals(List.of(), playa.lines);
        assertNull(centro.pos);
        // Centro's description reads back as an empty string, while its absent position stays
        // null.
        assertEquals("", centro.targetDescription);

        Buslive.city = City.factory("Gdansk");
        // Switching the city gives an empty list, so Malaga's entries are not shared.
        assertEquals(0, new Places(context).getAll().size());
    }
}
