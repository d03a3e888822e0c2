package transitserver;

import static transitserver.Json.obj;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One city's made-up network for the stand-in server. Each line is a straight run of stops through the
 * city centre (a bearing and a range of stop numbers, minus = the far side); lines on the same bearing
 * share stops. A stop (stops.json) has a platform (places.json, parent_id = the stop) for each direction
 * of travel. Trips leave every headway minutes each way and take SEG minutes between stops, by the clock
 * of the city's time zone.
 */
final class Network {
    static final double SPACING_KM = 0.55;
    static final int SEG = 2;
    static final String[] OCTANTS = {"North", "North-East", "East", "South-East", "South", "South-West", "West", "North-West"};

    /**
     * name, code, lat, lon, zone, lines. A line is type:name:bearing:from:to:headway with type T tram,
     * B bus, N night bus; every line runs all day, so a run sees the same network at any hour. Order is City.getCities() order.
     */
    static final String[][] CITIES = {
            {"Wroclaw", "", "51.107883", "17.038538", "Europe/Warsaw", "T:2:10:-3:3:6 T:33:100:-3:3:8 B:145:55:-3:3:10 B:112:145:-2:3:12 N:240:10:-3:3:30"},
            {"Warszawa", "WAW", "52.229676", "21.012229", "Europe/Warsaw", "T:17:0:-3:3:6 T:25:90:-3:3:8 B:175:45:-3:3:8 B:180:135:-3:2:10 N:250:90:-3:3:30"},
            {"GOP", "GOP", "50.264892", "19.023781", "Europe/Warsaw", "T:6:20:-3:3:10 T:15:110:-2:3:12 B:870:65:-3:3:15 N:205:110:-2:3:30"},
            {"Lodz", "LOD", "51.776667", "19.454722", "Europe/Warsaw", "T:8:0:-3:3:8 T:12:90:-3:3:8 B:86:45:-3:3:12 N:N1:0:-3:3:30"},
            {"Szczecin", "SZZ", "53.428544", "14.552812", "Europe/Warsaw", "T:3:15:-3:3:8 T:9:105:-3:3:10 B:75:60:-3:3:12 N:225:15:-3:3:30"},
            {"Krakow", "KRK", "50.061947", "19.936856", "Europe/Warsaw", "T:52:0:-3:3:6 T:4:90:-3:3:8 B:144:45:-3:3:10 B:179:135:-2:3:12 N:250:0:-3:3:30"},
            {"ZGora", "ZGO", "51.939722", "15.505", "Europe/Warsaw", "B:8:20:-3:3:10 B:17:80:-3:3:12 B:44:140:-2:3:15 N:N1:20:-3:3:40"},
            {"Malaga", "MAL", "36.721261", "-4.4212655", "Europe/Madrid", "B:1:0:-3:3:10 B:11:60:-3:3:12 B:C1:120:-3:3:15 N:N1:60:-3:3:40"},
            {"Gdansk", "GDA", "54.35205", "18.64637", "Europe/Warsaw", "T:2:0:-3:3:8 T:8:90:-3:3:10 B:106:45:-3:3:12 B:130:135:-3:2:15 N:N1:0:-3:3:30"},
            {"Poznan", "POZ", "52.406374", "16.925168", "Europe/Warsaw", "T:5:10:-3:3:8 T:16:100:-3:3:10 B:174:55:-3:3:12 N:231:100:-3:3:30"},
            {"Rome", "ROM", "41.902782", "12.496366", "Europe/Rome", "T:8:0:-3:3:8 B:40:90:-3:3:6 B:64:45:-3:3:8 B:H:135:-3:3:12 N:N8:0:-3:3:30"},
            {"Torino", "TOR", "45.070339", "7.686864", "Europe/Rome", "T:4:0:-3:3:8 T:15:90:-3:3:10 B:55:45:-3:3:12 N:N4:0:-3:3:30"},
            {"Pila", "PIL", "53.151450", "16.737820", "Europe/Warsaw", "B:1:0:-3:3:15 B:5:70:-3:3:20 B:12:130:-2:3:20 N:N1:0:-3:3:60"},
            {"Praga", "PRA", "50.075538", "14.437800", "Europe/Prague", "T:22:0:-3:3:6 T:9:90:-3:3:8 B:135:45:-3:3:10 N:260:90:-3:3:30"},
            {"Lizbona", "LIZ", "38.7222524", "-9.1393366", "Europe/Lisbon", "T:28:0:-3:3:10 T:15:90:-3:3:8 B:711:45:-3:3:12 B:758:135:-3:2:15"},
            {"Zagrzeb", "ZAG", "45.815010", "15.981919", "Europe/Zagreb", "T:6:0:-3:3:6 T:11:90:-3:3:8 B:109:45:-3:3:12 N:231:0:-3:3:30"},
            {"Bialystok", "BIA", "53.1325", "23.1688", "Europe/Warsaw", "B:2:0:-3:3:10 B:10:60:-3:3:12 B:21:120:-3:3:15 N:250:0:-3:3:30"},
    };

