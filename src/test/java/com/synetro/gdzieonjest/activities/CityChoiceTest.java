/*
 * Checks both paths a city choice takes. From a fresh start CityActivity saves the city, finishes,
 * and starts ActivityMap with CLEAR_TOP. With a map already running it saves the city and moves
 * that map without starting another. The camera's nearness to a city is measured in plain degrees
 * against that city's position.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.models.MyPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

    private static TextView find(View v, String text) {
        // contentEquals compares the displayed CharSequence exactly. The method returns null when
        // no view matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    private CityActivity tapCity(String name) {
        CityActivity cities = Robolectric.buildActivity(CityActivity.class).setup().get();
        // Entries are found by the name getFineName gives, so the test does not depend on list
        // order.
        TextView entry = find(cities.getWindow().getDecorView(), City.factory(name).getFineName(cities));
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        return cities;
    }

    private static double distanceTo(String city) {
        LatLng c = AppRun.map().getCameraPosition().target;
        MyPoint p = City.factory(city).getPos();
        // The distance is in degrees, with x as latitude and y as longitude, so 0.2 is about 22 km
        // north to south.
        return Math.hypot(c.latitude - p.x, c.longitude - p.y);
    }

    @Test
    public void choosingACitySavesItAndOpensTheMapThere() {
        // No map exists yet, so only the server and statics are reset before the city screen
        // opens.
        AppRun.server();
        CityActivity cities = tapCity("Gdansk");
        assertTrue(cities.isFinishing());
        assertEquals("Gdansk", AppRun.app().getSharedPreferences("prefs", 0).getString("City", ""));
        // peek leaves the intent in place, so follow() below can still build the map from it.
        Intent next = shadowOf(cities).peekNextStartedActivity();
        assertEquals(ActivityMap.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AppRun.follow();
        // The wait's result is not checked. A missing map would make the asserts below fail
        // instead.
        AppRun.runUntil(10000, () -> AppRun.map() != null);
        assertEquals("Gdansk", Buslive.city.getName());
        assertTrue(distanceTo("Gdansk") < 0.2);
    }

    @Test
    public void choosingACityWhileTheMapRunsSwitchesThatMap() {
        AppRun.openMap("Gdansk");
        CityActivity cities = tapCity("Krakow");
        assertTrue(cities.isFinishing());
        // Drains every intent started. None may name ActivityMap, and String.valueOf copes with a
        // null component.
        for (Intent i; (i = shadowOf(cities).getNextStartedActivity()) != null; )
            assertNotEquals(ActivityMap.class.getName(), String.valueOf(i.getComponent()));
        assertEquals("Krakow", Buslive.city.getName());
        assertEquals("Krakow", AppRun.app().getSharedPreferences("prefs", 0).getString("City", ""));
        // Gives the running map real time to move its camera to the new city before it is
        // measured.
        AppRun.runUntil(3000, () -> false);
        assertTrue(distanceTo("Krakow") < 0.2);
    }
}
