/*
 * Drives the map screen through the radar and target buttons and checks the results. The radar
 * circle must sit on the camera centre, and afterwards every vehicle marker must stay inside it.
 * The target circle is checked the same way, its label must come from reverse geocoding, and a
 * tapped vehicle must then show its approach time to that target. The geocoder is replaced by a
 * shadow class, so the address is always known.
 */
package com.synetro.gdzieonjest.activities;

import static com.synetro.gdzieonjest.AppRun.app;
import static com.synetro.gdzieonjest.AppRun.map;
import static com.synetro.gdzieonjest.AppRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.cities.cityIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarTargetTest.StreetGeocoder.class)
public class RadarTargetTest {

    /**
     * Robolectric shadow of Geocoder that returns one fixed address whatever the coordinates. This
     * makes the target label predictable.
     */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.ROOT);
            a.setAddressLine(0, "Dluga 5, Gdansk");
            return List.of(a);
        }
    }

    /**
     * Static map state lives on between tests in the same JVM, so it is reset before each one.
     */
    @Before
    public void forgetFormerMap() {
        cityIcons.visible = false;
        ActivityMap.lastZoom = 0;
    }

    /**
     * Returns true only when there is at least one marker and none is farther than the given
     * metres from the centre. An empty marker map counts as false, so a test cannot pass before
     * any vehicles have loaded.
     */
    private static boolean allWithin(ActivityMap m, LatLng centre, double metres) {
        for (Marker k : m.markersManager.markers.values())
            if (GeoTools.Distance(centre, k.getPosition()) > metres) return false;
        return !m.markersManager.markers.isEmpty();
    }

    @Test
    public void radarKeepsVehiclesInItsCircleAndTargetIsNamedAndSent() {
        // Both radii are stored as strings and the asserts below read them as hundreds of metres:
        // "7" gives a 700 m radar and "5" a 500 m target.
        app().getSharedPreferences("prefs", 0).edit().putString("RadarRadius", "7").putString("TargetRadius", "5").commit();
        ActivityMap m = AppRun.openMap("Gdansk");
        LatLng centre = map().getCameraPosition().target;
        // The wait needs at least one vehicle outside 700 m before the radar is switched on.
        // Without that, the later "only vehicles in the radar" check would prove nothing.
        assertTrue(runUntil(15000, () -> !m.markersManager.markers.isEmpty() && !allWithin(m, centre, 700)));

        m.findViewById(R.id.RadarNavBox).performClick();
        Circle radar = map().getCircles().get(0);
        // The radar circle is expected to be the first circle on the map, centred within 1 m of
        // the camera target.
        assertEquals(0, GeoTools.Distance(centre, radar.getCenter()), 1);
        assertEquals(700, radar.getRadius(), 0.1);
        // The check allows 750 m instead of 700 m, which leaves a 50 m margin for vehicles right
        // on the edge.
        assertTrue("only vehicles in the radar", runUntil(15000, () -> allWithin(m, centre, 750)));
        // A second click turns the radar off again, and its circle has to be removed before the
        // target test begins.
        m.findViewById(R.id.RadarNavBox).performClick();
        assertTrue(map().getCircles().isEmpty());

        m.findViewById(R.id.TargetNavBox).performClick();
        Circle target = map().getCircles().get(0);
        assertEquals(0, GeoTools.Distance(centre, target.getCenter()), 1);
        assertEquals(500, target.getRadius(), 0.1);
        TextView label = m.findViewById(R.id.TVTarget);
        // The shadow geocoder returns "Dluga 5, Gdansk", and the label is expected to hold only
        // the text before the comma.
        assertTrue(runUntil(5000, () -> "Dluga 5".contentEquals(label.getText())));
        // The condition is never true, so this call just lets 4 s of app time pass before the
        // markers are awaited again.
        runUntil(4000, () -> false);
        assertTrue(runUntil(15000, () -> !m.markersManager.markers.isEmpty()));
        map().clickMarker(m.markersManager.markers.values().iterator().next());
        // Passes when the info box's approach-to-target row becomes visible and its text ends in "
        // min".
        assertTrue("approach to the target", runUntil(10000, () -> {
            View box = m.findViewById(R.id.infobox_card);
            return box.findViewById(R.id.approach_target_layout).getVisibility() == View.VISIBLE
                    && ((TextView) box.findViewById(R.id.approach_target)).getText().toString().endsWith(" min");
        }));
    }
}
