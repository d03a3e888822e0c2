/*
 * Fires analytics events when a position comes within 500 metres of the city's airport, plus start
 * events if at most seven days have passed since day zero.
 */
package com.synetro.gdzieonjest;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class AirportDetector {
    /**
     * Static flag: after one match, later calls return at once.
     */
    static boolean sent = false;

    public static void call(LatLng pos) {
        if (sent) return;
        int dist = (int) GeoTools.Distance(pos, MyMap.toLatLng(Buslive.city.getAirportPos()));
        Log.d("airport",dist+"");
        if (dist < 500) {
            String cc=Buslive.city.cityCode();
            Firebase.event("Airport");
            Firebase.event("Airport_"+cc);
            if(DayZero.daysFromZero()<=7){
                Firebase.event("AirportStart");
                Firebase.event("AirportStart_"+cc);
            }
            sent = true;
        }
    }
}
