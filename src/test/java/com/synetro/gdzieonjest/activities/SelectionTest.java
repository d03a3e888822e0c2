/*
 * Checks what happens when vehicle markers on the map are tapped, pinned and deselected, and also
 * checks one trip-id hash. The first tapped vehicle must fill the info box with its line and a
 * headsign from the reply rather than the fallback text. It must also draw a track and a predicted
 * path, and show vehicle details because the vehicleDetails preference is on. Pinning keeps the
 * first vehicle in a second box while another vehicle is tapped. Tapping empty map clears the
 * selection but keeps the pinned box, and the pinned path polyline is replaced rather than left on
 * the map.
 */
package com.synetro.gdzieonjest.activities;

import static com.synetro.gdzieonjest.AppRun.map;
import static com.synetro.gdzieonjest.AppRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.MD5;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.cities.cityIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    /**
     * Static map state survives between tests, so it is reset before each one.
     */
    @Before
    public void forgetFormerMap() {
        cityIcons.visible = false;
        ActivityMap.lastZoom = 0;
    }

    /**
     * Reads a TextView child of the given box as a plain String, so empty and equals checks can be
     * used directly.
     */
    private static String text(View box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedVehicleShowsItsBoxTrackAndPathAndAPinnedOneKeepsItsBox() {
        AppRun.app().getSharedPreferences("prefs", 0).edit().putBoolean("vehicleDetails", true).commit();
        ActivityMap m = AppRun.openMap("Gdansk");
        // At least two markers are needed: one to pin and one to tap afterwards.
        assertTrue(runUntil(15000, () -> m.markersManager.markers.size() > 1));
        List<Integer> keys = new ArrayList<>(m.markersManager.markers.keySet());
        int first = keys.get(0), second = keys.get(1);
        // Line names are read from the data model, not from the view, so the box text can be
        // compared against them.
        String firstLine = m.data.vehicles.get(first).name, secondLine = m.data.vehicles.get(second).name;

        map().clickMarker(m.markersManager.markers.get(first));
        // After the tap redraws the markers, the keys map and the markers map must still have the
        // same size.
        assertEquals("one key per marker after the redraw", m.markersManager.markers.size(), m.markersManager.keys.size());
        View box = m.findViewById(R.id.infobox_card);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(firstLine, text(box, R.id.infobox_line));
        // This is the heading shown before the reply arrives, for example "<f_vehicle> 8". The
        // wait below rejects it, so only a headsign from the reply passes.
        String fallback = m.getString(R.string.f_vehicle) + " " + firstLine;
        // Two or more polylines are required because the selected vehicle needs both its track and
        // its predicted path drawn.
        assertTrue("reply's headsign, track and predicted path", runUntil(10000, () -> !text(box, R.id.infobox_heading).isEmpty()
                && !text(box, R.id.infobox_heading).equals(fallback) && m.polyPredicted != null && map().getPolylines().size() >= 2));
        assertTrue(map().getPolylines().contains(m.polyPredicted));
        assertTrue("vehicle details", runUntil(5000, () -> box.findViewById(R.id.vehicle_data_layout).getVisibility() == View.VISIBLE));
        assertTrue(!text(box, R.id.tv_side).isEmpty() && !text(box, R.id.tv_desc).isEmpty() && !text(box, R.id.tv_capacity).isEmpty());

        // Pinning must happen before the second tap, so the first vehicle moves into the pinned
        // box.
        m.findViewById(R.id.fab_pin).performClick();
        map().clickMarker(m.markersManager.markers.get(second));
        assertEquals(secondLine, text(box, R.id.infobox_line));
        View pinBox = m.findViewById(R.id.infoboxpin_card);
        assertEquals(View.VISIBLE, pinBox.getVisibility());
        assertEquals(firstLine, text(pinBox, R.id.infobox_line));

        // The tapped point is away from the markers. The test expects it to clear the selection,
        // setting selectedKey to 0 and removing polyPredicted, while the pinned box stays.
        map().clickMap(new LatLng(54.35, 18.65));
        assertEquals(0, m.selectedKey);
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, pinBox.getVisibility());
        assertTrue("pinned track stays", runUntil(10000, () -> m.polyPredictedPin != null && map().getPolylines().contains(m.polyPredictedPin)));
        assertNull(m.polyPredicted);
        // The pinned path is refreshed as a new Polyline object. The old one must have been
        // removed from the map, so repeated refreshes do not pile up lines.
        Polyline former = m.polyPredictedPin;
        assertTrue(runUntil(10000, () -> m.polyPredictedPin != former));
        assertFalse("the former pinned path is gone", map().getPolylines().contains(former));
    }

    @Test
    public void tripIdIsHashedWhole() {
        // A non-ASCII input is hashed to six characters, and the expected string fixes the exact
        // result.
        assertEquals("A31F19", MD5.calc("Żabianka", 6));
    }
}
