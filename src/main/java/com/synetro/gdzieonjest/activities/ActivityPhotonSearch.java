/*
 * Searches for a place as the user types and returns the chosen point to the caller. Each edit
 * takes a new request id. A query of two or more characters is first matched at once against the
 * app's loaded stops and places, and 300 ms later, if no further edit came, it is sent to a Photon
 * geocoding server limited to the current city. A response is used only if its id is still
 * current. Local rows are kept and the Photon features are appended after them, skipping
 * duplicates. A tap returns the point's coordinates and name with RESULT_OK. Taps and back presses
 * are logged to Firebase with the query and the result counts.
 */
package com.synetro.gdzieonjest.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.communication.ServerResponseReceiver;
import com.synetro.gdzieonjest.communication.SimpleHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPhotonSearch extends AppCompatActivity implements ServerResponseReceiver {

    private static final String TAG = "Photon";

    private EditText searchInput;
    private ProgressBar progressBar;
    private RecyclerView resultsRecycler;
    private ResultsAdapter adapter;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * debounced search runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the pending debounced search, so that the next edit can cancel it.
     */
    private Runnable searchRunnable;
    /**
     * Raised on each edit of the query; the request that follows carries it. A response is used
     * only when its id equals the current value.
     */
    private int idRequest = 0;
    /**
     * Maps each request id to the time it was sent. It is used only to log the latency when the
     * matching response arrives.
     */
    private final Map<Integer, Long> requestTimestamps = new HashMap<>();

    // For analytics
    private String lastQuery = "";
    /**
     * Tracks the local and Photon row counts behind the current list. Both are reset for each new
     * query and reported with the click and back events.
     */
    private int localCount = 0;
    private int photonCount = 0;

    /**
     * One row of the result list. lat and lon are handed back to the caller on tap, and source
     * tells local rows apart from Photon rows when a response rebuilds the list.
     */
    private static class PhotonResult {
        final double lat;
        final double lon;
        final String name;
        final String address;
        final int iconResId;
        final String source; // "local" or "photon"

        PhotonResult(double lat, double lon, String name, String address, int iconResId, String source) {
            this.lat = lat;
            this.lon = lon;
            this.name = name;
            this.address = address;
            this.iconResId = iconResId;
            this.source = source;
        }
    }

    private final List<PhotonResult> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photon_search);
        EdgeToEdge.setupWindowInsets(this, R.id.photonSearchMainView);

        searchInput = findViewById(R.id.etPhotonSearch);
        progressBar = findViewById(R.id.pbPhotonSearch);
        resultsRecycler = findViewById(R.id.rvPhotonResults);

        adapter = new ResultsAdapter();
        resultsRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultsRecycler.setAdapter(adapter);

        searchInput.requestFocus();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (searchRunnable != null) {
                    // Cancelling the pending search means only the last edit within 300 ms is
                    // sent. For example, typing "ry" and then "ryn" quickly sends only "ryn".
                    handler.removeCallbacks(searchRunnable);
                }
                // Taking a new id on each edit makes every earlier request still in flight stale.
                idRequest++;

                final String query = s.toString().trim();
                // A query shorter than two characters empties the list and hides the spinner. The
                // id already taken makes any response still on its way stale.
                if (query.length() < 2) {
                    results.clear();
                    showSpinner(false);
                    adapter.notifyDataSetChanged();
                    return;
                }

                // Local search (instant, synchronous)
                searchLocalStops(query);

                // Photon search (debounced 300ms, async)
                searchRunnable = () -> performSearch(query);
                // The lambda captures this edit's query. performSearch reads idRequest when it
                // runs, and that is still this edit's id, because any later edit would have
                // removed this runnable.
                handler.postDelayed(searchRunnable, 300);
            }
        });
    }

    /**
     * Clears every row, including Photon rows from the previous query, and both counts. It then
     * fills in up to five local matches: a stop name containing the query, case-insensitive in the
     * default locale. Names are deduplicated exactly as written.
     */
    private void searchLocalStops(String query) {
        lastQuery = query;
        results.clear();
        localCount = 0;
        photonCount = 0;
        String lowerQuery = query.toLowerCase(Locale.getDefault());

        // If stops are not loaded, the list stays empty here. The Photon search is still
        // scheduled.
        if(Buslive.busStops==null) {
            adapter.notifyDataSetChanged();
            return;
        }

        Map<String, com.synetro.gdzieonjest.stops.Stop> allStops = Buslive.busStops.getStops();
        Map<String, com.synetro.gdzieonjest.stops.Stop> allPlaces = Buslive.busStops.getPlaces();

        int count = 0;
        final int maxLocal = 5;

        // Deduplicate by name
        java.util.Set<String> seenNames = new java.util.HashSet<>();

        // Stops are searched before places, so stops take the five slots first.
        Map[] mapsToSearch = {allStops, allPlaces};
        for (Map map : mapsToSearch) {
            if (map == null) continue;
            for (Object obj : map.values()) {
                com.synetro.gdzieonjest.stops.Stop stop = (com.synetro.gdzieonjest.stops.Stop) obj;
                // Entries without a name or a position can't be shown or returned, so they are
                // skipped.
                if (stop.name != null && stop.pos != null) {
                    if (stop.name.toLowerCase(Locale.getDefault()).contains(lowerQuery)
                            && !seenNames.contains(stop.name)) {
                        seenNames.add(stop.name);
                        String lines = "";
                        if (stop.lineList != null && !stop.lineList.isEmpty()) {
                            // The subtitle lists the stop's lines using the list's string form,
                            // prefixed with the Polish word for lines.
                            lines = "linie: " + stop.lineList;
                        }
                        // The stop position's x is used as latitude and y as longitude.
                        results.add(new PhotonResult(
                                stop.pos.x, stop.pos.y, stop.name, lines,
                                R.drawable.ph_icon_bus_stop, "local"
                        ));
                        count++;
                        if (count >= maxLocal) break;
                    }
                }
            }
            // The inner break only leaves the current map. This second check stops the outer loop
            // as well.
            if (count >= maxLocal) break;
        }

        localCount = count;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds and sends one Photon request for the query. The server comes from remote config
     * "PhotonServerUrl", or a fixed public Photon host when that is null or empty.
     */
    private void performSearch(String query) {
        showSpinner(true);

        String serverUrl = Firebase.getConfigString("PhotonServerUrl");
        if (serverUrl == null || serverUrl.isEmpty()) {
            serverUrl = "https://photon.komoot.io";
        }

        double[] bounds = Buslive.city.getBoundsArray();
        // The city position is sent as lat/lon to bias ranking toward the city.
        double baseLat = Buslive.city.getPos().x;
        double baseLon = Buslive.city.getPos().y;

        // Get device language and check support
        String deviceLang = Locale.getDefault().getLanguage();
        String photonLang;
        // Only German, English and French are passed through. Any other device language sends
        // "default".
        if ("de".equals(deviceLang) || "en".equals(deviceLang) || "fr".equals(deviceLang)) {
            photonLang = deviceLang;
        } else {
            photonLang = "default";
        }

        try {
            // The query is encoded as UTF-8 form data, so spaces become "+". If encoding throws,
            // the raw query is sent.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e1) {}

        String photonUrl = serverUrl + "/api"
                + "?q=" + query
                + "&lat=" + baseLat
                + "&lon=" + baseLon
                + "&limit=15"
                + "&bbox=" + bounds[1] + "," + bounds[0] + "," + bounds[3] + "," + bounds[2]
                + "&lang=" + photonLang;

        // The send time is stored under the same id that SimpleHttp passes back to
        // ServerReponseReceived.
        requestTimestamps.put(idRequest, System.currentTimeMillis());
        Debug.log(TAG, "-> request #" + idRequest + ": " + photonUrl);
        new SimpleHttp(photonUrl, this, idRequest).call();
    }

    @Override
    public void ServerReponseReceived(String result, int id) {
        Long startTimestamp = requestTimestamps.remove(id);
        final long elapsed = startTimestamp != null ? (System.currentTimeMillis() - startTimestamp) : -1;

        // The spinner is left as it is: a newer request is pending, or a short query hid it.
        if (id != idRequest) {
            Debug.log(TAG, "<- response #" + id + " STALE (discarded), " + elapsed + "ms");
            return;
        }

        Debug.log(TAG, "<- response #" + id + ": " + elapsed + "ms, " + (result != null ? result.length() : 0) + " bytes");
        // Only the current response hides the spinner. A stale one leaves it alone.
        showSpinner(false);

        // Keep local results, then add Photon
        List<PhotonResult> localResults = new ArrayList<>();
        // Local rows are recognised by their source.
        for (PhotonResult r : results) {
            if ("local".equals(r.source)) {
                localResults.add(r);
            }
        }
        // The list is rebuilt from the local rows of the current query alone, so Photon rows from
        // any earlier response are dropped. A null or empty body leaves only the local rows.
        results.clear();
        results.addAll(localResults);

        if (result == null || result.isEmpty()) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Collect names from local results for deduplication
        java.util.Set<String> localNames = new java.util.HashSet<>();
        for (PhotonResult lr : localResults) {
            localNames.add(lr.name);
        }

        try {
            JSONObject response = new JSONObject(result);
            JSONArray features = response.getJSONArray("features");

            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject geometry = feature.getJSONObject("geometry");
                JSONArray coords = geometry.getJSONArray("coordinates");
                // GeoJSON coordinates are longitude first, then latitude.
                double pLon = coords.getDouble(0);
                double pLat = coords.getDouble(1);

                JSONObject props = feature.getJSONObject("properties");
                // Missing properties become "" so the builders below can test them with isEmpty.
                String pName = props.optString("name", "");
                String pStreet = props.optString("street", "");
                String pHouseNumber = props.optString("housenumber", "");
                String pCity = props.optString("city", "");
                String pDistrict = props.optString("district", "");
                String pType = props.optString("type", "");
                String pOsmValue = props.optString("osm_value", "");
                String pOsmKey = props.optString("osm_key", "");

                String displayName = buildDisplayName(pName, pStreet, pHouseNumber);
                String address = buildAddress(pCity, pDistrict, pType, pOsmValue);
                int iconRes = getIconForResult(pType, pOsmKey, pOsmValue);

                // A local name is dropped. Otherwise city and district are part of the key, so equal
                // names in different districts are all kept, e.g. "Rynek|Wrocław|Stare Miasto".
                String dedupKey = displayName + "|" + pCity + "|" + pDistrict;
                if (!localNames.contains(displayName) && !localNames.contains(dedupKey)) {
                    localNames.add(dedupKey);
                    results.add(new PhotonResult(pLat, pLon, displayName, address, iconRes, "photon"));
                }
            }
        } catch (Exception e) {
            // Any parse failure ends the loop. Rows added before it stay and are still shown.
            Debug.log(TAG, "Parse error: " + e.getMessage());
        }

        // localCount is from the same query whose local rows were kept. The difference is
        // therefore the number of Photon rows added, e.g. 12 rows with 3 local gives 9.
        photonCount = results.size() - localCount;
        Debug.log(TAG, "   results: " + results.size() + " (local: " + localCount + ", photon: " + photonCount + ")");
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins city and district with ", " and then adds a type label after a middle dot. For
     * example, "Wrocław", "Krzyki" and type "street" give "Wrocław, Krzyki · ulica". Empty parts
     * and their separators are left out.
     */
    private String buildAddress(String city, String district, String type, String osmValue) {
        StringBuilder sb = new StringBuilder();
        if (!city.isEmpty()) sb.append(city);
        if (!district.isEmpty()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(district);
        }
        String typeLabel = osmValueToLabel(type, osmValue);
        if (!typeLabel.isEmpty()) {
            if (sb.length() > 0) sb.append(" \u00b7 ");
            sb.append(typeLabel);
        }
        return sb.toString();
    }

    /**
     * Picks the first matching icon, so the order of checks matters. osm_value matches come before
     * key and type matches, so a shop on a "building" key still gets the shop icon, and a transit
     * value beats everything.
     */
    private int getIconForResult(String photonType, String osmKey, String osmValue) {
        // Bus/tram stops -> our bus stop icon
        if ("bus_stop".equals(osmValue) || "tram_stop".equals(osmValue) || "station".equals(osmValue)
                || "halt".equals(osmValue) || "platform".equals(osmValue) || "stop_position".equals(osmValue)) {
            return R.drawable.ph_icon_bus_stop;
        }
        // Food/drink
        if ("restaurant".equals(osmValue) || "fast_food".equals(osmValue) || "cafe".equals(osmValue)
                || "bar".equals(osmValue) || "pub".equals(osmValue) || "food_court".equals(osmValue)
                || "ice_cream".equals(osmValue) || "biergarten".equals(osmValue)) {
            return R.drawable.ph_icon_food;
        }
        // Shop
        if ("shop".equals(osmKey)) {
            return R.drawable.ph_icon_shop;
        }
        // Streets
        if ("street".equals(photonType) || "highway".equals(osmKey)) {
            return R.drawable.ph_icon_street;
        }
        // City/town/village/district
        if ("city".equals(photonType) || "town".equals(photonType) || "village".equals(photonType)
                || "district".equals(photonType) || "locality".equals(photonType)) {
            return R.drawable.ph_icon_city;
        }
        // Buildings/houses
        if ("house".equals(photonType) || "building".equals(osmKey)) {
            return R.drawable.ph_icon_building;
        }
        // Tourism/amenities
        if ("tourism".equals(osmKey) || "leisure".equals(osmKey) || "amenity".equals(osmKey)) {
            return R.drawable.ph_icon_poi;
        }
        // Default - generic icon
        return R.drawable.ph_icon_generic;
    }

    /**
     * Returns a Polish label for the row's subtitle. The type checks for "street" and "house" run
     * before the value checks, so a feature of type house gets no label even if its osm_value is a
     * stop.
     */
    private String osmValueToLabel(String type, String osmValue) {
        if ("street".equals(type)) return "ulica";
        if ("house".equals(type)) return "";
        if ("bus_stop".equals(osmValue)) return "przystanek";
        if ("tram_stop".equals(osmValue)) return "przystanek";
        if ("station".equals(osmValue)) return "stacja";
        if ("locality".equals(type)) return "miejscowość";
        if ("city".equals(type) || "town".equals(type)) return "miasto";
        if ("district".equals(type)) return "dzielnica";
        return "";
    }

    /**
     * For example, name "Rynek" with no street gives "Rynek", and no name with "Legnicka" and "5"
     * gives "Legnicka 5". A house number without a street is dropped, and all-empty input gives
     * "?".
     */
    private String buildDisplayName(String name, String street, String houseNumber) {
        StringBuilder sb = new StringBuilder();
        if (!name.isEmpty()) sb.append(name);
        if (!street.isEmpty()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(street);
            if (!houseNumber.isEmpty()) sb.append(" ").append(houseNumber);
        }
        if (sb.length() == 0) sb.append("?");
        return sb.toString();
    }

    private void showSpinner(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter reads the activity's results list directly, so each change to that list is
     * followed by notifyDataSetChanged in the code above.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photon_result, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            PhotonResult r = results.get(position);
            holder.iconView.setImageResource(r.iconResId);
            holder.nameView.setText(r.name);
            holder.addressView.setText(r.address);

            // A tap logs the choice, returns "lat", "lng" and "name" extras to the caller with
            // RESULT_OK, and closes the screen.
            holder.itemView.setOnClickListener(v -> {
                trackResultClick(r, position);
                android.content.Intent data = new android.content.Intent();
                data.putExtra("lat", r.lat);
                data.putExtra("lng", r.lon);
                data.putExtra("name", r.name);
                setResult(RESULT_OK, data);
                finish();
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class VH extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView addressView;

            VH(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.ivPhotonIcon);
                nameView = itemView.findViewById(R.id.tvPhotonName);
                addressView = itemView.findViewById(R.id.tvPhotonAddress);
            }
        }
    }

    /**
     * The query and result name are cut to 100 characters before they are sent as event
     * parameters.
     */
    private void trackResultClick(PhotonResult clicked, int position) {
        Bundle params = new Bundle();
        params.putString("query", truncate(lastQuery, 100));
        params.putString("result_name", truncate(clicked.name, 100));
        params.putString("source", clicked.source);
        params.putInt("position", position);
        params.putInt("total_results", results.size());
        params.putInt("local_count", localCount);
        params.putInt("photon_count", photonCount);
        com.synetro.gdzieonjest.Firebase.event("PhotonResultClick", params);
    }

    @Override
    public void onBackPressed() {
        // Track "No" - user pressed back without selecting a result
        if (!lastQuery.isEmpty()) {
            Bundle params = new Bundle();
            params.putString("query", truncate(lastQuery, 100));
            params.putInt("total_results", results.size());
            params.putInt("local_count", localCount);
            params.putInt("photon_count", photonCount);
            com.synetro.gdzieonjest.Firebase.event("PhotonNoClick", params);
        }
        super.onBackPressed();
    }

    private static String truncate(String s, int max) {
        // A null string is logged as "". Longer strings keep only their first max characters.
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max) : s;
    }
}