    static final class Stop {
        String id, name, parent = "", direction = "";
        double x, y;
        int platforms;
        final Set<String> lines = new LinkedHashSet<>();
    }

    static final class Line {
        int idx, headway;
        String name;
        char type;
        final Stop[][] seq = new Stop[2][]; // platforms in order of travel, per direction

        boolean night() {
            return type == 'N';
        }

        int duration() {
            return (seq[0].length - 1) * SEG;
        }
    }

    static final class Trip {
        Line line;
        int dir, key;
        long t0; // start, in minutes of local time since the epoch

        Stop[] stops() {
            return line.seq[dir];
        }

        Stop last() {
            return stops()[stops().length - 1];
        }

        double at(int i) {
            return t0 + (double) i * SEG;
        }
    }

    final int index;
    final String name, code;
    final double lat, lon;
    final ZoneId zone;
    final List<Stop> stops = new ArrayList<>(), places = new ArrayList<>();
    final List<Line> lines = new ArrayList<>();
    final String stopsJson, placesJson, linesCsv, stopsMd5;

    Network(int index) {
        String[] d = CITIES[index];
        this.index = index;
        name = d[0];
        code = d[1];
        lat = Double.parseDouble(d[2]);
        lon = Double.parseDouble(d[3]);
        zone = ZoneId.of(d[4]);
        Map<String, Stop> byKey = new HashMap<>();
        for (String spec : d[5].split(" ")) {
            String[] f = spec.split(":");
            Line l = new Line();
            l.idx = lines.size();
            l.type = f[0].charAt(0);
            l.name = f[1];
            l.headway = Integer.parseInt(f[5]);
            int bearing = Integer.parseInt(f[2]), from = Integer.parseInt(f[3]), to = Integer.parseInt(f[4]);
            for (int k = from; k <= to; k++) stop(byKey, k, bearing);
            for (int dir = 0; dir < 2; dir++) {
                int n = to - from + 1, travel = dir == 0 ? bearing : bearing + 180;
                int lastK = dir == 0 ? to : from;
                String headsign = stop(byKey, lastK, bearing).name;
                l.seq[dir] = new Stop[n];
                for (int i = 0; i < n; i++) {
                    Stop s = stop(byKey, dir == 0 ? from + i : to - i, bearing);
                    Stop p = byKey.get(s.id + "/" + travel % 360);
                    if (p == null) {
                        p = new Stop();
                        p.id = s.id + (++s.platforms);
                        p.name = s.name;
                        p.parent = s.id;
                        p.direction = headsign;
                        double[] q = move(s.x, s.y, travel + 90, 0.015); // the right-hand side of the road
                        p.x = q[0];
                        p.y = q[1];
                        places.add(p);
                        byKey.put(s.id + "/" + travel % 360, p);
                    }
                    s.lines.add(l.name);
                    p.lines.add(l.name);
                    l.seq[dir][i] = p;
                }
            }
            lines.add(l);
        }
        List<Object> sj = new ArrayList<>(), pj = new ArrayList<>();
        for (Stop s : stops) sj.add(obj("id", s.id, "name", s.name, "x", s.x, "y", s.y, "line_list", String.join(",", s.lines)));
        for (Stop p : places)
            pj.add(obj("id", p.id, "name", p.name, "x", p.x, "y", p.y, "parent_id", p.parent, "line_list", String.join(",", p.lines), "direction", p.direction));
        stopsJson = Json.write(sj);
        placesJson = Json.write(pj);
        StringBuilder csv = new StringBuilder();
        for (Line l : lines) {
            boolean tram = l.type == 'T';
            csv.append(l.name).append(tram ? ",0," : ",3,").append(tram ? "D52B1E" : l.night() ? "222222" : "1E5AA8").append(",FFFFFF,")
                    .append(l.idx).append(',').append(name).append(',').append(l.night()).append(",false,").append(group(l)).append('\n');
        }
        linesCsv = csv.toString();
        stopsMd5 = md5(stopsJson);
    }

