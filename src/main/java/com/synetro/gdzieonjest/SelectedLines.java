/*
 * Tracks an ordered list of line names and whether each is selected. lines keeps the names in
 * order under keys 1..n, and states maps each name to its flag. readFromSettings rebuilds both
 * from preferences, and select and unselect change them afterwards. getAll and getSelected walk
 * keys 1 through lines.size(), so they depend on the keys staying contiguous from 1, which
 * readFromSettings and select keep.
 */
package com.synetro.gdzieonjest;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.synetro.gdzieonjest.settings.PrefKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SelectedLines {
    private SparseArray<String> lines = new SparseArray<String>(20); //kolPos => line
    private HashMap<String, Boolean> states = new HashMap<>();

    /**
     * Names never seen return false.
     */
    public boolean selected(String line) {
        if (states.containsKey(line)) {
            return states.get(line);
        } else {
            return false;
        }
    }

    public boolean empty() {
        return lines.size() == 0;
    }

    public ArrayList<String> getSelected() {
        ArrayList<String> linesList = new ArrayList<>();
        for (int j = 1; j <= lines.size(); j++) {
            String line = lines.get(j);
            if (states.get(line)) {
                linesList.add(line);
            }
        }
        return linesList;
    }


    public ArrayList<String> getAll() {
        ArrayList<String> linesList = new ArrayList<>();
        for (int j = 1; j <= lines.size(); j++) {
            String line = lines.get(j);
            linesList.add(line);
        }
        return linesList;
    }

    public Set<String> getUnselected() {
        Set<String> unselectedLines = new HashSet<>();
        for (String line : getAll()) {
            if (!states.get(line)) {
                unselectedLines.add(line);
            }
        }
        return unselectedLines;
    }

    public void readFromSettings(SharedPreferences prefs) {
        String linesStr = prefs.getString(PrefKeys.get("selectedLines"), "");

        // Empty pieces are skipped, e.g. "12;;4" stores 12 at key 1 and 4 at key 2, both selected.
        String[] lines = linesStr.split(";");
        this.lines.clear();
        this.states.clear();
        int i = 1;
        for (String line : lines) {
            if (line.length() > 0) {
                this.lines.put(i, line);
                this.states.put(line, true);
                i++;
            }
        }

        // The unselected set overrides states after the selected ones are read; a name found only
        // in this set gets a false state but no key, so getAll does not list it.
        Set<String> unselectedLines = prefs.getStringSet(PrefKeys.get("unselectedLines"), null);
        if (unselectedLines != null) {
            for (String line : unselectedLines) {
                this.states.put(line, false);
            }
        }
    }


    public void unselect(String line) {
        // The line keeps its position in lines, so getAll still returns it.
        states.put(line, false);
    }

    public void select(String line) {
        if (!getAll().contains(line)) {
            lines.put(lines.size() + 1, line);
        }
        states.put(line, true);
    }
}
