/*
 * Runs a Gdansk data refresh over planted old files. It writes an old stops file, an old lines
 * file and a stale stops_md5, opens the map, and waits until places and lines arrive and the
 * stored md5 matches the stops file on disk. A second open must then load exactly as many stops
 * and places as the downloaded JSON arrays hold.
 */
package com.synetro.gdzieonjest.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DataRefreshTest {

    @Test
    public void changedMd5DownloadsStopsAndPlacesLinesComeEachStartAndTheNextStartReadsThem() throws Exception {
        File dir = AppRun.app().getFilesDir();
        File stops = new File(dir, "gda_stops.json"), places = new File(dir, "gda_places.json"), lines = new File(dir, "gda_lines.csv");
        JSONArray old = new JSONArray();
        for (int i = 1; i <= 30; i++) old.put(new JSONObject().put("id", "o" + i).put("name", "Old " + i).put("x", 54.3).put("y", 18.6));
        Files.writeString(stops.toPath(), old.toString());
        Files.writeString(lines.toPath(), "old lines file, kept until the next download");
        SharedPreferences prefs = AppRun.app().getSharedPreferences("prefs", 0);
        // The wait below ends only when this stale value has been replaced by the md5 of the stops
        // file now on disk.
        prefs.edit().putString("stops_md5", "old").commit();

        AppRun.openMap("Gdansk");
        assertTrue(AppRun.runUntil(15000, () -> places.length() > 1000 && read(lines).startsWith("2,0,D52B1E")
                && md5(read(stops)).equals(prefs.getString("stops_md5", ""))));
        assertTrue(read(places).contains("\"parent_id\""));

        AppRun.openMap("Gdansk");
        assertTrue(AppRun.runUntil(10000, () -> Buslive.busStops.getStops().size() > 0 && Buslive.busStops.getPlaces().size() > 0));
        assertEquals(new JSONArray(read(stops)).length(), Buslive.busStops.getStops().size());
        assertEquals(new JSONArray(read(places)).length(), Buslive.busStops.getPlaces().size());
    }

    private static String read(File f) {
        try {
            // A missing or unreadable file reads as an empty string, so the polled conditions stay
            // false instead of throwing.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String s) throws RuntimeException {
        try {
            // Lowercase hex MD5 of the UTF-8 text, padded to 32 digits because BigInteger drops
            // leading zeros.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
