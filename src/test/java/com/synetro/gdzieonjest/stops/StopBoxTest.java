/*
 * Walks the Gdansk stop box end to end. It checks marker kinds at several zooms, taps the stop
 * named Centre to fill the departure rows, and selects a live row. It then opens the full
 * StopActivity timetable, filters by line on both screens, and checks that the timetable stops
 * changing once its activity is destroyed. The static trip data in RadarResponse is cleared first
 * so an earlier test cannot supply it.
 */
package com.synetro.gdzieonjest.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.activities.StopActivity;
import com.synetro.gdzieonjest.communication.RadarResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopBoxTest {
    /**
     * The five departure row views of the stop box, scanned in this order.
     */
    private static final int[] ROWS = {R.id.myRow1, R.id.myRow2, R.id.myRow3, R.id.myRow4, R.id.myRow5};

    @Test
    public void stopTapShowsDeparturesWithLiveTimesAndFullTimetable() {
        RadarResponse.tripStops = null;
        RadarResponse.tripPlaces = null;
        ActivityMap map = AppRun.openMap("Gdansk");
        assertTrue(AppRun.runUntil(10000, () -> !Buslive.busStops.getStops().isEmpty()));
        LatLng centre = new LatLng(Buslive.city.getPos().x, Buslive.city.getPos().y);
        // At zoom 13 neither kind is drawn, 16.5 shows only places and 15 only stops.
        assertEquals("[0, 0]", markers(centre, 13f).toString());
        List<Integer> near = markers(centre, 16.5f), middle = markers(centre, 15f);
        assertTrue(near.get(0) > 0 && near.get(1) == 0 && middle.get(0) == 0 && middle.get(1) > 0);

        Marker stop = null;
        // The last marker whose stop is named Centre is kept. Markers that are not stops give a
        // null id and are skipped.
        for (Marker m : MyMap.map.getMarkers()) {
            String id = Buslive.busStops.getStopId(m);
            if (id != null && Buslive.busStops.getStop(id).name.equals("Centre")) stop = m;
        }
        MyMap.map.clickMarker(stop);
        assertTrue(AppRun.runUntil(15000, () -> liveRow(map) != null));
        assertEquals("Centre", ((TextView) map.findViewById(R.id.myBusstopTitle)).getText().toString());
        View live = liveRow(map);
        live.performClick();
        // Tapping a live row selects the key held as a string in the row's tag.
        assertEquals(Integer.parseInt((String) live.getTag()), map.selectedKey);

        map.findViewById(R.id.stopBoxFull).performClick();
        Activity full = AppRun.follow();
        assertTrue(full instanceof StopActivity);
        RecyclerView rv = full.findViewById(R.id.lines_rv);
        assertTrue(AppRun.runUntil(15000, () -> rv.getAdapter().getItemCount() > 5 && texts(rv).stream().anyMatch(t -> t.endsWith("min"))));
        assertTrue(texts(full.findViewById(R.id.linesScroll)).containsAll(List.of("2", "8", "106", "130", "N1")));

        find(map.findViewById(R.id.lineList), "2").performClick();
        assertTrue(AppRun.runUntil(10000, () -> {
            List<String> names = new ArrayList<>();
            for (int id : ROWS)
                if (map.findViewById(id).getVisibility() == View.VISIBLE)
                    names.add(((TextView) map.findViewById(id).findViewById(R.id.rowName)).getText().toString());
            // The list is empty until data arrives, so a non-empty check keeps allMatch from
            // passing on no rows.
            return !names.isEmpty() && names.stream().allMatch("2"::equals);
        }));

        find(full.findViewById(R.id.linesScroll), "2").performClick();
        rv.getChildAt(0).performClick();
        // After the destroy, no adapter change may come in 31 seconds of looper time.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(full);
        AppRun.runUntil(300, () -> false);
        // A one-element array lets the anonymous observer set a flag the test can read.
        boolean[] changed = {false};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(AppRun.runUntil(3000, () -> changed[0]));
    }

    /** Place and stop markers (tags 4 and 5) after the camera moves to the zoom. */
    private static List<Integer> markers(LatLng at, float zoom) {
        MyMap.map.animateCamera(CameraUpdateFactory.newLatLngZoom(at, zoom));
        // The 500 ms wait lets the camera move and the markers update before they are counted.
        AppRun.runUntil(500, () -> false);
        return List.of(AppRun.markers(4).size(), AppRun.markers(5).size());
    }

    /**
     * First visible row whose time text ends in min, i.e. shows a live time, or null.
     */
    private static View liveRow(ActivityMap map) {
        for (int id : ROWS) {
            View row = map.findViewById(id);
            if (row.getVisibility() == View.VISIBLE && ((TextView) row.findViewById(R.id.rowTime)).getText().toString().endsWith("min")) return row;
        }
        return null;
    }

    /**
     * Depth-first search, hidden views included, for the first TextView whose text equals text
     * exactly; null if none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> r = new ArrayList<>();
        // A hidden view drops its whole subtree, so hidden rows cannot satisfy the min check.
        if (v.getVisibility() != View.VISIBLE) return r;
        if (v instanceof TextView) r.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return r;
    }
}
