/*
 * Keeps the user's saved places in memory and stores them as one JSON array string in the "prefs"
 * SharedPreferences. The constructor loads the stored list. add inserts a place or updates it by
 * name. Changes reach storage only when save is called, and delete removes by index without
 * saving.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.models.Place;
import com.synetro.gdzieonjest.settings.PrefKeys;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Places {
    private SharedPreferences settings;

    /**
     * Kept in insertion order. getAll and get hand out this live list and its entries, so changes
     * made through them affect what save writes.
     */
    private ArrayList<Place> items = new ArrayList<Place>();

    public Places(Context ctx) {
        settings = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        read();
    }

    public ArrayList<Place> getAll() {
        return items;
    }

    public void add(String name, double zoom, MyPoint pos, MyPoint radar, MyPoint target, ArrayList<String> lines, Set<String> unselected, String targetDescription) {
        Place p = null;
        // Matching is by name with equals, so stored names must be non-null. The first match is
        // updated.
        for (Place plc : items)
            if (plc.name.equals(name)) {
                p = plc;
                break;
            }

        if (p == null) {
            p = new Place();
            p.name = name;
            p.zoom = zoom;
            p.radar = radar;
            p.target = target;
            // lines is cloned, so later edits to the caller's list don't change the place.
            // unselected is stored by reference.
            p.lines = (ArrayList<String>) lines.clone();
            p.unselected = unselected;
            p.pos = pos;
            p.targetDescription = targetDescription;
            items.add(p);
        } else {
            p.name = name;
            p.zoom = zoom;
            p.pos = pos;
            p.radar = radar;
            p.target = target;
            p.unselected = unselected;
            p.targetDescription = targetDescription;
            p.lines = (ArrayList<String>) lines.clone();
        }
    }

    public void save() {
        JSONArray jsonArray = new JSONArray();

        for (Place p : items) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("zoom", p.zoom);
                obj.put("name", p.name);
                // pos, radar and target are written only when non-null, so read restores a missing
                // point as null.
                if (p.pos != null) {
                    obj.put("x", p.pos.x);
                    obj.put("y", p.pos.y);
                }
                if (p.radar != null) {
                    obj.put("radarX", p.radar.x);
                    obj.put("radarY", p.radar.y);
                }
                if (p.target != null) {
                    obj.put("targetX", p.target.x);
                    obj.put("targetY", p.target.y);
                }
                // A null targetDescription removes the key, which read then turns into an empty
                // string.
                obj.put("targetDescription", p.targetDescription);
                obj.put("lines", new JSONArray(p.lines));
                obj.put("unselected", new JSONArray(p.unselected));
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonString = jsonArray.toString();

        Log.i("upgrade", jsonString);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PrefKeys.get("places"), jsonString);
        // commit writes synchronously before returning.
        editor.commit();
    }

    private void read() {
        // Because items is cleared and refilled through add, stored entries with the same name
        // merge into one, and the later entry wins.
        items.clear();
        // With nothing stored, the default "[]" gives an empty list.
        String placesStr = settings.getString(PrefKeys.get("places"), "[]");

        JSONTokener tokener = new JSONTokener(placesStr);

        JSONArray placesArr = null;
        try {
            placesArr = (JSONArray) tokener.nextValue();
        } catch (JSONException ignored) {
        }

        if (placesArr != null)
            for (int i = 0, len = placesArr.length(); i < len; i++) {
                ArrayList<String> lines = new ArrayList<String>();
                Set<String> unselected = new TreeSet<String>();
                String name = "";
                String targetDescription = "";
                double x = 0, y = 0, zoom = 0, radarX = 0, radarY = 0, targetX = 0, targetY = 0;

                // If a key is missing partway through, the values read so far are still added. A
                // missing "unselected" keeps lines but leaves unselected empty, and a missing
                // "name" adds a place named "".
                try {
                    JSONObject obj = placesArr.getJSONObject(i);
                    name = obj.getString("name");
                    x = obj.optDouble("x", 0);
                    y = obj.optDouble("y", 0);
                    zoom = obj.optDouble("zoom", 0);
                    radarX = obj.optDouble("radarX", 0);
                    radarY = obj.optDouble("radarY", 0);
                    targetX = obj.optDouble("targetX", 0);
                    targetY = obj.optDouble("targetY", 0);
                    if (obj.has("targetDescription"))
                        targetDescription = obj.getString("targetDescription");
                    JSONArray linesArr = obj.getJSONArray("lines");

                    for (int j = 0; j < linesArr.length(); j++)
                        lines.add(linesArr.getString(j));

                    JSONArray unselectedArr = obj.getJSONArray("unselected");
                    for (int j = 0; j < unselectedArr.length(); j++)
                        unselected.add(unselectedArr.getString(j));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A stored x of exactly 0 means no point. For example, radarX 0 with radarY 5
                // still gives a null radar.
                MyPoint radar = radarX == 0 ? null : new MyPoint(radarX, radarY);
                MyPoint target = targetX == 0 ? null : new MyPoint(targetX, targetY);

                add(name, zoom, x == 0 ? null : new MyPoint(x, y),
                        radar,
                        target,
                        lines,
                        unselected,
                        targetDescription);
            }
    }

    /**
     * position must be a valid list index, or ArrayList throws IndexOutOfBoundsException.
     */
    public Place get(int position) {
        return items.get(position);
    }

    public void delete(int position) {
        // The removal is only in memory until save is called.
        items.remove(position);
    }
}
