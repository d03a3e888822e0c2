/*
 * Orders line names by their leading number from number() and breaks ties with String.compareTo,
 * so "007" comes before "7"; null names throw.
 */
package com.synetro.gdzieonjest.stops;

import java.util.Comparator;

/**
 * Natural order of line names: names with a leading number first, by that number ("2" before
 * "10", "10" before "10A"), then the rest alphabetically.
 */
public class LinesComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        int c = Long.compare(number(a), number(b));
        return c != 0 ? c : a.compareTo(b);
    }

    /**
     * The leading digits as a number, or Long.MAX_VALUE when the name does not start with one.
     */
    private static long number(String s) {
        // At most 18 digits are read, and 18 digits always fit in a long, so parseLong cannot
        // overflow.
        int i = 0;
        while (i < s.length() && i < 18 && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? Long.MAX_VALUE : Long.parseLong(s.substring(0, i));
    }
}
