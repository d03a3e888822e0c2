/*
 * Wraps a LatLng's latitude and longitude, in that order, into a new MyPoint.
 */
package com.synetro.gdzieonjest;

import com.google.android.gms.maps.model.LatLng;
import com.synetro.gdzieonjest.models.MyPoint;

public class HMS {

    MyPoint LatLng2Point(LatLng latLng) {
        return new MyPoint(latLng.latitude, latLng.longitude);
    }
}
