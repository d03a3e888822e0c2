/*
 * Feeds RadarResponse.parse hand-built JSON replies and checks every field it reads. Parsing runs
 * against one DataManager shared by the parse calls in a test. A first call plants existing
 * vehicles, so a second call can sort markers into added, unchanged, moved, and moved-and-changed
 * sets. setUp gives parse the static context it reads: remote config defaults, the Gdansk city,
 * settings, a built but not started ActivityMap, the dots flag and bus stops.
 */
package com.synetro.gdzieonjest.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.models.DataManager;
import com.synetro.gdzieonjest.settings.SettingsManager;
import com.synetro.gdzieonjest.stops.BusStops;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RadarResponseTest {
    /**
     * One DataManager per test object, kept across parse calls, so vehicles from one reply count
     * as already known in the next.
     */
    private final DataManager data = new DataManager();

    @Before
    public void setUp() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        Buslive.city = City.factory("Gdansk");
        SettingsManager.init(AppRun.app().getSharedPreferences("prefs", 0));
        ActivityMap.instance = Robolectric.buildActivity(ActivityMap.class).get();
        ActivityMap.dotsOnly = false;
        Buslive.busStops = new BusStops(AppRun.app());
    }

    /**
     * Wraps the given fields in a reply with machine "m1" and requires parse to return 0. The line
     * filter is passed as a copy, so parse cannot change the caller's list.
     */
    private RadarResponse parse(String result, List<String> lines) {
        RadarResponse r = new RadarResponse();
        assertEquals(0, r.parse("{\"machine\":\"m1\",\"result\":{" + result + "}}", 4, SettingsManager.getInstance(), data, new ArrayList<>(lines), true, true));
        return r;
    }

    /**
     * Builds one marker entry with key, line name, angle and x. The y value is always 18.64, so x
     * alone sets the position.
     */
    private static String marker(int k, String name, int angle, double x) {
        return "{\"k\":" + k + ",\"name\":\"" + name + "\",\"angle\":" + angle + ",\"x\":" + x + ",\"y\":18.64}";
    }

    @Test
    public void everyBlockOfTheReplyIsRead() {
        // The selected and pinned keys are set before parsing, so the reply's selected and pinned
        // blocks are matched against them.
        ActivityMap.instance.selectedKey = 5;
        ActivityMap.instance.pinnedKey = 6;
        SettingsManager.getInstance().setBool("zoomControls", false);
        // This first parse plants vehicle 6 only, so in the full reply below just key 5 should be
        // new.
        parse("\"markers\":[" + marker(6, "8", 0, 54.36) + "]", List.of());
        RadarResponse r = parse("\"alert\":\"Works\",\"showAdMob\":true,\"god\":true,\"ITSFailed\":1,\"ProviderFailedName\":\"ZTM\","
                + "\"orphans\":[{\"x\":54.3,\"y\":18.6,\"name\":\"7\"}],\"users\":[{\"x\":54.31,\"y\":18.61}],"
                + "\"trackDescription\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\",\"g\",\"h\"],\"userApproachIn\":120,\"targetApproachIn\":60,"
                + "\"headsign\":\"Oliwa\",\"trip_id\":\"T1\",\"vehicleData\":{\"plate\":\"GD 1\",\"ac\":1,\"side\":\"1234\",\"lowFloor\":1,"
                + "\"capacity\":80,\"seats\":30,\"desc\":\"Pesa\",\"type\":\"tram\"},\"traficar\":[{\"id\":\"C1\",\"x\":54.2,\"y\":18.5}],"
                + "\"markers\":[" + marker(5, "2", 90, 54.35) + "," + marker(6, "8", 0, 54.36) + "," + marker(0, "9", 0, 54.37) + "],"
                + "\"selectedKey\":5,\"selDelay\":30,\"timeToStart\":40,\"selectedPath\":[{\"x\":54.34,\"y\":18.64,\"t\":0},{\"x\":54.35,\"y\":18.64,\"t\":30}],"
                + "\"predictedPath\":[{\"x\":54.36,\"y\":18.64},{\"x\":54.37,\"y\":18.64}],"
                + "\"pin\":{\"selectedKey\":6,\"selectedPath\":[{\"x\":54.35,\"y\":18.64,\"t\":0},{\"x\":54.36,\"y\":18.64,\"t\":20}],\"predictedPath\":[{\"x\":54.37,\"y\":18.64}]},"
                + "\"trip_places\":[{\"stop_id\":\"A\"},{\"stop_id\":\"A\"},{\"stop_id\":\"B\"}]", List.of());
        assertEquals("Works", r.alert);
        assertTrue(r.adMob && r.God && !r.ITS);
        assertEquals("ZTM", r.providerFailedName);
        assertEquals(2, r.orphans.size());
        // With eight entries, the expected text keeps the first five and the last one.
        assertEquals("a, b, c, d, e, h", r.trackDescription);
        assertEquals(Integer.valueOf(120), r.userApproachIn);
        assertEquals(Integer.valueOf(60), r.targetApproachIn);
        assertEquals("Oliwa", r.headsign);
        assertEquals("T1", r.trip_id);
        VehicleInfo v = r.vehicleInfo;
        assertEquals("GD 1|1234|Pesa|tram|1|1|80|30", v.plate + "|" + v.side + "|" + v.desc + "|" + v.type + "|" + v.ac + "|" + v.lowFloor + "|" + v.capacity + "|" + v.seats);
        assertEquals(1, r.traficars.size());
        // Key 6 was already known and key 0 is not added as a vehicle, so toAdd holds only 5 and
        // the stored vehicles are 5 and 6.
        assertEquals(Set.of(5), r.toAdd);
        assertEquals(Set.of(5, 6), data.vehicles.keySet());
        assertEquals(5, r.givenPathKey);
        assertEquals(30, r.delay);
        assertEquals(40, r.timeToStart);
        assertEquals(1, r.trackParser.polyOpt.size());
        assertEquals(1, r.pinnedTrackParser.polyOpt.size());
        assertEquals(3, r.predicted.getPoints().size());
        assertEquals(2, r.predictedPin.getPoints().size());
        // Duplicate stop ids are dropped and order is kept, giving A then B. The result sits in a
        // static field.
        assertEquals(List.of("A", "B"), RadarResponse.tripPlacesOrdered);
        assertFalse(r.tooManyRes);
        assertTrue(parse("\"tooManyResults\":true", List.of()).tooManyRes);
    }

    @Test
    public void markersAreSortedByChangeAndFilteredByLine() {
        // The first reply plants keys 1 to 4. The second reply is then compared against them, with
        // only lines "2" and "8" allowed.
        parse("\"markers\":[" + marker(1, "2", 90, 54.35) + "," + marker(2, "2", 90, 54.35) + "," + marker(3, "8", 90, 54.35) + "," + marker(4, "106", 90, 54.35) + "]", List.of());
        RadarResponse r = parse("\"markers\":[" + marker(1, "2", 95, 54.35) + "," + marker(2, "2", 90, 54.351) + "," + marker(3, "8", 180, 54.35)
                + "," + marker(4, "106", 90, 54.35) + "," + marker(5, "106", 90, 54.35) + "]", List.of("2", "8"));
        assertEquals(Set.of(1), r.inPlace);
        assertEquals(Set.of(2), r.toMove);
        assertEquals(Set.of(3), r.toMoveAndChange);
        assertTrue(r.toAdd.isEmpty());
        // An empty reply returns -1, and a reply whose result is an array instead of an object
        // returns -3.
        assertEquals(-1, new RadarResponse().parse("", 4, SettingsManager.getInstance(), data, new ArrayList<>(), true, true));
        assertEquals(-3, new RadarResponse().parse("{\"result\":[]}", 4, SettingsManager.getInstance(), data, new ArrayList<>(), true, true));
    }

    @Test
    public void dotsModeFollowsTheMarkersNotTheSwitches() {
        StringBuilder many = new StringBuilder(marker(1, "2", 0, 54.35));
        // 401 markers with an empty switches list must still turn on dotsOnly, so the marker count
        // alone decides it.
        for (int k = 2; k <= 401; k++) many.append(",").append(marker(k, "2", 0, 54.35));
        parse("\"markers\":[" + many + "],\"switches\":[]", List.of());
        assertTrue(ActivityMap.dotsOnly);
    }
}
