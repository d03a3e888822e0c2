/*
 * One departure in the stop list: schedule is minutes after midnight, and its is minutes to
 * arrival, or -1 when unknown.
 */
package com.synetro.gdzieonjest.stops;

public class StopRow {
    public int its=-1;
    String dir;
    String trip_id;
    public String name;
    public int schedule;
    public int k=0;
    double x=0;
    double y=0;
    public int angle = -1;

    public boolean missed=false;

    /**
     * 1505 gives "1:05": hours wrap past 24 once, and minutes get two digits.
     */
    static String format(int mins) {
        int h = mins / 60;
        int m = mins%60;
        if (h>=24) {
            h-=24;
        }

        String a = Integer.toString(m);
        a = (a.length() < 2) ? "0" + a : a;
        return h + ":" + a;
    }

    /**
     * Reverse of format without wrapping: "25:10" gives 1510.
     */
    public static int parse(String time) {
        String[] parts=time.split(":");
        int h=Integer.parseInt(parts[0]);
        int m=Integer.parseInt(parts[1]);
        return h*60+m;
    }

    public double targetLat, targetLon;
}
