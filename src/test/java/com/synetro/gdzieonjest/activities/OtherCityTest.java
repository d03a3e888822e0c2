/*
 * With Gdansk open, panning to a point far away must raise a dialog that offers Warszawa.
 * Accepting it switches Buslive.city and the stored City preference, after which only Warszawa
 * lines appear. Zooming out to 7 then shows the city markers, and clicking the Gdansk marker
 * switches back to Gdansk's lines. The lines helper reads the line names of the markers currently
 * shown, so waiting on it tracks the swap of vehicle sets.
 */
package com.synetro.gdzieonjest.activities;

import static com.synetro.gdzieonjest.AppRun.app;
import static com.synetro.gdzieonjest.AppRun.map;
import static com.synetro.gdzieonjest.AppRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.cities.cityIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OtherCityTest {

    /**
     * These statics could carry over from an earlier test and decide what the map shows first.
     */
    @Before
    public void forgetFormerMap() {
        cityIcons.visible = false;
        ActivityMap.lastZoom = 0;
    }

    /**
     * Each shown marker key is looked up in data.vehicles and mapped to its name; a key missing
     * there would throw NullPointerException.
     */
    private static Set<String> lines(ActivityMap m) {
        return m.markersManager.markers.keySet().stream().map(k -> m.data.vehicles.get(k).name).collect(Collectors.toSet());
    }

    @Test
    public void movingFarOffersTheNearestCityAndACityIconSwitchesBack() {
        ActivityMap m = AppRun.openMap("Gdansk");
        assertTrue(runUntil(15000, () -> !m.markersManager.markers.isEmpty()));
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.25, 21.05), 13));
        assertTrue(runUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String warsaw = City.factory("Warszawa").getFineName(m);
        // The message must equal AskChangeCity formatted with Warszawa's getFineName, so a change
        // to either shows up here.
        assertEquals(m.getString(R.string.AskChangeCity, warsaw), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(2000, () -> Buslive.city.getName().equals("Warszawa")));
        assertEquals("Warszawa", app().getSharedPreferences("prefs", 0).getString("City", ""));
        // The test passes only once the set is non-empty and every shown line is in the Warszawa
        // set, so leftover Gdansk vehicles keep it waiting.
        assertTrue(runUntil(15000, () -> !lines(m).isEmpty() && Set.of("17", "25", "175", "180", "250").containsAll(lines(m))));

        map().animateCamera(CameraUpdateFactory.newLatLngZoom(map().getCameraPosition().target, 7));
        // The test waits for the full count of city markers, one fewer than City.getCities().
        assertTrue(runUntil(10000, () -> AppRun.markers(7).size() == City.getCities().size() - 1));
        Marker gdansk = AppRun.markers(7).stream().filter(k -> "Gdansk".equals(k.getTitle())).findFirst().get();
        map().clickMarker(gdansk);
        // No wait comes before this check, so the click must switch the city synchronously.
        assertEquals("Gdansk", Buslive.city.getName());
        assertTrue(runUntil(15000, () -> !lines(m).isEmpty() && Set.of("2", "8", "106", "130", "N1").containsAll(lines(m))));
    }
}
