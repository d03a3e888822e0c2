/*
 * Builds BusStopData from a small timetable reply, then applies live predictions and checks the
 * order and text of the rows. timetable splits each "time line direction trip" string on spaces.
 * shown renders a row as trip=Nmin when it carries a live minute count and as its scheduled time
 * otherwise.
 */
package com.synetro.gdzieonjest.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusStopDataTest {

    private static BusStopData timetable(String curTime, String... rows) {
        StringBuilder items = new StringBuilder();
        for (String r : rows) {
            String[] f = r.split(" ");
            items.append(items.length() == 0 ? "" : ",").append(String.format("{\"t\":\"%s\",\"name\":\"%s\",\"dir\":\"%s\",\"trip_id\":\"%s\"}", f[0], f[1], f[2], f[3]));
        }
        BusStopData d = new BusStopData();
        d.parseResponse("{\"curTime\":\"" + curTime + "\",\"items\":[" + items + "]}");
        return d;
    }

    private static List<String> shown(BusStopData d) {
        List<String> r = new ArrayList<>();
        // its is negative when no live time was assigned, so the row falls back to the formatted
        // schedule.
        for (StopRow row : d.items) r.add(row.trip_id + "=" + (row.its >= 0 ? row.its + "min" : StopRow.format(row.schedule)));
        return r;
    }

    @Test
    public void itsTimesGoToTheEarliestComingRowOfTheirLineAndDirection() {
        BusStopData d = timetable("10:00", "10:10 8 East c", "9:58 8 East a", "10:00 8 East b", "10:05 8 West w", "10:03 2 East e");
        d.parseITS("{\"result\":{\"times\":[{\"line\":\"8\",\"target\":\"East\",\"min\":3},{\"line\":\"8\",\"target\":\"East\",\"min\":12},"
                + "{\"line\":\"8\",\"target\":\"West\",\"min\":1},{\"line\":\"106\",\"target\":\"East\",\"min\":0}]}}");
        assertEquals(List.of("a=9:58", "w=1min", "b=3min", "e=10:03", "c=12min"), shown(d));
    }

    @Test
    public void predictTimeMatchesByTripInWholeMinutesAndKeepsVehicleOfEveryTrip() {
        BusStopData d = timetable("10:00", "10:02 8 East a", "10:04 8 East b", "10:06 2 West c");
        // Trip c with t 119 shows 1min, so seconds are cut to whole minutes. Trip a with t 0 keeps
        // its 10:02 schedule but still records vehicle 5 and its position. zz has no row and is
        // dropped.
        d.parseITS2("{\"result\":[{\"trip_id\":\"c\",\"k\":7,\"t\":119,\"x\":54.1,\"y\":18.2},"
                + "{\"trip_id\":\"a\",\"k\":5,\"t\":0,\"x\":54.3,\"y\":18.4},{\"trip_id\":\"zz\",\"k\":9,\"t\":60,\"x\":1,\"y\":2}]}");
        assertEquals(List.of("c=1min", "a=10:02", "b=10:04"), shown(d));
        assertEquals(Integer.valueOf(7), d.getk("c"));
        assertEquals(Integer.valueOf(5), d.getk("a"));
        assertEquals(new LatLng(54.3, 18.4), d.getPos("a"));
        assertNull(d.getk("b"));

        // A later reply replaces the earlier one: c loses its live time and vehicle, and b at 30 s
        // rounds down to 0min.
        d.parseITS2("{\"result\":[{\"trip_id\":\"b\",\"k\":6,\"t\":30,\"x\":54.1,\"y\":18.2}]}");
        assertEquals(List.of("b=0min", "a=10:02", "c=10:06"), shown(d));
        assertNull(d.getk("c"));
    }

    @Test
    public void timesPastMidnightComeAfterTheEveningAndShowAsEarlyHours() {
        // Hours of 24 and above mean after midnight: 24:10 shows as 0:10 and 25:05 as 1:05. The 30
        // min goes to m, moving it to 0:20, so it sorts between n and o.
        BusStopData d = timetable("23:50", "24:10 N1 East n", "23:55 N1 East m", "25:05 N1 East o");
        d.parseITS("{\"result\":{\"times\":[{\"line\":\"N1\",\"target\":\"East\",\"min\":30}]}}");
        assertEquals(List.of("n=0:10", "m=30min", "o=1:05"), shown(d));
    }
}
