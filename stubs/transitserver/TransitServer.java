package transitserver;

import static transitserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import transitserver.Network.Stop;
import transitserver.Network.Trip;

/**
 * Stand-in for the app's own server: the live-vehicle RPC ("bin") server, the api server (stops,
 * timetables, line lists, events), the central report endpoint, the Photon place search and a bike-station
 * feed, all answering from the made-up networks of {@link Network}. Everything listens on localhost over
 * https; for city i of City.getCities():
 * <ul>
 * <li>18000+i: POST /getPositions, /getLines, /ITS, /predictTime (the bin port),</li>
 * <li>18100+i: /api/timetable.php, /api/stops_update.php, /api/event.php, /stops.json, /places.json, /lines,
 * /bikes.xml (the api port; both city ports answer every city path),</li>
 * <li>18200: POST /report (central report) and GET /api?q=&amp;lat=&amp;lon=&amp;limit=&amp;bbox= (Photon).</li>
 * </ul>
 * Start it after a build with {@code java -cp target/classes transitserver.TransitServer} (from the project
 * folder), or in-process with {@link #start()} / {@link #stop()}. The certificate is made at first start
 * in target/transit-server.p12 (password changeit); a client JVM trusts it with
 * -Djavax.net.ssl.trustStore=target/transit-server.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 * {@code java -cp target/classes transitserver.TransitServer assets src/main/assets} writes the app's
 * fallback data assets from the same networks; {@code ... TransitServer cert} only makes the certificate (the
 * build does so before the tests, whose JVM reads its trust store once).
 */
public final class TransitServer {
    static final String KEYSTORE = "target/transit-server.p12";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final int BIN_PORT = 18000, API_PORT = 18100, CENTRAL_PORT = 18200, MARKER_LIMIT = 200;

    private static TransitServer instance;
    /** The bodies of the central reports received, oldest first. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Network> cities = new ArrayList<>();
    private final List<HttpsServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "transit-server");
        t.setDaemon(true);
        return t;
    });

    private TransitServer() {
        for (int i = 0; i < Network.CITIES.length; i++) cities.add(new Network(i));
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("assets")) {
            writeAssets(Paths.get(args[1]));
            return;
        }
        if (args.length == 1 && args[0].equals("cert")) {
            sslContext();
            return;
        }
        start();
        System.out.println("transit server on https://localhost: bin " + BIN_PORT + "+i, api " + API_PORT + "+i, central " + CENTRAL_PORT);
        Thread.currentThread().join();
    }

    /** Starts every listener once; later calls return the running server. */
    public static synchronized TransitServer start() {
        if (instance == null) {
            TransitServer s = new TransitServer();
            try {
                SSLContext ssl = sslContext();
                for (Network c : s.cities) {
                    s.listen(ssl, BIN_PORT + c.index, c);
                    s.listen(ssl, API_PORT + c.index, c);
                }
                s.listen(ssl, CENTRAL_PORT, null);
            } catch (Exception e) {
                s.close();
                throw new IllegalStateException("transit server did not start", e);
            }
            instance = s;
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) instance.close();
        instance = null;
    }

    private void close() {
        for (HttpsServer s : servers) s.stop(0);
        servers.clear();
        pool.shutdownNow();
    }

