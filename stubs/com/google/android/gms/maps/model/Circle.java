// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.model.Circle).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;

    /** Copies the options; owner is the map's list of live circles, which remove() leaves. */
    public Circle(CircleOptions o, List<Circle> owner) {
        this.owner = owner;
        center = o.center;
        radius = o.radius;
        strokeColor = o.strokeColor;
        strokeWidth = o.strokeWidth;
        fillColor = o.fillColor;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }
}
