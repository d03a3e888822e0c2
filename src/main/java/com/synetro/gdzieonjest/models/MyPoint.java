/*
 * Mutable latitude and longitude pair; the LatLng constructor copies latitude into x and longitude
 * into y.
 */
package com.synetro.gdzieonjest.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * x is latitude and y is longitude.
 */
public class MyPoint {
    public double x;
    public double y;

    public MyPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public MyPoint(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }
}