    private void listen(SSLContext ssl, int port, Network city) throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", ex -> handle(ex, city));
        s.setExecutor(pool);
        s.start();
        servers.add(s);
    }

    /** The certificate for localhost, made with the JDK's keytool when missing. */
    private static SSLContext sslContext() throws Exception {
        File f = new File(KEYSTORE);
        if (!f.exists()) {
            f.getAbsoluteFile().getParentFile().mkdirs();
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", KEYSTORE, "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IllegalStateException("keytool: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex, Network city) {
        int code = 200;
        String out;
        String path = ex.getRequestURI().getPath();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            out = city == null ? central(path, q, body) : city(city, path, q, body);
            if (out == null) { code = 404; out = "{}"; }
        } catch (Exception e) {
            code = 500;
            out = Json.write(obj("error", String.valueOf(e)));
        }
        try (OutputStream os = ex.getResponseBody()) {
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".xml") ? "application/xml" : path.equals("/lines") ? "text/csv" : "application/json");
            ex.sendResponseHeaders(code, b.length);
            os.write(b);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private String city(Network c, String path, Map<String, String> q, String body) {
        Object req = body.isBlank() ? null : Json.parse(body);
        Map<String, Object> p = req instanceof Map && ((Map<?, ?>) req).get("params") instanceof Map ? map(((Map<?, ?>) req).get("params")) : new HashMap<>();
        switch (path) {
            case "/getPositions": return Json.write(obj("result", positions(c, p)));
            case "/getLines": return Json.write(obj("result", lineGroups(c)));
            case "/ITS": return Json.write(obj("result", obj("times", its(c, p))));
            case "/predictTime": return Json.write(obj("result", predict(c, p)));
            case "/api/timetable.php": return Json.write(timetable(c, q));
            case "/api/stops_update.php": return Json.write(obj("stops_size", c.stopsJson.getBytes(StandardCharsets.UTF_8).length, "stops_md5", c.stopsMd5));
            case "/api/event.php": return "{}";
            case "/stops.json": return c.stopsJson;
            case "/places.json": return c.placesJson;
            case "/lines": return c.linesCsv;
            case "/bikes.xml": return bikes(c);
            default: return null;
        }
    }

    private String central(String path, Map<String, String> q, String body) {
        if (path.equals("/report")) {
            reports.add(body);
            return "{}";
        }
        if (path.equals("/api")) return photon(q);
        return null;
    }

    // ---- bin port ----

    private static Map<String, Object> positions(Network c, Map<String, Object> p) {
        double now = c.now();
        Map<String, Object> rect = p.get("rect") instanceof Map ? map(p.get("rect")) : null;
        List<?> selected = p.get("selected") instanceof List ? (List<?>) p.get("selected") : List.of();
        Double radarX = num(p, "radarX"), radarY = num(p, "radarY"), radius = num(p, "radius");
        Double targetX = num(p, "targetX"), targetY = num(p, "targetY"), targetRadius = num(p, "targetRadius");
        boolean radar = radarX != null && radarY != null && radius != null && radius > 0;
        boolean target = targetX != null && targetY != null && targetRadius != null && targetRadius > 0;
        List<Object> markers = new ArrayList<>();
        for (Trip t : c.running(now)) {
            double[] v = Network.position(t, now);
            if (!selected.isEmpty() && !selected.contains(t.line.name)) continue;
            if (rect != null && (v[0] > num(rect, "northeastLat") || v[0] < num(rect, "southwestLat")
                    || v[1] > num(rect, "northeastLon") || v[1] < num(rect, "southwestLon"))) continue;
            if (radar && Network.km(radarX, radarY, v[0], v[1]) > radius) continue;
            if (target && approach(t, now, v, targetX, targetY, targetRadius) == null) continue;
            markers.add(obj("k", t.key, "x", Network.round6(v[0]), "y", Network.round6(v[1]), "angle", (int) v[3], "name", t.line.name));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("showAdMob", true);
        if (markers.size() > MARKER_LIMIT) r.put("tooManyResults", true);
        else r.put("markers", markers);
        List<Object> cars = new ArrayList<>();
        for (int j = 0; j < 4; j++) {
            double[] q = Network.move(c.lat, c.lon, 30 + 90 * j, 0.4 + 0.3 * j);
            cars.add(obj("id", "C" + (j + 1), "x", q[0], "y", q[1]));
        }
        r.put("traficar", cars);
        Trip sel = num(p, "selectedKey") == null ? null : c.runningTrip(num(p, "selectedKey").intValue(), now);
        if (sel != null) {
            double[] v = Network.position(sel, now);
            Stop[] s = sel.stops();
            List<Object> places = new ArrayList<>(), names = new ArrayList<>();
            for (Stop st : s) places.add(obj("stop_id", st.id));
            for (int i = (int) v[2] + 1; i < s.length; i++) names.add(s[i].name);
            r.put("selectedKey", sel.key);
            r.put("selDelay", 0);
            r.put("selectedPath", track(c, sel, now, v));
            r.put("predictedPath", ahead(sel, v));
            r.put("trip_places", places);
            r.put("trackDescription", names);
            r.put("headsign", sel.last().name);
            r.put("trip_id", String.valueOf(sel.key));
            r.put("vehicleData", vehicleData(c, sel));
            Integer user = approach(sel, now, v, num(p, "x"), num(p, "y"), 1.0);
            if (user != null) r.put("userApproachIn", user);
            Integer tgt = approach(sel, now, v, targetX, targetY, target ? targetRadius : 1.0);
            if (tgt != null) r.put("targetApproachIn", tgt);
        }
        Trip pin = num(p, "pinnedKey") == null ? null : c.runningTrip(num(p, "pinnedKey").intValue(), now);
        if (pin != null) {
            double[] v = Network.position(pin, now);
            r.put("pin", obj("selectedKey", pin.key, "selectedPath", track(c, pin, now, v), "predictedPath", ahead(pin, v)));
        }
        return r;
    }

    /**
     * The selected vehicle's data, made up from its key and its line's type: trams of 3 or 5 sections, standard
     * or articulated buses (with a plate: name's first letters and the key's last digits).
     */
    private static Map<String, Object> vehicleData(Network c, Trip t) {
        boolean tram = t.line.type == 'T', large = t.key % 2 == 1;
        Map<String, Object> d = obj("side", String.valueOf((tram ? 3000 : 7000) + t.key % 1000), "type", tram ? "tram" : "bus",
                "ac", t.key % 3 == 0 ? 0 : 1, "lowFloor", t.key % 4 == 0 ? 0 : 1,
                "capacity", tram ? (large ? 220 : 150) : (large ? 140 : 90), "seats", tram ? (large ? 60 : 40) : (large ? 45 : 30),
                "desc", tram ? (large ? "Tram, 5 sections" : "Tram, 3 sections") : (large ? "Articulated bus 18 m" : "Standard bus 12 m"));
        if (!tram) d.put("plate", String.format(Locale.ROOT, "%s %05d", c.name.substring(0, 2).toUpperCase(Locale.ROOT), t.key % 100000));
        return d;
    }

    /** The way behind the vehicle: the stops passed, then where it is now; t in unix seconds. */
    private static List<Object> track(Network c, Trip t, double now, double[] v) {
        List<Object> r = new ArrayList<>();
        Stop[] s = t.stops();
        for (int i = 0; i <= (int) v[2]; i++) r.add(obj("x", s[i].x, "y", s[i].y, "t", c.unix(t.at(i))));
        r.add(obj("x", Network.round6(v[0]), "y", Network.round6(v[1]), "t", c.unix(now)));
        return r;
    }

    /** The way ahead: where the vehicle is now, then the stops still to come. */
    private static List<Object> ahead(Trip t, double[] v) {
        List<Object> r = new ArrayList<>();
        r.add(obj("x", Network.round6(v[0]), "y", Network.round6(v[1])));
        Stop[] s = t.stops();
        for (int i = (int) v[2] + 1; i < s.length; i++) r.add(obj("x", s[i].x, "y", s[i].y));
        return r;
    }

    /** Seconds until the trip reaches its stop still ahead nearest to x,y within km, or null. */
    private static Integer approach(Trip t, double now, double[] v, Double x, Double y, double km) {
        if (x == null || y == null) return null;
        Stop[] s = t.stops();
        int best = -1;
        for (int i = (int) v[2] + 1; i < s.length; i++)
            if (Network.km(x, y, s[i].x, s[i].y) <= km && (best < 0 || Network.km(x, y, s[i].x, s[i].y) < Network.km(x, y, s[best].x, s[best].y))) best = i;
        return best < 0 ? null : (int) Math.round((t.at(best) - now) * 60);
    }

    /** Trams, buses, night lines, others: the four groups of the line picker. */
    private static List<Object> lineGroups(Network c) {
        List<Object> g = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            List<String> names = new ArrayList<>();
            for (Network.Line l : c.lines) if (Network.group(l) == i) names.add(l.name);
            g.add(names);
        }
        return g;
    }

    /** Minutes until the next departures of each asked line and direction at the stop nearest X,Y. */
    private static List<Object> its(Network c, Map<String, Object> p) {
        double now = c.now();
        List<Map<String, Object>> times = new ArrayList<>();
        Stop stop = num(p, "X") == null ? null : c.nearestStop(num(p, "X"), num(p, "Y"));
        if (stop != null && p.get("my_lines") instanceof List)
            for (Object o : (List<?>) p.get("my_lines")) {
                Map<String, Object> pair = map(o);
                for (Trip t : c.trips(now - 60, now + 60)) {
                    if (!t.line.name.equals(pair.get("line")) || !t.last().name.equals(pair.get("dir"))) continue;
                    Stop[] s = t.stops();
                    for (int i = 0; i < s.length - 1; i++)
                        if (s[i].parent.equals(stop.id) && t.at(i) >= now && t.at(i) <= now + 60)
                            times.add(obj("line", t.line.name, "target", t.last().name, "min", (int) (t.at(i) - now)));
                }
            }
        times.sort(Comparator.comparingInt(m -> (Integer) m.get("min")));
        return new ArrayList<>(times);
    }

    /** For each running trip asked: its key, where it is and the seconds to its stop nearest x,y. */
    private static List<Object> predict(Network c, Map<String, Object> p) {
        double now = c.now();
        List<Object> r = new ArrayList<>();
        Double x = num(p, "x"), y = num(p, "y");
        if (x == null || y == null || !(p.get("trip_ids") instanceof List)) return r;
        for (Object id : (List<?>) p.get("trip_ids")) {
            Trip t;
            try {
                t = c.runningTrip(Integer.parseInt(String.valueOf(id)), now);
            } catch (NumberFormatException e) {
                continue;
            }
            if (t == null) continue;
            Stop[] s = t.stops();
            int best = 0;
            for (int i = 1; i < s.length; i++) if (Network.km(x, y, s[i].x, s[i].y) < Network.km(x, y, s[best].x, s[best].y)) best = i;
            double[] v = Network.position(t, now);
            r.add(obj("trip_id", String.valueOf(id), "k", t.key, "t", (int) Math.round((t.at(best) - now) * 60), "x", Network.round6(v[0]), "y", Network.round6(v[1])));
        }
        return r;
    }

    // ---- api port ----

    /** Departures from 10 minutes ago to 2 hours ahead at a platform (place_id) or all of a stop's (stop_id). */
    private static Map<String, Object> timetable(Network c, Map<String, String> q) {
        double now = c.now(), midnight = Math.floor(now / 1440) * 1440;
        String place = q.get("place_id"), stop = q.get("stop_id");
        List<Object[]> rows = new ArrayList<>();
        for (Trip t : c.trips(now - 70, now + 120)) {
            Stop[] s = t.stops();
            for (int i = 0; i < s.length - 1; i++) {
                double d = t.at(i);
                if ((place != null ? s[i].id.equals(place) : s[i].parent.equals(stop)) && d >= now - 10 && d <= now + 120 && d >= midnight)
                    rows.add(new Object[]{d, obj("t", hm((int) (d - midnight)), "dir", t.last().name, "name", t.line.name,
                            "lat", String.valueOf(t.last().x), "lon", String.valueOf(t.last().y), "trip_id", String.valueOf(t.key))});
            }
        }
        rows.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        List<Object> items = new ArrayList<>();
        for (Object[] o : rows.subList(0, Math.min(40, rows.size()))) items.add(o[1]);
        return obj("curTime", hm((int) (now - midnight)), "items", items);
    }

    private static String hm(int minutes) {
        return minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
    }

    /** A bike station beside each stop; the counts change every 5 minutes. */
    private static String bikes(Network c) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<markers><country><city name=\"" + c.name + "\">\n");
        long tick = (long) (c.now() / 5);
        for (Stop s : c.stops) {
            double[] q = Network.move(s.x, s.y, 225, 0.05);
            x.append(String.format(Locale.ROOT, "<place uid=\"%s\" lat=\"%s\" lng=\"%s\" name=\"Bikes %s\" bikes=\"%d\" bike_racks=\"10\"/>\n",
                    s.id, q[0], q[1], s.name, Math.floorMod(tick + 7L * Integer.parseInt(s.id), 11L)));
        }
        return x.append("</city></country></markers>\n").toString();
    }

    // ---- central port ----

    /** Photon-style GeoJSON: the stops and platforms of the city nearest lat/lon whose name holds q. */
    private String photon(Map<String, String> q) {
        double lat = Double.parseDouble(q.getOrDefault("lat", "0")), lon = Double.parseDouble(q.getOrDefault("lon", "0"));
        // Photon searches all of its places and only uses lat/lon to rank results near that point
        // higher. This stub instead answers only from the one city whose centre is nearest to
        // lat/lon, and only from that city's stops and platforms. A missing lat or lon counts as
        // 0.
        Network c = cities.get(0);
        for (Network n : cities) if (Network.km(lat, lon, n.lat, n.lon) < Network.km(lat, lon, c.lat, c.lon)) c = n;
        String term = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(q.getOrDefault("limit", "15"));
        String[] bbox = q.containsKey("bbox") ? q.get("bbox").split(",") : null; // minLon,minLat,maxLon,maxLat
        List<Stop> all = new ArrayList<>(c.stops);
        all.addAll(c.places);
        List<Object> features = new ArrayList<>();
        for (Stop s : all) {
            // Matching is a plain case-insensitive substring test on the name. Photon also matches
            // prefixes and tolerates typos, so a misspelled term finds nothing here that Photon
            // could still find.
            if (term.isEmpty() || !s.name.toLowerCase(Locale.ROOT).contains(term) || features.size() >= limit) continue;
            if (bbox != null && bbox.length == 4 && (s.y < Double.parseDouble(bbox[0]) || s.x < Double.parseDouble(bbox[1])
                    || s.y > Double.parseDouble(bbox[2]) || s.x > Double.parseDouble(bbox[3]))) continue;
            boolean platform = !s.parent.isEmpty();
            features.add(obj("type", "Feature", "geometry", obj("type", "Point", "coordinates", List.of(s.y, s.x)),
                    "properties", obj("name", s.name, "city", c.name, "district", platform ? "-> " + s.direction : "", "type", "house",
                            "osm_key", platform ? "public_transport" : "highway", "osm_value", platform ? "platform" : "bus_stop")));
        }
        return Json.write(obj("type", "FeatureCollection", "features", features));
    }

    // ---- assets ----

    /** Writes the app's fallback files: <code>_places.json, _lines.csv, and _stops.json (for LIZ/PRA/ZAG the CSV stops and places that StopsParser reads instead). */
    static void writeAssets(Path dir) throws Exception {
        Files.createDirectories(dir);
        for (int i = 0; i < Network.CITIES.length; i++) {
            Network c = new Network(i);
            String base = c.code.toLowerCase(Locale.ROOT);
            Files.writeString(dir.resolve(base + "_places.json"), c.placesJson);
            Files.writeString(dir.resolve(base + "_lines.csv"), c.linesCsv);
            if (List.of("LIZ", "PRA", "ZAG").contains(c.code)) {
                Files.writeString(dir.resolve(base + "_stops.csv"), csv(c.stops));
                Files.writeString(dir.resolve(base + "_places.csv"), csv(c.places));
            } else {
                Files.writeString(dir.resolve(base + "_stops.json"), c.stopsJson);
            }
        }
    }

    /** Columns as StopsParser reads them: 0 id, 1 x, 2 y, 4 name, 5 direction, 6 lines (3 is the parent). */
    private static String csv(List<Stop> stops) {
        StringBuilder b = new StringBuilder("id,x,y,parent_id,name,direction,line_list\n");
        for (Stop s : stops)
            b.append(String.join(",", s.id, String.valueOf(s.x), String.valueOf(s.y), s.parent, s.name, s.direction, "\"" + String.join(",", s.lines) + "\"")).append('\n');
        return b.toString();
    }

    // ---- small helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    private static Double num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Double ? (Double) v : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
