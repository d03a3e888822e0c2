/*
 * Plain record of one route's fields; the unset numbers default to zero, and group_number to
 * Integer.MAX_VALUE.
 */
package com.synetro.gdzieonjest;

public class LineInfo {
    String agency_name;
    public String route_short_name;
    public Integer route_type = 0;
    Integer route_sort_order = 0;
    Boolean night = false;
    Boolean fast = false;
    public String route_color;
    public String route_text_color;
    public Integer group_number = Integer.MAX_VALUE;
}
