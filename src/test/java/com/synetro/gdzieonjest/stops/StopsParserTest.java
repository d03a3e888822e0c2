/*
 * Checks StopsParser on files written to the files directory: JSON stops and platforms for Gdansk,
 * and a CSV-based city whose platforms also take in JSON. parse resets the static map and city,
 * then runs the parser's background and post-execute steps synchronously and returns the filled
 * BusStops.
 */
package com.synetro.gdzieonjest.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.cities.City;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StopsParserTest {

    private static BusStops parse(String city) {
        MyMap.map = null;
        Buslive.city = City.factory(city);
        Context c = AppRun.app();
        BusStops stops = new BusStops(c);
        StopsParser parser = new StopsParser(c);
        // Called directly, so no background thread is used and the results are ready on return.
        parser.doInBackground(stops);
        parser.onPostExecute(null);
        return stops;
    }

    private static JSONObject stop(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("x", 54.3).put("y", 18.6);
    }

    @Test
    public void jsonStopsAndPlatformsKeepTheirFieldsUntilABrokenEntry() throws Exception {
        JSONArray json = new JSONArray();
        // line_list "2,N5" is split on commas into the lines set.
        for (int i = 1; i <= 20; i++) json.put(stop("p" + i, "Stop " + i).put("line_list", "2,N5"));
        json.put(stop("n", "No lines").put("line_list", JSONObject.NULL));
        // Duplicate id d: the later entry replaces the earlier one.
        json.put(stop("d", "First")).put(stop("d", "Second"));
        // An entry with no x ends parsing, so the "after" entry that follows it is never added.
        json.put(new JSONObject().put("id", "bad").put("name", "No x").put("y", 18.6));
        json.put(stop("after", "After"));
        Files.writeString(new File(AppRun.app().getFilesDir(), "gda_stops.json").toPath(), json.toString());

        BusStops stops = parse("Gdansk");
        assertEquals(Set.of("2", "N5"), stops.getStop("p1").lines);
        assertEquals("", stops.getStop("n").lineList);
        assertEquals("Second", stops.getStop("d").name);
        assertNull(stops.getStop("bad"));
        assertNull(stops.getStop("after"));
        // No places file is written here, so platform 43 and its fields come from the bundled
        // data.
        Stop platform = stops.getPlace("43");
        assertEquals("4", platform.parentId);
        assertEquals("East 3", platform.direction);
    }

    @Test
    public void csvCitiesReadStopsFromCsvAndPlatformsFromCsvThenJson() throws Exception {
        File dir = AppRun.app().getFilesDir();
        JSONArray stopsJson = new JSONArray();
        for (int i = 1; i <= 30; i++) stopsJson.put(stop("j" + i, "Json stop " + i));
        Files.writeString(new File(dir, "pra_stops.json").toPath(), stopsJson.toString());
        JSONArray placesJson = new JSONArray().put(stop("11", "Renamed").put("direction", "North 3"));
        for (int i = 1; i <= 30; i++) placesJson.put(stop("k" + i, "Json platform " + i));
        Files.writeString(new File(dir, "pra_places.json").toPath(), placesJson.toString());

        // Stops come only from the CSV data, 19 of them, so none of the j entries in the JSON file
        // appear. Places start from 42 CSV entries. The 30 k entries add 30 more, while 11 already
        // exists and only takes its new name.
        BusStops stops = parse("Praga");
        assertEquals(19, stops.getStops().size());
        assertNull(stops.getStop("j1"));
        assertEquals("South 3", stops.getStop("1").name);
        assertEquals(Set.of("22", "9", "135", "260"), stops.getStop("4").lines);
        assertEquals(42 + 30, stops.getPlaces().size());
        assertEquals("Renamed", stops.getPlace("11").name);
        assertEquals("North 3", stops.getPlace("21").direction);
    }
}
