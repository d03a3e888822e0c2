/*
 * Checks how TrackParser cuts a timed track into one-minute polylines counted back from the newest
 * point. Each minute is coloured by the distance covered in it, and what lies beyond the last
 * coloured minute is grey. The test also checks the total distance and time, that a fixed colour
 * replaces the speed colours but not the grey, and that every segment takes the given z index.
 */
package com.synetro.gdzieonjest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.maps.model.Polyline;
import com.synetro.gdzieonjest.graphics.AndroidColors;
import com.synetro.gdzieonjest.cities.City;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TrackParserTest {

    private static List<Integer> colours(TrackParser p) {
        return p.polyOpt.stream().map(o -> new Polyline(o, new ArrayList<>()).getColor()).collect(Collectors.toList());
    }

    @Test
    public void eachMinuteIsColouredByItsSpeedAndTheRestIsGrey() throws Exception {
        Buslive.city = City.factory("Gdansk");
        // Degrees of latitude per metre, taking 111195 m to a degree. Adding n * m to x moves a
        // point n metres north.
        double m = 1 / 111195.0;
        // oldest first; read from the newest: 1000 m, then 200 m, then 50 m a minute, then 20 m in the first minute
        JSONArray track = new JSONArray("[{\"x\":" + 54.3 + ",\"y\":18.6,\"t\":0},{\"x\":" + (54.3 + 20 * m) + ",\"y\":18.6,\"t\":10},"
                + "{\"x\":" + (54.3 + 70 * m) + ",\"y\":18.6,\"t\":70},{\"x\":1,\"y\":1,\"t\":100},{\"x\":" + (54.3 + 270 * m) + ",\"y\":18.6,\"t\":130},"
                + "{\"x\":" + (54.3 + 1270 * m) + ",\"y\":18.6,\"t\":190}]");
        // With 4 the expected result is three coloured minutes followed by one grey segment.
        TrackParser p = new TrackParser(4);
        // The point at (1, 1) with t 100 lies far from the others, yet the total stays near 1270
        // m, so the parser is expected to leave it out.
        p.parse(track, null, 1f);
        // Traced from the newest point: t 190 to 130 covers 1000 m, 130 to 70 covers 200 m and 70
        // to 10 covers 50 m. The remaining 20 m before t 10 is grey.
        assertEquals(List.of(AndroidColors.green(8, 255), AndroidColors.yellow(6, 255), AndroidColors.red(6, 255), Color.GRAY), colours(p));
        assertEquals(1270, p.totalDistance, 5);
        // The newest t minus the oldest: 190 - 0.
        assertEquals(190, p.totalTime);
        assertTrue("every minute on the given layer", p.polyOpt.stream().allMatch(o -> new Polyline(o, new ArrayList<>()).getZIndex() == 1f));

        TrackParser pinned = new TrackParser(4);
        // A fixed Color.BLUE paints the three timed minutes blue, while the rest stays grey.
        pinned.parse(track, Color.BLUE, 0f);
        assertEquals(List.of(Color.BLUE, Color.BLUE, Color.BLUE, Color.GRAY), colours(pinned));
    }
}
