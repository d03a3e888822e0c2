/*
 * Builds a "getPositions" request whose params describe the visible map area padded by 0.005
 * degrees, the user, selected and pinned vehicle keys, the user's location, the target and radar
 * circles, zoom, day and selected line names. Replies go to ActivityMap tagged with REQUEST_ID.
 * The constructor reads static state from MyMap.map, ActivityMap.myLocation and Buslive, and
 * triggers AirportDetector with the location. Nothing is sent until call() is invoked.
 */
package com.synetro.gdzieonjest.communication;

import com.synetro.gdzieonjest.AirportDetector;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.DateTools;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.SelectedLines;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.models.RequestData;
import com.synetro.gdzieonjest.settings.SettingsManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// The request, packed to serwer
//

public class RadarRequest extends HttpRequest{

    public static final int REQUEST_ID = 8864;

    /**
     * Key arguments of zero or less mean none; radius and targetRadius are sent divided by ten.
     */
    public RadarRequest(ActivityMap _MyLoopback, SettingsManager _sm, int radius, SelectedLines _lines, int selectedKey,
                        int centeredKey, int targetRadius, double zoom) {
        // The fixed id lets ActivityMap tell radar replies apart from its other requests.
        super("getPositions",_MyLoopback, REQUEST_ID);

        RequestData data = new RequestData();
        data.radarPos = _sm.getRadarPos();
        data.radius = radius;
        data.targetPos = _sm.getTargetPos();
        // When the target is switched off in settings, 0 is sent whatever targetRadius was passed.
        data.targetRadius = _sm.getTargetState() ? targetRadius : 0;

        try {
            if (Buslive.DevMode){
                params.put("devMode", 1 );
            }
            // Extend map boundaries by 0.005
            JSONObject rect = new JSONObject();
            try {
                data.bounds = MyMap.map.getProjection().getVisibleRegion().latLngBounds;
                // For example, a northeast latitude of 52.250 is sent as 52.255; the southwest
                // corner is pushed the opposite way.
                rect.put("northeastLat", data.bounds.northeast.latitude + 0.005);
                rect.put("northeastLon", data.bounds.northeast.longitude + 0.005);
                rect.put("southwestLat", data.bounds.southwest.latitude - 0.005);
                rect.put("southwestLon", data.bounds.southwest.longitude - 0.005);
            } catch ( IllegalArgumentException e){
                // If the projection throws, a tiny box of plus or minus 0.001 around 0,0 is sent
                // instead.
                rect.put("northeastLat", 0.001);
                rect.put("northeastLon", 0.001 );
                rect.put("southwestLat", -0.001);
                rect.put("southwestLon", -0.001);
            }

            params.put("rect", rect );
            params.put("userId", Buslive.androidId );
            params.put("os", "android");
            if ( selectedKey > 0) {
                params.put("selectedKey", selectedKey);
            }
            if ( centeredKey > 0 ) {
                // pinnedKey is added only when it differs from selectedKey, so the same vehicle is
                // not sent twice.
                if ( centeredKey != selectedKey )
                params.put("pinnedKey", centeredKey);
            }
            params.put("version", Buslive.versionCode);
            // As in the other reports, x holds latitude and y holds longitude.
            if ( ActivityMap.myLocation != null ){
                params.put("x", ActivityMap.myLocation.latitude);
                params.put("y", ActivityMap.myLocation.longitude);
                AirportDetector.call(ActivityMap.myLocation);
            }

            if ( data.targetPos != null ) {
                params.put("targetX", data.targetPos.x);
                params.put("targetY", data.targetPos.y);
            }
            // For example, a targetRadius of 150 is sent as 15.0.
            params.put("targetRadius", data.targetRadius/10.0 );
            if ( data.radarPos != null) {
                params.put("radarX", data.radarPos.x);
                params.put("radarY", data.radarPos.y);
            }
            params.put("radius", data.radius/10.0);
            params.put("zoom", zoom);
            params.put("day", DateTools.dayNumber());

            ArrayList<String> selected = _lines.getSelected();
            JSONArray selectedNames = new JSONArray();
            // An empty selection still sends "selected" as an empty array.
            for ( CharSequence name : selected){
                selectedNames.put( name );
            }
            params.put("selected", selectedNames );



        } catch (JSONException e) {
         }
    }
}
