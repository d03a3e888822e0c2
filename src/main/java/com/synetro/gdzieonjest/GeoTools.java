/*
 * Geographic helpers built on Location and the Maps LatLng type: distances in metres, bearings,
 * widening of bounds, short coordinate text, and a best guess at the device position from the last
 * fixes that location providers kept. myPos asks the system LocationManager through the app
 * context and picks a fix by age and accuracy, returning null when none qualifies. Loc reads a
 * MyPoint's x as latitude and y as longitude.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.synetro.gdzieonjest.models.MyPoint;

import java.text.DecimalFormat;

public class GeoTools {

    /**
     * Widens each axis whose span is under one degree by that span on both sides, tripling it; for
     * example, latitudes 51.0 to 51.2 become 50.8 to 51.4. Spans of a degree or more are left
     * unchanged.
     */
    public static LatLngBounds expandBounds(LatLngBounds bounds) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;
        double north = ne.latitude;
        double south = sw.latitude;
        double east = ne.longitude;
        double west = sw.longitude;
        double latSpan = north - south;
        double lngSpan = east - west;
        if (latSpan < 1) {
            north += latSpan;
            south -= latSpan;
        }
        if (lngSpan < 1) {
            east += lngSpan;
            west -= lngSpan;
        }
        LatLng sw2 = new LatLng(south, west);
        LatLng ne2 = new LatLng(north, east);
        return new LatLngBounds(sw2, ne2);
    }

    /**
     * Distance in metres between the two points, as computed by Location.distanceTo.
     */
    public static float Distance(LatLng p1, LatLng p2) {
        Location locationA = new Location("point A");
        locationA.setLatitude(p1.latitude);
        locationA.setLongitude(p1.longitude);
        Location locationB = new Location("point B");
        locationB.setLatitude(p2.latitude);
        locationB.setLongitude(p2.longitude);
        return locationA.distanceTo(locationB);
    }

    public static float Distance(MyPoint p1, MyPoint p2) {
        return Distance(MyMap.toLatLng(p1), MyMap.toLatLng(p2));
    }

    public static String toString(LatLng p1) {
        // Up to three decimals with trailing zeros dropped, and the separator follows the default
        // locale; with a period separator, 51.1 and 17.0333 give (51.1,17.033).
        DecimalFormat f = new DecimalFormat("#.###");
        return "(" + f.format(p1.latitude) + "," + f.format(p1.longitude) + ")";
    }

    /**
     * Scans each provider's last known fix and keeps the most accurate one that is under 90
     * seconds old; accuracy starts at 100000 metres, so any fix that reports better accuracy can
     * win.
     */
    private static Location MyLocation(LocationManager locationManager) {
        Location location = null;
        long now = System.currentTimeMillis();
        long lastTime = 0;
        float accuracy = 100000;
        Log.i("ANIMATE", "MyLocation... ");
        for (String provider : locationManager.getAllProviders()) {
            Log.i("ANIMATE", "provider: " + provider);
            Location l = null;
            try {
                l = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException ex) {

            }
            if (l != null) {
                        Log.i("ANIMATE", "location: " + l.toString());
                        float acc = l.getAccuracy();
                        long lt = l.getTime();
                        long diff = now - lt;
                        Log.i("ANIMATE", "location time: " + lt);
                        Log.i("ANIMATE", "location accuracy: " + acc);
                        Log.i("ANIMATE", "location age: " + diff);
                        // For example, a 20 m fix 30 s old beats a 50 m fix 10 s old, while a 5 m
                        // fix two minutes old fails the age test here.
                        if (diff < 90000 && acc < accuracy) {
                            accuracy = acc;
                            location = l;
                            lastTime = lt;
                        } else
                            if (lt < now && lt > lastTime && accuracy == Float.MAX_VALUE ) {
                                location = l;
                                lastTime = lt;
                            }
            }
        }
        return location;
    }

    public static Location Loc(MyPoint myPoint) {
        Location location = new Location("");
        location.setLatitude(myPoint.x);
        location.setLongitude(myPoint.y);
        return location;
    }

    public static LatLng Lat(Location location) {
        // A null location becomes (0,0) rather than null.
        if (location == null) return new LatLng(0, 0);
        return new LatLng(location.getLatitude(), location.getLongitude());
    }


    private static Location MyLoc() {
        LocationManager locationManager = (LocationManager) Buslive.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return MyLocation(locationManager);
    }

    public static LatLng myPos() {
        Location l = MyLoc();
        // Null when MyLocation found no fix to use.
        if (l == null) return null;
        return Lat(l);
    }

    /**
     * Angle of the vector from p1 to p2, with x as the horizontal axis, in whole degrees from 0 to
     * 359; for example, deltaX 0 and deltaY 1 give 90.
     */
    public static int getDirection(MyPoint p1, MyPoint p2) {
        // Calculate the difference in x and y coordinates
        double deltaX = p2.x - p1.x;
        double deltaY = p2.y - p1.y;

        // Calculate the angle in degrees
        double angle = Math.toDegrees(Math.atan2(deltaY, deltaX));

        // Normalize the angle to be between 0 and 360 degrees
        angle = (angle + 360) % 360;

        // The cast truncates toward zero, so 89.9 becomes 89.
        return (int) angle;
    }

    public static Location DefaultLoc() {
        // Falls back to the city's configured position.
        return Loc(Buslive.city.getPos());
    }
}