    /** The stop k spacings from the centre along bearing (k < 0: the opposite side), made on first use. */
    private Stop stop(Map<String, Stop> byKey, int k, int bearing) {
        int b = Math.floorMod(k < 0 ? bearing + 180 : bearing, 360);
        String key = k == 0 ? "0" : b + ":" + Math.abs(k);
        return byKey.computeIfAbsent(key, x -> {
            Stop s = new Stop();
            s.id = String.valueOf(stops.size() + 1);
            s.name = k == 0 ? "Centre" : OCTANTS[(int) Math.round(b / 45.0) % 8] + " " + Math.abs(k);
            double[] q = move(lat, lon, b, Math.abs(k) * SPACING_KM);
            s.x = q[0];
            s.y = q[1];
            stops.add(s);
            return s;
        });
    }

    /** The getLines group and the CSV group column: 0 trams, 1 buses, 2 night lines. */
    static int group(Line l) {
        return l.type == 'T' ? 0 : l.night() ? 2 : 1;
    }

    // ---- time and trips ----

    /** Local time of the city, in minutes since the epoch. */
    double now() {
        long ms = System.currentTimeMillis();
        return (ms / 1000.0 + offset(ms)) / 60.0;
    }

    int offset(long ms) {
        return zone.getRules().getOffset(Instant.ofEpochMilli(ms)).getTotalSeconds();
    }

    /** Unix seconds of a local minute. */
    long unix(double localMin) {
        return Math.round(localMin * 60) - offset(System.currentTimeMillis());
    }

    /** Trips (both directions, all lines) starting from..to, in local minutes. */
    List<Trip> trips(double from, double to) {
        List<Trip> r = new ArrayList<>();
        for (Line l : lines)
            for (int dir = 0; dir < 2; dir++) {
                long phase = (l.idx * 7L + dir * l.headway / 2) % l.headway;
                for (long t = (long) Math.ceil((from - phase) / l.headway) * l.headway + phase; t <= to; t += l.headway) {
                    Trip trip = new Trip();
                    trip.line = l;
                    trip.dir = dir;
                    trip.t0 = t;
                    trip.key = 1 + index * 10_000_000 + (l.idx * 2 + dir) * 1_000_000 + (int) Math.floorMod(t, 1_000_000L);
                    r.add(trip);
                }
            }
        return r;
    }

    /** Trips on the road now. */
    List<Trip> running(double now) {
        List<Trip> r = new ArrayList<>();
        for (Trip t : trips(now - 60, now)) if (now < t.t0 + t.line.duration()) r.add(t);
        return r;
    }

    Trip runningTrip(int key, double now) {
        for (Trip t : running(now)) if (t.key == key) return t;
        return null;
    }

    /** {x, y, index of the last stop passed, bearing of travel} at the time now. */
    static double[] position(Trip t, double now) {
        Stop[] s = t.stops();
        double e = Math.max(0, (now - t.t0) / SEG);
        int i = Math.min((int) e, s.length - 2);
        double f = Math.min(1, e - i);
        return new double[]{s[i].x + (s[i + 1].x - s[i].x) * f, s[i].y + (s[i + 1].y - s[i].y) * f, i, bearing(s[i].x, s[i].y, s[i + 1].x, s[i + 1].y)};
    }

    // ---- geometry (x = latitude, y = longitude) ----

    static double[] move(double x, double y, double bearingDeg, double km) {
        double b = Math.toRadians(bearingDeg);
        return new double[]{round6(x + km * Math.cos(b) / 111.32), round6(y + km * Math.sin(b) / (111.32 * Math.cos(Math.toRadians(x))))};
    }

    static double km(double x1, double y1, double x2, double y2) {
        double dx = (y2 - y1) * 111.32 * Math.cos(Math.toRadians((x1 + x2) / 2)), dy = (x2 - x1) * 111.32;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static int bearing(double x1, double y1, double x2, double y2) {
        double dx = (y2 - y1) * Math.cos(Math.toRadians(x1)), dy = x2 - x1;
        return (int) Math.floorMod(Math.round(Math.toDegrees(Math.atan2(dx, dy))), 360L);
    }

    static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    Stop nearestStop(double x, double y) {
        Stop best = null;
        for (Stop s : stops) if (best == null || km(x, y, s.x, s.y) < km(x, y, best.x, best.y)) best = s;
        return best;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte v : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", v));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
