/*
 * Checks the bike-station layer on the Gdansk map. The first test turns bikes on through a
 * preference and moves the camera to zoom 15 at a fixed point, waits for markers tagged with
 * BIKE_TAG, then taps one. The card must then show the marker's title and snippet and the Gdansk
 * bike logo. The second test feeds a BikesManager a list of stations with chosen bike counts. Each
 * marker's bitmap is compared with the expected drawable, drawn at the same width.
 */
package com.synetro.gdzieonjest.bikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.MarkersManager;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.graphics.IconFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BikesTest {

    @Test
    public void gdanskStationsBecomeMarkersAndATapOpensTheCardWithTheCityLogo() {
        AppRun.app().getSharedPreferences("prefs", 0).edit().putBoolean("bikesOn", true).commit();
        ActivityMap map = AppRun.openMap("Gdansk");
        // The condition is never true, so this waits the full 3 s for the map to settle before the
        // camera moves.
        AppRun.runUntil(3000, () -> false);
        AppRun.map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.35205, 18.64637), 15));
        assertTrue(AppRun.runUntil(15000, () -> !AppRun.markers(MarkersManager.BIKE_TAG).isEmpty()));
        Marker station = AppRun.markers(MarkersManager.BIKE_TAG).get(0);
        assertTrue(station.getTitle().startsWith("Bikes "));
        AppRun.map().clickMarker(station);
        // The card's visibility is read from the grandparent view of the name field.
        assertEquals(View.VISIBLE, ((View) map.findViewById(R.id.bikes_name).getParent().getParent()).getVisibility());
        assertEquals(station.getTitle(), ((TextView) map.findViewById(R.id.bikes_name)).getText().toString());
        assertEquals(station.getSnippet(), ((TextView) map.findViewById(R.id.bikes_bike_count)).getText().toString());
        ImageView logo = map.findViewById(R.id.bikes_logo);
        // The logo is identified through the drawable resource it was created from, not by
        // comparing pixels.
        assertEquals(R.drawable.bikes_logo_gdansk, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theIconShowsTheCountUpToFourAndOneIconForMore() {
        ActivityMap map = AppRun.openMap("Gdansk");
        // The camera is placed at zoom 15 over the stations, just as in the first test.
        AppRun.map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.35205, 18.64637), 15));
        BikesManager manager = new BikesManager(map, new Handler(Looper.getMainLooper()));
        String[] counts = {"0", "1", "2", "3", "4", "5", "12"};
        // Counts 0 to 4 each have their own icon, while 5 and 12 share bike_5plus, so any count
        // above four maps to one icon.
        int[] icons = {R.drawable.bike_00, R.drawable.bike_01, R.drawable.bike_02, R.drawable.bike_03, R.drawable.bike_04,
                R.drawable.bike_5plus, R.drawable.bike_5plus};
        List<BikeStation> stations = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            BikeStation s = new BikeStation();
            s.uid = "u" + i;
            s.name = "S" + i;
            s.bikes = counts[i];
            s.racks = "10";
            // Stations are spaced 0.0005 degrees of latitude apart, about 55 m, so each one gets
            // its own marker.
            s.lat = 54.35205 + i * 0.0005;
            s.lng = 18.64637;
            stations.add(s);
        }
        manager.update(stations);
        for (int i = 0; i < counts.length; i++) {
            Marker m = manager.markers.get("u" + i);
            Bitmap icon = m.getIcon().getBitmap();
            // The expected bitmap is scaled to the marker icon's own width, so only the image, not
            // the size, is compared.
            Bitmap expected = new IconFactory(map).sizedIconFromResBitmap(icons[i], icon.getWidth()).getBitmap();
            assertTrue("bikes " + counts[i], expected.sameAs(icon));
        }
    }
}
