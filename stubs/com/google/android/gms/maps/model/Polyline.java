// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.model.Polyline).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed at creation; the SDK's polyline also sets points, width, color and z-index.
 */
public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;

    /** Copies the options; owner is the map's list of live polylines, which remove() leaves. */
    public Polyline(PolylineOptions o, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
        zIndex = o.zIndex;
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }
}
