/*
 * Holds the shared GoogleMap instance and converts MyPoint to map coordinates, taking x as
 * latitude and y as longitude.
 */
package com.synetro.gdzieonjest;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.synetro.gdzieonjest.models.MyPoint;

public class MyMap {
    public static GoogleMap map;

    public static LatLng toLatLng(MyPoint p) {
        return new LatLng(p.x, p.y);
    }

    /**
     * Builds a camera move centred on the point at the given zoom.
     */
    public static CameraUpdate latLongZoom(MyPoint Pos, float Zoom) {
        return CameraUpdateFactory.newLatLngZoom(toLatLng(Pos), Zoom);
    }
}
