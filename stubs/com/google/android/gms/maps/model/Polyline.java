// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.model.Polyline).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;
    private final int jointType;
    private final RoundCap startCap;
    private final List<PatternItem> pattern;

    /** Copies the options; owner is the map's list of live polylines, which remove() leaves. */
    public Polyline(PolylineOptions o, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(o.points);
        width = o.width;
        color = o.color;
        zIndex = o.zIndex;
        jointType = o.jointType;
        startCap = o.startCap;
        pattern = o.pattern;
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

    public int getJointType() {
        return jointType;
    }

    public RoundCap getStartCap() {
        return startCap;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }
}
