/*
 * Turns a JSON array of track points, each with x, y and t, into a chain of polylines, one per
 * minute of t, added to polyOpt and colored by speed or by a fixed color. parse walks the array
 * from the last element to the first and skips points below the city's minimum latitude or
 * longitude. polyOpt and totalDistance keep growing across calls, and totalTime keeps the largest
 * value seen.
 */
package com.synetro.gdzieonjest;

import android.graphics.Color;

import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackParser {

    public double totalDistance = 0;
    public int totalTime = 0;
    public List<PolylineOptions> polyOpt = new ArrayList<PolylineOptions>();
    private final int polyWidth;
    public TrackParser(int polyWidth) {
        this.polyWidth = polyWidth;
    }

    public void parse(JSONArray trackPts, Integer fixedColor, float zIndex) {
        PolylineOptions opt = new PolylineOptions();
        opt.width(polyWidth);
        opt.jointType(JointType.ROUND);
        opt.startCap(new RoundCap());
        opt.zIndex(zIndex);

        int alpha = 255;

        LatLng lastLatLng = null;
        double segDistance = 0; //distance in the current minute segment
        double distForColor = 0;

        int tminutes;
        int ts;
        int i = trackPts.length() - 1;

        try {
            // The time of the last element fixes the starting minute and the reference newTs for
            // totalTime; an empty array makes get throw here, and the catch below leaves
            // everything unchanged.
            ts = ((JSONObject) trackPts.get(i)).getInt("t");
            tminutes = ts / 60;
            int newTs = ts;
            int lastTimeFromStart = ts;
            int ptsNr = 0;

            while (i >= 0) {
                JSONObject point = (JSONObject) trackPts.get(i);
                double dblx = point.getDouble("x");
                double dbly = point.getDouble("y");
                if (dblx < Buslive.city.getMinLat() || dbly < Buslive.city.getMinLon()) {
                    i--;
                    continue;
                }

                LatLng latLng = new LatLng(dblx, dbly);

                if(lastLatLng!=null) {
                    double dist = GeoTools.Distance(lastLatLng,latLng);

                    segDistance += dist;
                    totalDistance += dist;
                }

                opt.add(latLng);
                lastLatLng = latLng;

                ts = point.getInt("t");

                int curTimeFromStart = Math.abs(newTs - ts);
                totalTime = Math.max(curTimeFromStart, totalTime);

                distForColor = Math.abs(segDistance);



                // A change of t/60 closes the current polyline, e.g. t values 125, 170, 185 split
                // at 185 with a segment time of 60; the new polyline starts at the same point, so
                // the pieces join.
                if (ts / 60 != tminutes) {
                    //nowa kreska za vehicle
                    int color;
                    if (fixedColor != null) {
                        color = fixedColor;
                    } else {
                        color = TrackGenerator.getColor(alpha, Math.abs(lastTimeFromStart - ts), distForColor);
                    }
                    opt.color(color);

                    polyOpt.add(opt);
                    opt = new PolylineOptions();
                    tminutes = ts / 60;

                    opt.width(polyWidth);
                    opt.jointType(JointType.ROUND);
                    opt.startCap(new RoundCap());
                    opt.zIndex(zIndex);
                    opt.add(latLng);


                    // ptsNr becomes 1 after this iteration, counting the shared start point.
                    ptsNr = 0;
                    distForColor = segDistance = 0;
                    lastTimeFromStart = ts;


                }

                ptsNr++;
                i--;
            }
            // The tail after the last minute change is added in gray only if it has a point beyond
            // that shared start.
            if(ptsNr>1) {
                opt.color(Color.GRAY);
                polyOpt.add(opt);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


}
