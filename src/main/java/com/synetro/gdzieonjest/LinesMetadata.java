/*
 * Keeps a process-wide index of transit lines loaded from the city CSV. lines maps each short name
 * to its LineInfo, and groups lists lines by group number in ascending key order. get loads lazily
 * through init, which clears and refills both maps.
 */
package com.synetro.gdzieonjest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class LinesMetadata {
    public static HashMap<String, LineInfo> lines = new HashMap<>();
    public static TreeMap<Integer, List<LineInfo>> groups = new TreeMap<>();
    private static boolean initialized;

    static public void init() {
        lines.clear();
        groups.clear();
        // The flag is set before reading, so get calls init only once, even when the CSV yields no
        // lines.
        initialized = true;

        List<LineInfo> lines = LinesCSVParser.readLinesFromCsv(Buslive.getAppContext());

        for (LineInfo line: lines)
            add(line.route_short_name, line);
    }

    private static void add(String route_short_name, LineInfo line) {
        line.route_short_name = route_short_name;
        lines.put(route_short_name, line);
        // A repeated short name replaces the entry in lines, but both rows stay in their group
        // lists.
        groups.computeIfAbsent(line.group_number, k -> new ArrayList<>()).add(line);
    }

    static public LineInfo get(String routeShortName) {
        if (!initialized) init();

        return lines.get(routeShortName);
    }
}
