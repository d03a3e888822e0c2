/*
 * Lets the user pick which transit lines to follow from a grid of line buttons, narrowed by
 * vehicle type toggles and a search text. onCreate builds the full list data from either
 * LinesMetadata groups or a JSON array of arrays, seeds the selected set from shared preferences,
 * and gives the adapter a separate copy, filteredData. Grid taps, badge taps in LinesWrapper and
 * the clear action update selected and the matching items in both lists, then showSelected
 * refreshes the grid and the badge strip. The selection is written back as a semicolon-joined
 * string on pause and on the done action.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.LineInfo;
import com.synetro.gdzieonjest.LinesMetadata;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.SelectLinesAdapter;
import com.synetro.gdzieonjest.SelectLinesItem;
import com.synetro.gdzieonjest.VehicleType;
import com.synetro.gdzieonjest.settings.PrefKeys;
import com.synetro.gdzieonjest.stops.LinesWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class ActivitySelectLines extends AppCompatActivity implements SelectLinesAdapter.ItemClickListener, LinesWrapper.lineClickListener
{
    private SelectLinesAdapter adapter;
    /**
     * Full list in display order: one button item per line with cols 1 and, for the new parser,
     * separator items whose line is "-" and cols 5. applyFilters always rebuilds the visible list
     * from this one.
     */
    ArrayList<SelectLinesItem> data;
    /**
     * What the grid shows. It is built from new item objects, never the same objects as those in
     * data, so a toggle has to be applied to both lists.
     */
    ArrayList<SelectLinesItem> filteredData;
    /**
     * Line names currently chosen; the source for the saved string, the badges and the selected
     * state in applyFilters. Being a set, re-adding a name read from settings adds no duplicate.
     */
    private TreeSet<String> selected;
    private LinesWrapper linesWrapper;

    GridLayoutManager layoutManager;

    /**
     * Vehicle-type toggles. When all are false no type filtering happens; when several are true a
     * line passes if it matches any one of them.
     */
    private boolean filterBus = false;
    private boolean filterTram = false;
    private boolean filterTube = false;
    private boolean filterOther = false;
    /**
     * Vehicle types present among the loaded lines, left empty when only one type occurs so that
     * the filter bar stays hidden.
     */
    private Set<VehicleType> availableTypes = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lines);

        // Apply edge-to-edge window insets
        EdgeToEdge.setupWindowInsets(this, R.id.lines_root_layout);

        EditText searchInput = findViewById(R.id.line_input);

        ImageView clearBtn = findViewById(R.id.clear_line_text);

        ImageView busFilter = findViewById(R.id.filter_bus);
        ImageView tramFilter = findViewById(R.id.filter_tram);
        ImageView tubeFilter = findViewById(R.id.filter_tube);
        ImageView otherFilter = findViewById(R.id.filter_other);

        View lines_wrapper = findViewById(R.id.lines_wrapper);
        linesWrapper = new LinesWrapper(lines_wrapper);
        linesWrapper.setChangeListener(this);

        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() > 0)
                    clearBtn.setVisibility(View.VISIBLE);
                else
                    clearBtn.setVisibility(View.GONE);

                applyFilters(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        clearBtn.setOnClickListener(v -> {
            searchInput.setText("");
            clearBtn.setVisibility(View.GONE);
            applyFilters("");
        });

        busFilter.setOnClickListener(v -> {
            filterBus = !filterBus;
            updateFilterButtonState(busFilter, filterBus);
            applyFilters(searchInput.getText().toString());
        });

        tramFilter.setOnClickListener(v -> {
            filterTram = !filterTram;
            updateFilterButtonState(tramFilter, filterTram);
            applyFilters(searchInput.getText().toString());
        });

        tubeFilter.setOnClickListener(v -> {
            filterTube = !filterTube;
            updateFilterButtonState(tubeFilter, filterTube);
            applyFilters(searchInput.getText().toString());
        });

        otherFilter.setOnClickListener(v -> {
            filterOther = !filterOther;
            updateFilterButtonState(otherFilter, filterOther);
            applyFilters(searchInput.getText().toString());
        });

        // The set must exist and hold the saved selection before buttons are generated, because
        // showSet reads it to mark each new item.
        selected = new TreeSet<>();
        readLinesFromSettings();

        data = new ArrayList<>();
        // Five spans per row: a line button takes one span and a separator takes five, a full row.
        layoutManager = new GridLayoutManager(this, 5);
        // The city decides which source describes its lines; only the new parser inserts separator
        // rows.
        if(Buslive.city.newLinesParser())
            generateButtons2();
        else
            generateButtons();

        // Must run after the buttons are generated, because it scans data.
        identifyAvailableTypes();
        updateFilterButtonsVisibility(busFilter, tramFilter, tubeFilter, otherFilter);

        RecyclerView recyclerView = findViewById(R.id.rvNumbers);
        // The adapter's view type is used directly as the span count, so it has to stay between 1
        // and 5; adapter is assigned below, before the grid is laid out.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                return adapter.getItemViewType(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Start with every item visible, as a copy separate from data.
        filteredData = deepCopy(data);
        // The adapter starts on data, but showSelected right after switches it to filteredData.
        adapter = new SelectLinesAdapter(this, data);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        showSelected();
    }

    /**
     * Collects the VehicleType of every non-separator line. Example: lines that all map to BUS
     * give one type, which is then cleared so no filter buttons appear; one bus line plus one tram
     * line keep both types.
     */
    private void identifyAvailableTypes() {
        availableTypes.clear();
        for (SelectLinesItem item : data) {
            if (!item.line.equals("-")) {
                VehicleType type = Buslive.city.getVehicleType(item.line);
                availableTypes.add(type);
            }
        }
        if(availableTypes.size() == 1)
            availableTypes.clear(); // do not display filters if all are the same
    }

    /**
     * Hides the whole filter bar when availableTypes is empty; otherwise shows only the buttons
     * whose type occurs (the tube button stands for RAIL) and repaints each from its current
     * toggle.
     */
    private void updateFilterButtonsVisibility(ImageView busFilter, ImageView tramFilter,
                                               ImageView tubeFilter, ImageView otherFilter) {
        LinearLayout filterLayout = findViewById(R.id.filter_buttons_layout);

        // Only show the linear layout if there is more than one enabled filter
        if (availableTypes.isEmpty()) {
            filterLayout.setVisibility(View.GONE);
            return;
        }

        // Make the linear layout visible
        filterLayout.setVisibility(View.VISIBLE);

        // Configure individual buttons visibility
        busFilter.setVisibility(availableTypes.contains(VehicleType.BUS) ? View.VISIBLE : View.GONE);
        tramFilter.setVisibility(availableTypes.contains(VehicleType.TRAM) ? View.VISIBLE : View.GONE);
        tubeFilter.setVisibility(availableTypes.contains(VehicleType.RAIL) ? View.VISIBLE : View.GONE);
        otherFilter.setVisibility(availableTypes.contains(VehicleType.OTHER) ? View.VISIBLE : View.GONE);

        // Update button states
        updateFilterButtonState(busFilter, filterBus);
        updateFilterButtonState(tramFilter, filterTram);
        updateFilterButtonState(tubeFilter, filterTube);
        updateFilterButtonState(otherFilter, filterOther);
    }

    /**
     * Active buttons are tinted white at full opacity, inactive ones use the light text color at
     * 60% opacity.
     */
    private void updateFilterButtonState(ImageView button, boolean isActive) {
        if (isActive) {
            button.setColorFilter(ContextCompat.getColor(this, R.color.white));
            button.setAlpha(1.0f);
        } else {
            button.setColorFilter(ContextCompat.getColor(this, R.color.colorLightText));
            button.setAlpha(0.6f);
        }
    }

    /**
     * Handles a grid tap. The position indexes filteredData, not data, and out-of-range positions
     * are ignored.
     */
    @Override
    public void onItemClick(View view, int position){
        if(position < 0 || position >= filteredData.size())
            return;

        EditText searchInput = findViewById(R.id.line_input);
        if (searchInput != null) {
            // Clear focus from the EditText
            searchInput.clearFocus();

            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }

        // Toggle the tapped copy, then find the same line in data by name and toggle it too, since
        // the two lists hold separate objects. Example: tapping an unselected "12" in the filtered
        // grid marks it selected in both lists and adds "12" to selected.
        SelectLinesItem lineItem = filteredData.get(position);
        lineItem.selected = !lineItem.selected;
        filteredData.set(position, lineItem);

        int ourPos = findPositionByLine(data, lineItem.line);
        if(ourPos >= 0)
        {
            SelectLinesItem dataItem = data.get(ourPos);
            dataItem.selected = !dataItem.selected;
            data.set(ourPos, dataItem);
        }

        // The set follows the new state of the filtered item, not of the data item.
        if(lineItem.selected)
            selected.add(lineItem.line);
        else
            selected.remove(lineItem.line);
        showSelected();
    }

    /**
     * Re-reads the saved selection into the set, which only adds names and never removes any, then
     * refreshes the grid and badges.
     */
    @Override
    public void onResume()  // After a pause OR at startup
    {
        super.onResume();
        readLinesFromSettings();
        showSelected();
    }

    /**
     * Saves on every pause, so leaving the screen by any route keeps the current choice; the null
     * argument clears the stored unselected-lines set.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        SaveLinesToSettings(linesString(";"), null, this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    /**
     * Returns each element as a string; an element whose getString throws is skipped instead of
     * ending the list.
     */
    private List<String> unwindJsonArray(JSONArray array)
    {
        List<String> res = new ArrayList<>();
        for(int i=0; i<array.length(); i++)
        {
            try {
                res.add(array.getString(i));
            } catch (Exception e) {

            }
        }
        return res;
    }

    /**
     * Appends one single-span button per name to data, pre-selected when the name is already in
     * selected; data is not cleared first.
     */
    private void showSet(List<String> setToShow)
    {
        for( String s : setToShow)
        {
            try
            {
                boolean sel = selected.contains(s);
                SelectLinesItem button = new SelectLinesItem(s, sel, 1);
                data.add(button);
            }
            catch (Exception e)
            {

            }
        }
    }

    private String linesData()
    {
        // Without a stored "allLines" value, the city's default list is used.
        SharedPreferences sp = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String defaultLines = Buslive.city.getDefaultLines();
        return sp.getString(PrefKeys.get("allLines"), defaultLines);
    }

    // Old parser
    private void generateButtons()
    {
        // Expects a JSON array whose first four elements are arrays of line names, one per
        // category, appended in order with no separator rows. If fewer than four exist,
        // getJSONArray throws, the error is printed and the categories read so far stay in data.
        String data = linesData();
        JSONTokener tokener = new JSONTokener(data);
        try {
            JSONArray outer = (JSONArray) tokener.nextValue();

            for(int cat=0; cat<4;cat++)
            {
                JSONArray categArray = outer.getJSONArray(cat);
                List<String> lines = unwindJsonArray(categArray);
                showSet(lines);
            }

        } catch (JSONException e) {
           e.printStackTrace();
        }
    }
    // New parser
    private void generateButtons2()
    {
        // Loads the grouped line metadata before LinesMetadata.groups is read.
        LinesMetadata.init();
        boolean first = true;
        for(var entry : LinesMetadata.groups.entrySet())
        {
            // A separator goes before each group except the first, and only once some button
            // exists. Example: groups [], [A, B], [C] give A, B, "-", C.
            if(!first && !data.isEmpty())
                data.add(new SelectLinesItem("-", false, 5));
            first = false;

            List<LineInfo> lines =  entry.getValue();
            List<String> lineNames = lines.stream().map(line -> line.route_short_name).collect(Collectors.toList());
            showSet(lineNames);
        }
    }

    /**
     * Points the grid at filteredData, shows either the "none" hint or the lines heading depending
     * on whether anything is selected, and rebuilds the badges from the selected lines in list
     * order.
     */
    private void showSelected()
    {
        adapter.setData(filteredData);
        final String lines = linesString("  ");
        TextView tv_none_filtered = findViewById(R.id.none_filtered);
        TextView tv_lines2 = findViewById(R.id.lines2);

        if (selected.isEmpty()) {
            tv_none_filtered.setVisibility(View.VISIBLE);
            tv_lines2.setVisibility(View.GONE);

        } else {
            tv_none_filtered.setVisibility(View.GONE);
            tv_lines2.setVisibility(View.VISIBLE);
        }

        String[] items = lines.split(" ");
        ArrayList<String> itemsList = new ArrayList<>(Arrays.asList(items));
        linesWrapper.showLines(items, itemsList);

    }

    /**
     * Splits the saved semicolon-separated string and adds each non-empty name to selected; an
     * empty or missing value adds nothing. Example: "4;17;N2" adds 4, 17 and N2.
     */
    private void readLinesFromSettings()
    {
        SharedPreferences sp = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String lines = sp.getString(PrefKeys.get("selectedLines"), "");
        String[] linesTab = lines.split(";");
        for(String line : linesTab)
            if( ! line.isEmpty())
                selected.add(line);
    }

    /**
     * Writes the selection string and the unselected set under their PrefKeys keys; a null set
     * removes the stored one. commit writes synchronously, so the value is stored before a
     * following finish.
     */
    static public void SaveLinesToSettings(String lines, Set<String> unselectedLines, Context context)
    {
        Log.i("saving", "saving");
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PrefKeys.get("selectedLines"), lines);
        editor.putStringSet(PrefKeys.get("unselectedLines"), unselectedLines);
        editor.commit();
    }

    /**
     * Walks every known line in source order and keeps those in selected, so the result follows
     * list order rather than the set's sorted order, and selected names absent from the list are
     * dropped. Example: lines [2, 10, 5], selected {10, 5}, separator ";" give "10;5".
     */
    private String linesString(String separator)
    {
        String data = linesData();
        List<String> allLines = new ArrayList<>();

        if(Buslive.city.newLinesParser())
        {
            for(var entry : LinesMetadata.groups.entrySet())
            {
                List<String> lines = entry.getValue().stream().map(v -> v.route_short_name)
                        .collect(Collectors.toList());
                allLines.addAll(lines);
            }
        }
        else // old parser
        {
            // Unlike generateButtons, this reads every inner array, not only the first four.
            try
            {
                JSONArray outer = new JSONArray(data);
                for(int i=0; i<outer.length(); i++)
                {
                    JSONArray jsonArray = outer.getJSONArray(i);
                    for(int j=0; j<jsonArray.length(); j++)
                    {
                        String lineNo = jsonArray.getString(j);
                        allLines.add(lineNo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringBuilder ret = new StringBuilder();
        for(String line : allLines)
        {
            // The separator is added only between kept names, so the result has no leading or
            // trailing separator and is empty when nothing matches.
            if(selected.contains(line) && !line.isEmpty()) {
                if (ret.length() > 0)
                    ret.append(separator);
                ret.append(line);
            }
        }
        return ret.toString();
    }



    /**
     * Deselects every line in the set and in both lists, then redraws; the stored value changes
     * only at the next pause or done action.
     */
    public void clearClick(View v) {
        selected.clear();

        for (int i = 0; i < data.size(); i++){
            SelectLinesItem lineItem = data.get(i);
            lineItem.selected = false;
            data.set(i, lineItem);
        }

        for (int i = 0; i < filteredData.size(); i++){
            SelectLinesItem lineItem = filteredData.get(i);
            lineItem.selected = false;
            filteredData.set(i, lineItem);
        }

        showSelected();
    }

    /**
     * Saves explicitly before finishing; the onPause that follows saves the same string again.
     */
    public void selectDoneClick(View view)
    {
        SaveLinesToSettings(linesString(";"), null, this);
        finish();
    }

    /**
     * Rebuilds filteredData from data. Separator rows always stay, a line must match an active
     * type filter when any is on, and it must contain the query, ignoring case. The selected state
     * comes from the selected set, and only the grid is refreshed, not the badges.
     */
    public void applyFilters(String query) {
        filteredData = new ArrayList<>();

        // Check if any filter is active
        boolean anyFilterActive = filterBus || filterTram || filterTube || filterOther;

        // Filter by selection state and search query
        for (SelectLinesItem item : data) {
            // Always add header items (e.g., "-")
            if (item.line.equals("-")) {
                // Separators are kept even when every line in their group is filtered out.
                filteredData.add(new SelectLinesItem(item.line, item.selected, item.cols));
                continue;
            }

            // Skip item if any filter is active and item doesn't match any active filter
            if (anyFilterActive) {
                // Example: with bus and tram on, a line typed RAIL is skipped, while any line
                // passes when all four toggles are off.
                VehicleType type = Buslive.city.getVehicleType(item.line);
                boolean matchesFilter = (type == VehicleType.BUS && filterBus) ||
                        (type == VehicleType.TRAM && filterTram) ||
                        (type == VehicleType.RAIL && filterTube) ||
                        (type == VehicleType.OTHER && filterOther);

                if (!matchesFilter) {
                    continue;
                }
            }

            // Apply search query filter
            boolean matchesQuery = query.isEmpty() || item.line.toUpperCase().contains(query.toUpperCase());

            // Example: query "n1" matches "N1" and "N12" but not "1N"; an empty query matches
            // every line.
            if (matchesQuery) {
                filteredData.add(new SelectLinesItem(item.line, selected.contains(item.line), item.cols));
            }
        }

        adapter.setData(filteredData);
    }

    /**
     * Linear search that returns the first index whose line equals searchedLine, or -1 when there
     * is no match or either argument is null.
     */
    public int findPositionByLine(ArrayList<SelectLinesItem> items, String searchedLine)
    {
        if(items == null || searchedLine == null)
            return -1;
        for(int i=0; i<items.size(); i++)
            if (searchedLine.equals( items.get(i).line))
                return i;
        return -1;
    }

    /**
     * Builds new items with the same fields, so toggling an item in the copy leaves the source
     * item unchanged; a null source gives null.
     */
    public ArrayList<SelectLinesItem> deepCopy(ArrayList<SelectLinesItem> source)
    {
        if(source == null) return null;
        ArrayList<SelectLinesItem> result = new ArrayList<>();
        for(SelectLinesItem i : source)
        {
            result.add(new SelectLinesItem(i.line, i.selected, i.cols));
        }
        return result;
    }

    /**
     * LinesWrapper callback: the line named by badge is removed from the set and cleared in both
     * lists wherever it is found, then the grid and badges are redrawn.
     */
    @Override
    public void lineClick(String badge)
    {
        selected.remove(badge);

        int ourPos = findPositionByLine(data, badge);
        if(ourPos >= 0)
        {
            SelectLinesItem lineItem = data.get(ourPos);
            lineItem.selected = false;
            data.set(ourPos, lineItem);
        }

        ourPos = findPositionByLine(filteredData, badge);
        if(ourPos >= 0)
        {
            SelectLinesItem lineItem = filteredData.get(ourPos);
            lineItem.selected = false;
            filteredData.set(ourPos, lineItem);
        }

        showSelected();
    }

}
