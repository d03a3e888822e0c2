/*
 * A top-anchored search dialog that first shows up to three places from history. Once at least two
 * characters are typed, it lists up to five matching local stops and places. After a 300 ms pause
 * with no further edit, it queries a geocoding server limited to the current city's bounds and
 * appends the new results below the local rows. Each edit increments idRequest, and only the reply
 * tagged with the current value is shown. Picking a row logs an analytics event, passes the
 * coordinates, name and icon to the listener and closes the dialog. Closing after a typed query
 * without a pick logs a no-click event instead.
 */
package com.synetro.gdzieonjest.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.PlacesHistory;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.communication.ServerResponseReceiver;
import com.synetro.gdzieonjest.communication.SimpleHttp;
import com.synetro.gdzieonjest.models.MyPoint;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotonSearchBottomSheet extends DialogFragment implements ServerResponseReceiver {

    private static final String TAG = "Photon";

    private EditText searchInput;
    private ProgressBar progressBar;
    private RecyclerView resultsRecycler;
    private ResultsAdapter adapter;

    /**
     * Bound to the looper of the thread that constructs the fragment; it only delays and cancels
     * the search runnable.
     */
    private Handler handler = new Handler();
    /**
     * The pending delayed search, kept so that a later edit or onDestroyView can cancel it before
     * it fires.
     */
    private Runnable searchRunnable;
    /**
     * Incremented on each edit of the query; the search that follows carries it. Only the response
     * carrying the current value is shown, so a reply to an earlier query is dropped.
     */
    private int idRequest = 0;
    /**
     * Send time for each request id, removed when the matching reply arrives, so latency can be
     * logged even for replies that are discarded.
     */
    private final Map<Integer, Long> requestTimestamps = new HashMap<>();
    /**
     * Last query of two or more characters that reached the local search. A result click clears
     * it, so onDestroyView reports a no-click only when something was typed and nothing was
     * picked.
     */
    private String lastQuery = "";

    /**
     * The single list the adapter reads. The history, local-search and server-reply paths each
     * clear and refill it, then notify the adapter.
     */
    private final List<PhotonResult> results = new ArrayList<>();

    public interface OnPlaceSelectedListener {
        void onPlaceSelected(double lat, double lon, String name, int iconResId);
    }

    /**
     * Optional; when unset, a click still logs and dismisses, and only the callback is skipped.
     */
    private OnPlaceSelectedListener listener;

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131951991);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Resizing for the soft keyboard keeps the result list above the keyboard instead of
        // underneath it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the dialog to full width and content height, pins it to the top and dims what
        // lies behind by 0.4. The checks skip this when there is no dialog or window.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            params.dimAmount = 0.4f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558447, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Firebase.event("PhotonSearchOpen");

        searchInput = view.findViewById(R.id.photon_input);
        progressBar = view.findViewById(R.id.photon_progress);
        resultsRecycler = view.findViewById(R.id.photon_results);

        adapter = new ResultsAdapter();
        resultsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsRecycler.setAdapter(adapter);

        // Auto-focus and show keyboard
        searchInput.requestFocus();
        // Posted 100 ms later rather than called directly, so the keyboard request runs after this
        // setup has returned. SHOW_IMPLICIT leaves the system free to decline it.
        searchInput.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }, 100);

        // The field starts empty, so history rows are the first content shown.
        showRecentSearches();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any search still waiting out its 300 ms delay is cancelled. idRequest advances
                // even when no new search follows, so a reply already in flight becomes stale and
                // is dropped.
                if (searchRunnable != null) handler.removeCallbacks(searchRunnable);
                idRequest++;

                String query = s.toString().trim();
                // Below two characters no search runs: one character leaves an empty list, and an
                // empty field brings history back. The progress bar is hidden because the pending
                // reply will now be discarded.
                if (query.length() < 2) {
                    results.clear();
                    progressBar.setVisibility(View.GONE);
                    if (query.isEmpty()) {
                        showRecentSearches();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }

                // Local matches appear immediately, but the server request fires only if no
                // further edit arrives within 300 ms. Example: typing three letters quickly from
                // an empty field runs the local search twice and sends one request, tagged 3.
                searchLocalStops(query);

                // The runnable captures this edit's query text. performSearch reads idRequest when
                // it runs, and by then the value still belongs to this edit, since any later edit
                // would have cancelled the runnable.
                searchRunnable = () -> performSearch(query);
                handler.postDelayed(searchRunnable, 300);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Prevents a pending search from firing after the views are gone.
        if (searchRunnable != null) handler.removeCallbacks(searchRunnable);
        // If user closed without clicking a result, track it
        if (!lastQuery.isEmpty()) {
            Bundle params = new Bundle();
            params.putString("query", truncate(lastQuery, 100));
            params.putInt("total_results", results.size());
            params.putInt("local_count", localCount);
            params.putInt("photon_count", photonCount);
            Firebase.event("PhotonNoClick", params);
        }
    }

    /**
     * Fills the list from history slots 1 to 3, stopping at the first empty name, so any slot
     * after a gap is not shown. Rows without a stored icon get the same fallback icon
     * getIconForResult uses. Nothing changes when the fragment has no context.
     */
    private void showRecentSearches() {
        Context context = getContext();
        if (context == null) return;

        results.clear();
        for (int i = 1; i <= 3; i++) {
            String name = PlacesHistory.getName(i, context);
            if (name.isEmpty()) break;
            MyPoint pos = PlacesHistory.getPos(i, context);
            int icon = PlacesHistory.getIcon(i, context);
            if (icon == 0) icon = 2131231086;
            results.add(new PhotonResult(pos.x, pos.y, name, "", icon, "history"));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Row counts for analytics. Both reset at each local search; localCount is set there and
     * photonCount by the latest non-stale server reply.
     */
    private int localCount = 0;
    private int photonCount = 0;

    /**
     * Case-insensitive substring match over stops, then places, keeping the first entry for each
     * exact name and stopping at five rows. Example: query "ma" with "Main Square" twice among
     * stops and once among places gives one row. The list and counters are reset first, so server
     * rows from the previous query disappear.
     */
    private void searchLocalStops(String query) {
        lastQuery = query;
        results.clear();
        localCount = 0;
        photonCount = 0;
        String q = query.toLowerCase(Locale.getDefault());

        // With no stop data loaded, the list stays empty until the server reply fills it.
        if (Buslive.busStops == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        Map<String, com.synetro.gdzieonjest.stops.Stop> stops = Buslive.busStops.getStops();
        Map<String, com.synetro.gdzieonjest.stops.Stop> places = Buslive.busStops.getPlaces();

        Set<String> seenNames = new HashSet<>();

        // Search stops first, then places
        Map<String, com.synetro.gdzieonjest.stops.Stop>[] sources = new Map[]{stops, places};
        int count = 0;
        outer:
        for (Map<String, com.synetro.gdzieonjest.stops.Stop> source : sources) {
            // Either map may be null, in which case it is skipped.
            if (source == null) continue;
            for (com.synetro.gdzieonjest.stops.Stop stop : source.values()) {
                // An entry without a name cannot be labelled and one without a position cannot be
                // placed, so both kinds are skipped.
                if (stop.name == null || stop.pos == null) continue;
                if (stop.name.toLowerCase(Locale.getDefault()).contains(q)) {
                    // Deduplicate by name — same stop name = one entry
                    String nameKey = stop.name;
                    // Deduplication compares exact names, so two names differing only in case both
                    // appear, while both match the query.
                    if (seenNames.contains(nameKey)) continue;
                    seenNames.add(nameKey);

                    String subtitle = "";
                    // The subtitle uses lineList's own string form after the prefix.
                    if (stop.lineList != null && !stop.lineList.isEmpty()) {
                        subtitle = "linie: " + stop.lineList;
                    }

                    results.add(new PhotonResult(
                            stop.pos.x, stop.pos.y,
                            stop.name, subtitle,
                            2131231083,
                            "local"));
                    // The labelled break leaves both loops once five rows exist, so places are
                    // searched only when stops gave fewer than five.
                    if (++count >= 5) break outer;
                }
            }
        }
        localCount = count;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a request biased to the city centre and limited to the city's bounding box, asking
     * for at most 15 features. It sends the request asynchronously, tagged with the current
     * idRequest, and the reply returns through ServerReponseReceived.
     */
    private void performSearch(String query) {
        progressBar.setVisibility(View.VISIBLE);

        // A server address from remote config overrides the built-in default; a null or empty
        // value falls back to the default.
        String serverUrl = Firebase.getConfigString("PhotonServerUrl");
        if (serverUrl == null || serverUrl.isEmpty()) {
            serverUrl = "https://photon.komoot.io";
        }

        double[] bounds = Buslive.city.getBoundsArray();
        double centerLat = Buslive.city.getPos().x;
        double centerLon = Buslive.city.getPos().y;

        // Only de, en and fr are passed through as the language; any other locale sends "default".
        String lang = Locale.getDefault().getLanguage();
        if (!"de".equals(lang) && !"en".equals(lang) && !"fr".equals(lang)) {
            lang = "default";
        }

        try {
            // Encoded as form data in UTF-8, so spaces become plus signs. If encoding throws, the
            // raw text is sent.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e) { /* ignore */ }

        // bbox takes the bounds array entries in the order 1, 0, 3, 2, so this reordering must
        // match the layout getBoundsArray returns.
        String url = serverUrl + "/api"
                + "?q=" + query
                + "&lat=" + centerLat
                + "&lon=" + centerLon
                + "&limit=15"
                + "&bbox=" + bounds[1] + "," + bounds[0] + "," + bounds[3] + "," + bounds[2]
                + "&lang=" + lang;

        // Stored before sending so that the reply handler can compute the round-trip time.
        requestTimestamps.put(idRequest, System.currentTimeMillis());
        Debug.log(TAG, "-> request #" + idRequest + ": " + url);
        new SimpleHttp(url, this, idRequest).call();
    }

    /**
     * Logs latency and drops the reply if a newer edit has happened. Otherwise it keeps the local
     * rows, discards older server rows and appends each parsed feature not already shown.
     */
    @Override
    public void ServerReponseReceived(String response, int idResponse) {
        // Measure roundtrip latency
        Long startTime = requestTimestamps.remove(idResponse);
        // -1 marks a reply with no recorded send time.
        long latencyMs = startTime != null ? (System.currentTimeMillis() - startTime) : -1;

        // Ignore stale responses from older requests
        if (idResponse != idRequest) {
            Debug.log(TAG, "<- response #" + idResponse + " STALE (discarded), " + latencyMs + "ms");
            return;
        }

        Debug.log(TAG, "<- response #" + idResponse + ": " +
                latencyMs + "ms, " +
                (response != null ? response.length() : 0) + " bytes");

        progressBar.setVisibility(View.GONE);

        // Keep local results (source=local), clear previous Photon results
        List<PhotonResult> localResults = new ArrayList<>();
        for (PhotonResult r : results) {
            if ("local".equals(r.source)) localResults.add(r);
        }
        results.clear();
        results.addAll(localResults);

        // A null or empty body leaves just the local rows.
        if (response == null || response.isEmpty()) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Dedup set: seeded with local result names, then filled with "name|city|district" keys
        Set<String> seen = new HashSet<>();
        for (PhotonResult r : localResults) {
            seen.add(r.name);
        }

        try {
            JSONArray features = new JSONObject(response).getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject geometry = feature.getJSONObject("geometry");
                JSONArray coords = geometry.getJSONArray("coordinates");
                // GeoJSON coordinates are longitude first, so index 0 is lon and index 1 is lat.
                double lon = coords.getDouble(0);
                double lat = coords.getDouble(1);

                JSONObject props = feature.getJSONObject("properties");
                // optString with an empty default still yields a row when properties are missing.
                // A missing geometry or properties object throws and ends parsing.
                String name = props.optString("name", "");
                String street = props.optString("street", "");
                String housenumber = props.optString("housenumber", "");
                String city = props.optString("city", "");
                String district = props.optString("district", "");
                String type = props.optString("type", "");
                String osmKey = props.optString("osm_key", "");
                String osmValue = props.optString("osm_value", "");

                String displayName = buildDisplayName(name, street, housenumber);
                String address = buildAddress(city, district, type, osmValue);
                int iconResId = getIconForResult(type, osmKey, osmValue);

                // Skip duplicate results (a local name, or same name, city and district)
                String dedupKey = displayName + "|" + city + "|" + district;
                // Example: a local row "Main Square" suppresses any server feature displayed
                // exactly so. Of two server features "Main Square" in the same city and district,
                // only the first is added; one in another district is also added.
                if (seen.contains(displayName) || seen.contains(dedupKey)) continue;
                seen.add(dedupKey);

                results.add(new PhotonResult(lat, lon, displayName, address, iconResId, "photon"));
            }
        } catch (Exception e) {
            Debug.log(TAG, "Parse error: " + e.getMessage());
        }

        // Derived rather than counted: with 3 local rows and 10 rows in total, photonCount is 7.
        photonCount = results.size() - localCount;
        Debug.log(TAG, "   results: " + results.size() +
                " (local: " + localCount + ", photon: " + photonCount + ")");
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row. Its source decides behaviour: history rows get a delete button and their own
     * click event, and local rows survive server replies.
     */
    private static class PhotonResult {
        final double lat;
        final double lon;
        final String name;
        final String address;
        final int iconResId;
        final String source; // "local", "photon", or "history"

        PhotonResult(double lat, double lon, String name, String address, int iconResId, String source) {
            this.lat = lat;
            this.lon = lon;
            this.name = name;
            this.address = address;
            this.iconResId = iconResId;
            this.source = source;
        }
    }

    /**
     * Joins name and street with a comma, adding the house number only after a street. A number
     * without a street is dropped, and all-empty input gives "?". Example: "Cafe", "Long St" and
     * "5" give "Cafe, Long St 5".
     */
    private String buildDisplayName(String name, String street, String housenumber) {
        StringBuilder sb = new StringBuilder();
        if (!name.isEmpty()) {
            sb.append(name);
        }
        if (!street.isEmpty()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(street);
            if (!housenumber.isEmpty()) {
                sb.append(" ").append(housenumber);
            }
        }
        if (sb.length() == 0) sb.append("?");
        return sb.toString();
    }

    /**
     * Puts the city first, then the district after a comma, then the type label after a middle
     * dot. Each empty part is left out together with its separator. Example: city and district set
     * with type house give "city, district", since house maps to an empty label.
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
     * The checks run in order and the first match wins: transit values, food values, shop key,
     * street, settlement types, house or building, amenities, then a default. Example: osm_key
     * shop with osm_value cafe gets the food icon, because the food check comes first.
     */
    private int getIconForResult(String photonType, String osmKey, String osmValue) {
        // Bus/tram stops
        if ("bus_stop".equals(osmValue) || "tram_stop".equals(osmValue) ||
                "station".equals(osmValue) || "halt".equals(osmValue) ||
                "platform".equals(osmValue) || "stop_position".equals(osmValue)) {
            return 2131231083;
        }
        // Food & drink
        if ("restaurant".equals(osmValue) || "fast_food".equals(osmValue) ||
                "cafe".equals(osmValue) || "bar".equals(osmValue) ||
                "pub".equals(osmValue) || "food_court".equals(osmValue) ||
                "ice_cream".equals(osmValue) || "biergarten".equals(osmValue)) {
            return 2131231085;
        }
        // Shops
        if ("shop".equals(osmKey)) {
            return 2131231088;
        }
        // Streets/roads
        if ("street".equals(photonType) || "highway".equals(osmKey)) {
            return 2131231089;
        }
        // Cities/towns
        if ("city".equals(photonType) || "town".equals(photonType) ||
                "village".equals(photonType) || "district".equals(photonType) ||
                "locality".equals(photonType)) {
            return 2131231084;
        }
        // Buildings/addresses
        if ("house".equals(photonType) || "building".equals(osmKey)) {
            return 2131231082;
        }
        // Amenities
        if ("tourism".equals(osmKey) || "leisure".equals(osmKey) || "amenity".equals(osmKey)) {
            return 2131231087;
        }
        return 2131231086;
    }

    /**
     * An empty label adds nothing to the address.
     */
    private String osmValueToLabel(String type, String osmValue) {
        // type is checked before osmValue, so a street or house result takes its label from its
        // type even when its value is a stop. A house returns empty, so its address carries only
        // city and district.
        if ("street".equals(type)) return "ulica";
        if ("house".equals(type)) return "";
        if ("bus_stop".equals(osmValue))
            return "przystanek";
        if ("tram_stop".equals(osmValue))
            return "przystanek";
        if ("station".equals(osmValue))
            return "stacja";
        if ("locality".equals(type)) return "miejscowo\u015b\u0107";
        if ("city".equals(type) || "town".equals(type)) return "miasto";
        if ("district".equals(type)) return "dzielnica";
        return "";
    }

    /**
     * History clicks log the name, source and position only. Other clicks also log the query and
     * the three list counts.
     */
    private void trackResultClick(PhotonResult result, int position) {
        Bundle params = new Bundle();
        params.putString("result_name", truncate(result.name, 100));
        params.putString("source", result.source);
        params.putInt("position", position);
        if ("history".equals(result.source)) {
            Firebase.event("PhotonHistoryClick", params);
        } else {
            params.putString("query", truncate(lastQuery, 100));
            params.putInt("total_results", results.size());
            params.putInt("local_count", localCount);
            params.putInt("photon_count", photonCount);
            Firebase.event("PhotonResultClick", params);
        }
    }

    /** Truncates to at most maxLen characters; null becomes an empty string. */
    private static String truncate(String s, int maxLen) {
        if (s == null) return "";
        return s.length() > maxLen ? s.substring(0, maxLen) : s;
    }

    /**
     * Reads the outer results list directly, so every change to that list must be followed by a
     * notify call, as each method that fills it does.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(2131558578, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            PhotonResult result = results.get(position);
            holder.iconView.setImageResource(result.iconResId);
            holder.nameView.setText(result.name);
            holder.addressView.setText(result.address);

            // Show delete button only for history items
            boolean isHistory = "history".equals(result.source);
            holder.deleteView.setVisibility(isHistory ? View.VISIBLE : View.GONE);
            if (isHistory) {
                holder.deleteView.setOnClickListener(v -> {
                    // A negative position means the row is not currently bound, so the click is
                    // ignored. History rows are listed alone in slot order from 1, hence pos + 1,
                    // and the list is then rebuilt from history.
                    int pos = holder.getAdapterPosition();
                    if (pos < 0) return;
                    PlacesHistory.remove(pos + 1, v.getContext());
                    showRecentSearches();
                });
            }

            holder.itemView.setOnClickListener(v -> {
                trackResultClick(result, position);
                lastQuery = ""; // cleared so onDestroyView won't report no-click
                if (listener != null) {
                    listener.onPlaceSelected(result.lat, result.lon, result.name,
                            result.iconResId);
                }
                // Dismissal leads to onDestroyView, which now sees an empty lastQuery and logs no
                // no-click event.
                dismiss();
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
            ImageView deleteView;

            VH(View v) {
                super(v);
                iconView = v.findViewById(R.id.photon_item_icon);
                nameView = v.findViewById(R.id.photon_item_name);
                addressView = v.findViewById(R.id.photon_item_address);
                deleteView = v.findViewById(R.id.photon_item_delete);
            }
        }
    }
}
