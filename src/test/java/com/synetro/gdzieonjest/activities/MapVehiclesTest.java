/*
 * Robolectric tests that open the map on Gdansk and wait for vehicle markers, then check several
 * behaviours. A later reply must move at least one marker. Zoom 7 must swap the vehicles for city
 * markers, and zoom 14 must bring the vehicles back. A reply carrying an alert must show the alert
 * and clear every vehicle. Polling must continue after a pause and resume in which only the
 * RadarRadius preference changed. Both tests poll shared marker state through runUntil instead of
 * asserting after a fixed delay.
 */
package com.synetro.gdzieonjest.activities;

import static com.synetro.gdzieonjest.AppRun.map;
import static com.synetro.gdzieonjest.AppRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.cities.cityIcons;
import com.synetro.gdzieonjest.communication.RadarRequest;
import com.synetro.gdzieonjest.models.VehicleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapVehiclesTest {

    /**
     * These fields are static, so values left by an earlier test in the same run could carry over
     * and decide whether vehicles or city icons show first.
     */
    @Before
    public void forgetFormerMap() {
        cityIcons.visible = false;
        ActivityMap.lastZoom = 0;
        ActivityMap.dotsOnly = false;
    }

    @Test
    public void vehiclesFollowTheRepliesAndGiveWayToCityIconsWhenZoomedOut() {
        ActivityMap m = AppRun.openMap("Gdansk");
        assertTrue(runUntil(15000, () -> !m.markersManager.markers.isEmpty()));
        Map<Integer, LatLng> first = new HashMap<>();
        for (Map.Entry<Integer, Marker> e : m.markersManager.markers.entrySet()) {
            VehicleData v = m.data.vehicles.get(e.getKey());
            // assertSame needs the marker's icon to be the very object getIcon returns for the
            // vehicle's name and angle, so the factory must hand back the same instance for equal
            // arguments.
            assertSame(m.iconFactory.getIcon(v.name, v.angle, false, false, e.getKey()), e.getValue().getIcon());
            // An icon built with angle -1 must be narrower than the real one, so a marker that
            // lost its heading fails this check.
            assertTrue(e.getValue().getIcon().getBitmap().getWidth() > m.iconFactory.getIcon(v.name, -1, false, false, 0).getBitmap().getWidth());
            first.put(e.getKey(), e.getValue().getPosition());
        }
        // Positions from the first reply are compared with later ones; a vehicle that has left the
        // marker map is skipped rather than counted as moved.
        assertTrue("a vehicle moves", runUntil(10000, () -> first.entrySet().stream().anyMatch(e ->
                m.markersManager.markers.containsKey(e.getKey()) && !m.markersManager.markers.get(e.getKey()).getPosition().equals(e.getValue()))));

        LatLng centre = map().getCameraPosition().target;
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(centre, 7));
        // At zoom 7 the vehicle markers must all be gone and city markers present, one fewer than
        // City.getCities() holds.
        assertTrue(runUntil(10000, () -> m.markersManager.markers.isEmpty() && !AppRun.markers(7).isEmpty()));
        assertEquals(City.getCities().size() - 1, AppRun.markers(7).size());
        map().animateCamera(CameraUpdateFactory.newLatLngZoom(centre, 14));
        assertTrue(runUntil(10000, () -> !m.markersManager.markers.isEmpty() && AppRun.markers(7).isEmpty()));

        // The reply is fed straight in under RadarRequest.REQUEST_ID with an alert and an empty
        // markers array, so the alert must show and every vehicle marker must go.
        m.ServerReponseReceived("{\"result\":{\"alert\":\"Line 2 detoured\",\"markers\":[]}}", RadarRequest.REQUEST_ID);
        assertTrue(runUntil(5000, () -> m.tvAlert.getVisibility() == View.VISIBLE && "Line 2 detoured".contentEquals(m.tvAlert.getText())));
        assertTrue(m.markersManager.markers.isEmpty());
    }

    @Test
    public void vehiclesKeepComingAfterOnlyTheRadarRadiusChanged() {
        // The activity is built through an ActivityController so pause and resume can be driven,
        // with the server and the City preference in place before setup.
        AppRun.server();
        AppRun.app().getSharedPreferences("prefs", 0).edit().putString("City", "Gdansk").commit();
        ActivityController<ActivityMap> c = Robolectric.buildActivity(ActivityMap.class).setup();
        ActivityMap m = c.get();
        assertTrue(runUntil(15000, () -> !m.markersManager.markers.isEmpty()));
        Map<Integer, LatLng> before = new HashMap<>();
        for (Map.Entry<Integer, Marker> e : m.markersManager.markers.entrySet()) before.put(e.getKey(), e.getValue().getPosition());
        c.pause();
        // A condition that never holds turns runUntil into a plain three-second wait while the
        // activity is paused.
        runUntil(3000, () -> false);
        AppRun.app().getSharedPreferences("prefs", 0).edit().putString("RadarRadius", "9").commit();
        c.resume();
        // Passing shows the changed radius alone did not stop the updates after resume.
        assertTrue("a vehicle moves", runUntil(10000, () -> before.entrySet().stream().anyMatch(e ->
                m.markersManager.markers.containsKey(e.getKey()) && !m.markersManager.markers.get(e.getKey()).getPosition().equals(e.getValue()))));
    }
}
