/*
 * Decides, from distances to the current city's position, when the map camera is away from that
 * city.
 */
package com.synetro.gdzieonjest;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.models.MyPoint;

public class ViewCorrector {

    /**
     * Acts only when the map exists, the device position is known and the device is within 30000
     * of the city; then, if myPos (or the camera center when myPos is null) is more than 100000
     * away, it animates to the city at zoom 11.
     */
    public static void moveToCenterIfNeeded(City city, MyPoint myPos) {
        if (MyMap.map == null) {
            return;
        }

        LatLng deviceGeoPosition = GeoTools.myPos();

        if (deviceGeoPosition == null) {
            return;
        }

        MyPoint deviceGeoPosMyPoint = new MyPoint(deviceGeoPosition);
        if (GeoTools.Distance(deviceGeoPosMyPoint, city.getPos()) > 30000.0F) {
            return;
        }


        LatLng c = MyMap.map.getCameraPosition().target;

        MyPoint currentViewCenter = new MyPoint(c);

        if (myPos == null) {
            myPos = currentViewCenter;
        }

        double distance = GeoTools.Distance(myPos, city.getPos());

        if (distance > 100000.0F) {
            MyMap.map.animateCamera(MyMap.latLongZoom(city.getPos(), 11));
            Log.i("move", "move to center if needed");
            Firebase.event("CorrectionToCityCenter");
        }
    }

    /**
     * True when the camera target is more than 50000 from the current city and the zoom exceeds
     * 10.
     */
    public static boolean lookingForAnotherCity(CameraPosition cameraPosition) {
        MyPoint cameraTarget = new MyPoint(cameraPosition.target);
        return (
                GeoTools.Distance(cameraTarget, Buslive.city.getPos()) > 50000 && cameraPosition.zoom>10
        );
    }
}
