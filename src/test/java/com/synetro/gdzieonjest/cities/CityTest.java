/*
 * Checks City.getClosest: it returns the nearest known city within the given distance in metres,
 * or null when none is that close.
 */
package com.synetro.gdzieonjest.cities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.synetro.gdzieonjest.models.MyPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTest {

    @Test
    public void closestCityIsTheNearestWithinTheDistanceOrNone() {
        assertEquals("Gdansk", City.getClosest(new MyPoint(54.52, 18.53), 50000).getName());
        assertEquals("Lodz", City.getClosest(new MyPoint(51.9, 19.8), 150000).getName());
        assertEquals("Warszawa", City.getClosest(new MyPoint(52.1, 20.6), 150000).getName());
        // The same 50 km limit that finds Gdansk from its outskirts finds nothing at this point,
        // so the answer is null.
        assertNull(City.getClosest(new MyPoint(53.0, 18.0), 50000));
    }
}
