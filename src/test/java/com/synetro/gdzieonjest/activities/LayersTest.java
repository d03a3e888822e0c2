/*
 * Checks that choices made in LayersActivity reach the map. The layers screen is built from the
 * intent the map started, and the map is paused and resumed by hand around it, as when the user
 * leaves and returns. Markers are then counted by MarkersManager tag until the server's polls
 * reflect each change.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.MarkersManager;
import com.synetro.gdzieonjest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    private static ActivityController<LayersActivity> openLayers(ActivityMap map) {
        // The map is paused by hand because the layers activity is built separately. This way the
        // map sees onPause before it and onResume after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        map.layersClick(null);
        // Built from the map's own intent, so any extras it carries reach LayersActivity.
        return Robolectric.buildActivity(LayersActivity.class, shadowOf(map).getNextStartedActivity()).setup();
    }

    private static void backToMap(ActivityController<LayersActivity> layers, ActivityMap map) {
        // The layers screen is destroyed before the map resumes, so its choices are saved by the
        // time the map reads them.
        layers.pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
    }

    private static void zoomTo(float zoom) {
        // Keeps the centre and changes only the zoom. The 500 ms lets the animation and any
        // refresh run.
        AppRun.map().animateCamera(CameraUpdateFactory.newLatLngZoom(AppRun.map().getCameraPosition().target, zoom));
        AppRun.runUntil(500, () -> false);
    }

    private static void check(LayersActivity layers, int id, boolean on) {
        CheckBox box = layers.findViewById(id);
        // Clicks only when the state differs, so the box ends in the wanted state and its listener
        // runs at most once.
        if (box.isChecked() != on) box.performClick();
    }

    @Test
    public void layersChosenAreSavedAndShownOnTheMap() {
        ActivityMap map = AppRun.openMap("Gdansk");
        zoomTo(15);
        // Zoom 15 is set first, and vehicle and stop markers are expected to arrive within 10 s.
        assertTrue(AppRun.runUntil(10000, () -> AppRun.markers(MarkersManager.VEHICLE_TAG).size() > 0 && AppRun.markers(MarkersManager.STOP_TAG).size() > 0));
        assertEquals(0, AppRun.markers(MarkersManager.BIKE_TAG).size());
        assertFalse(AppRun.map().isTrafficEnabled());

        ActivityController<LayersActivity> c = openLayers(map);
        LayersActivity layers = c.get();
        // The car sharing choice is hidden in Gdansk but offered in Wroclaw below.
        assertEquals(View.GONE, layers.findViewById(R.id.car_sharing).getVisibility());
        check(layers, R.id.bikes, true);
        check(layers, R.id.stops, false);
        check(layers, R.id.traffic, true);
        check(layers, R.id.public_transport, false);
        ((RadioButton) layers.findViewById(R.id.terrainMapRadio)).performClick();
        backToMap(c, map);

        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, AppRun.map().getMapType());
        assertTrue(AppRun.map().isTrafficEnabled());
        // Stop markers are already gone right after resume, with no wait, while the bike and
        // vehicle changes below wait for the server.
        assertEquals(0, AppRun.markers(MarkersManager.STOP_TAG).size());
        // With public transport off, vehicle markers must drop to zero while bike markers arrive.
        assertTrue(AppRun.runUntil(10000, () -> AppRun.markers(MarkersManager.BIKE_TAG).size() > 0 && AppRun.markers(MarkersManager.VEHICLE_TAG).size() == 0));
    }

    @Test
    public void carSharingHybridMapAndVehiclesAboveStopsInWroclaw() {
        ActivityMap map = AppRun.openMap("Wroclaw");
        ActivityController<LayersActivity> c = openLayers(map);
        LayersActivity layers = c.get();
        // The normal map type is the starting choice for a fresh map.
        assertTrue(((RadioButton) layers.findViewById(R.id.normalMapRadio)).isChecked());
        check(layers, R.id.car_sharing, true);
        // Checking car sharing also checks traficar.
        assertTrue(((CheckBox) layers.findViewById(R.id.traficar)).isChecked());
        ((RadioButton) layers.findViewById(R.id.hybridMapRadio)).performClick();
        ((RadioButton) layers.findViewById(R.id.vehicles_above)).performClick();
        backToMap(c, map);

        assertEquals(GoogleMap.MAP_TYPE_HYBRID, AppRun.map().getMapType());
        assertTrue(AppRun.runUntil(10000, () -> AppRun.markers(MarkersManager.TRAFICAR_TAG).size() > 0 && AppRun.markers(MarkersManager.VEHICLE_TAG).size() > 0));
        // With vehicles_above chosen, every vehicle marker is expected at z index 65.
        assertTrue(AppRun.markers(MarkersManager.VEHICLE_TAG).stream().allMatch(m -> m.getZIndex() == 65));

        // Reopened without backToMap, so the map stays paused and only the saved choices are read
        // back.
        layers = openLayers(map).get();
        assertTrue(((RadioButton) layers.findViewById(R.id.hybridMapRadio)).isChecked());
        assertTrue(((CheckBox) layers.findViewById(R.id.car_sharing)).isChecked());
        check(layers, R.id.traficar, false);
        // Unchecking traficar, the one checked car sharing choice here, also unchecks car sharing.
        assertFalse(((CheckBox) layers.findViewById(R.id.car_sharing)).isChecked());
    }
}
