/*
 * Loads the current city's line list from a CSV and turns each row into a LineInfo. The text is
 * fetched by file name, its line endings are normalised, and OpenCSV then reads it row by row.
 * Numeric columns go through parseIntSafe, so a bad number becomes a default instead of stopping
 * the read.
 */
package com.synetro.gdzieonjest;

import android.content.Context;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class LinesCSVParser {
    /**
     * Returns defaultValue when str is null, blank or not an integer. Surrounding whitespace is
     * ignored, so " 7 " gives 7 and "7a" gives defaultValue.
     */
    private static int parseIntSafe(String str, int defaultValue) {
        if (str == null || str.trim().isEmpty())
            return defaultValue;

        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static List<LineInfo> readLinesFromCsv(Context ctx) {
        // The file name is the lowercased city code plus "_lines.csv", so a code "ABC" gives
        // "abc_lines.csv".
        String source = AssetOrRemoteFile.load(ctx, Buslive.city.cityCode().toLowerCase() + "_lines.csv");
        // CRLF and lone CR both become LF before parsing, so rows split the same way whatever line
        // endings the source uses.
        source = source.replaceAll("\\r\\n|\\r", "\n");

        StringReader reader = new StringReader(source);
        CSVReader csvReader = new CSVReader(reader);

        List<LineInfo> records = new ArrayList<>();

        try {
            String[] nextRecord;
            while ((nextRecord = csvReader.readNext()) != null) {
                LineInfo lineInfo = new LineInfo();

                // Columns are positional. Each row needs at least eight fields, and only the
                // ninth, group_number, may be absent.
                lineInfo.route_short_name = nextRecord[0];
                lineInfo.route_type = parseIntSafe(nextRecord[1], 0);
                lineInfo.route_color = nextRecord[2];
                lineInfo.route_text_color = nextRecord[3];
                lineInfo.route_sort_order = parseIntSafe(nextRecord[4], 999);
                lineInfo.agency_name = nextRecord[5];
                // night and fast are true only for the text "true" in any letter case; "1" or
                // "yes" give false.
                lineInfo.night = Boolean.parseBoolean(nextRecord[6]);
                lineInfo.fast = Boolean.parseBoolean(nextRecord[7]);
                lineInfo.group_number = nextRecord.length > 8 ? parseIntSafe(nextRecord[8], 0) : 0;

                records.add(lineInfo);
            }
        } catch (IOException | CsvException e) {
            // On a read error the rows parsed so far are still returned.
            e.printStackTrace();
        }

        return records;
    }
}
