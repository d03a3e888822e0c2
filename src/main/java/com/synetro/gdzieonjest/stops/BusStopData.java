/*
 * Holds the departures parsed for one position and adds live predicted waits to them using one of
 * two request styles. parseResponse fills items with one StopRow per departure, fills lines with
 * the distinct name/dir pairs, and sets the shared static curTime. getITS then sends either those
 * pairs or up to 31 trip ids, together with pos. parseITS or parseITS2 writes the returned waits
 * onto matching rows and re-sorts them with StopRowComparator. parseITS2 also keeps per-trip k
 * values and positions, which getk and getPos read. pos must be set before getITS and before
 * parsing items that carry lat and lon.
 */
package com.synetro.gdzieonjest.stops;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.StringPair;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.communication.HttpRequest;
import com.synetro.gdzieonjest.communication.ServerResponseReceiver;
import com.synetro.gdzieonjest.models.MyPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BusStopData {
    /**
     * Static, so every instance shares the latest value; parseResponse sets it, or resets it to 0
     * when the response has no curTime, and parseITS reads it.
     */
    public static int curTime;
    public MyPoint pos;
    public List<StopRow> items=new ArrayList<>();
    public Set<StringPair> lines=new HashSet<>();
    /**
     * trip2k and trip2pos are filled only by parseITS2 and keyed by trip_id.
     */
    HashMap<String,Integer> trip2k=new HashMap<>();
    HashMap<String,LatLng> trip2pos=new HashMap<>();

    public BusStopData() {
    }

    public void clear() {
        items.clear();
    }

    public void parseResponse(String jsonResponse) {
        JSONTokener tokener = new JSONTokener(jsonResponse);

        // Both collections are emptied first; if parsing fails partway, items keeps only the rows
        // read before the failure.
        items.clear();
        lines.clear();
        try {
            JSONObject jo = (JSONObject) tokener.nextValue();
            JSONArray jsonItems = jo.getJSONArray("items");

            if (jo.has("curTime")) {
                curTime = StopRow.parse(jo.getString("curTime"));
            } else {
                curTime = 0;
            }

            Log.i("stops", "curTime: "+curTime);
            for (int i=0; i<jsonItems.length(); i++) {
                JSONObject item = (JSONObject) jsonItems.get(i);
                String tStr=item.getString("t");
                StopRow stopRow=new StopRow();
                stopRow.dir=item.getString("dir");
                stopRow.name=item.getString("name");
                stopRow.schedule=StopRow.parse(tStr);
                // Coordinates are stored only when present, and angle is computed only when both
                // lat and lon exist.
                if(item.has("lat")){
                    stopRow.targetLat=Double.parseDouble(item.getString("lat"));

                    if(item.has("lon")){
                        stopRow.targetLon=Double.parseDouble(item.getString("lon"));
                        MyPoint target=new MyPoint(stopRow.targetLat,stopRow.targetLon);
                        int angle=GeoTools.getDirection(pos,target);
                        // A negative direction is passed through unchanged. Otherwise the map
                        // bearing is subtracted, truncated to int, and the result is wrapped into
                        // 0..359: direction 30 with bearing 350 gives -320, then -320 % 360 is
                        // -320, plus 360 is 40.
                        if(angle>=0) {
                            angle-=((int)ActivityMap.lastBearing);
                            angle%=360;
                            if(angle<0)
                                angle+=360;
                        }
                        stopRow.angle=angle;
                    }
                }

                // A missing trip_id becomes an empty string so the equals checks in parseITS2
                // never see null.
                if(item.has("trip_id")){
                    stopRow.trip_id=item.getString("trip_id");
                }else{
                    stopRow.trip_id="";
                }
                items.add(stopRow);
                StringPair pair = new StringPair(stopRow.name, stopRow.dir);
                lines.add(pair);
            }
        } catch (JSONException e) {
            // Other exceptions are swallowed silently.
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    public void getITS(ServerResponseReceiver serverResponseReceiver){
        // The city decides the request style; the trip-id style returns here so only one request
        // is sent.
        if(Buslive.city.its2()){
            getITS2(serverResponseReceiver);
            return;
        }
        HttpRequest httpRequest= new HttpRequest("ITS",serverResponseReceiver,666);
        // If any put throws, the remaining params are skipped, but the request is still sent.
        try {
            JSONArray pairs = new JSONArray();
            for(StringPair sp:lines){
                JSONObject obj=new JSONObject();
                obj.put("line",sp.first);
                obj.put("dir",sp.second);
                pairs.put(obj);
            }
            httpRequest.params.put("my_lines", pairs);
            httpRequest.params.put("X", pos.x);
            httpRequest.params.put("Y", pos.y);
            httpRequest.params.put("GTFS", 1);
        } catch (Exception exc) {
        }
        httpRequest.call();
    }
    public void getITS2(ServerResponseReceiver serverResponseReceiver){
        HttpRequest httpRequest= new HttpRequest("predictTime",serverResponseReceiver,1666);
        try {
            JSONArray tripids=new JSONArray();
            for(StopRow r:items){
                tripids.put(r.trip_id);
                // The check comes after the put, so at most 31 trip ids are sent.
                if(tripids.length()>30) break;
            }
            httpRequest.params.put("trip_ids", tripids);
            httpRequest.params.put("x", pos.x);
            httpRequest.params.put("y", pos.y);
        } catch (Exception exc) {
        }
        httpRequest.call();
    }
    public void parseITS(String response) {
        JSONTokener tokener = new JSONTokener(response);
        try {
            JSONObject jsonObject = (JSONObject) tokener.nextValue();
            JSONObject result = jsonObject.getJSONObject("result");
            JSONArray times = result.getJSONArray("times");
            // -1 marks rows that have no prediction yet.
            for (StopRow r : items) {
                r.its = -1;
            }
            // Sorting by schedule first makes each prediction go to the earliest matching row that
            // is still unassigned.
            Collections.sort(items, (o1, o2) -> Integer.compare(o1.schedule, o2.schedule));


            for (int i = 0; i < times.length(); i++) {
                JSONObject time = (JSONObject) times.get(i);
                String line=time.getString("line");
                String dir=time.getString("target");
                Integer wait=time.getInt("min");
                for(StopRow r:items){
                    if(!r.name.equals(line)) continue;
                    if(!r.dir.equals(dir)) continue;
                    // Rows that already have a wait are skipped. When the next check is reached,
                    // its is -1, so it tests schedule - 1 < curTime - 1. With curTime 600,
                    // schedule 599 is skipped and schedule 600 is taken.
                    if(r.its>=0) continue;
                    if(r.schedule+r.its<curTime-1) continue;
                    r.its=wait;
                    break;
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when parsing threw, so items always ends in StopRowComparator order.
        Collections.sort(items, new StopRowComparator());
    }
    public void parseITS2(String response) {
        JSONTokener tokener = new JSONTokener(response);
        try {
            JSONObject jsonObject = (JSONObject) tokener.nextValue();
            JSONArray times = jsonObject.getJSONArray("result");
            for (StopRow r : items) {
                r.its = -1;
                r.x=0;
                r.y=0;
            }
            Collections.sort(items, (o1, o2) -> Integer.compare(o1.schedule, o2.schedule));
            trip2k.clear();
            trip2pos.clear();
            for (int i = 0; i < times.length(); i++) {
                JSONObject time = (JSONObject) times.get(i);
                String trip_id=time.getString("trip_id");
                int k=time.getInt("k");
                int wait=time.getInt("t");
                double x=time.getDouble("x");
                double y=time.getDouble("y");
                // The k value and position are recorded for every trip in the response, including
                // trips whose wait is zero or negative; those rows keep its = -1.
                trip2k.put(trip_id,k);
                trip2pos.put(trip_id,new LatLng(x,y));
                if(wait<=0) continue;
                for(StopRow r:items){
                    if(!r.trip_id.equals(trip_id)) continue;
                    // Integer division truncates: t = 150 gives 2.
                    r.its=wait/60;
                    r.k=k;
                    r.x=x;
                    r.y=y;
                    break;
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        Collections.sort(items, new StopRowComparator());
    }


    /**
     * Returns null for a trip that did not appear in the last parseITS2 response, or before any
     * parseITS2 has run.
     */
    public Integer getk(String trip_id) {
        return trip2k.get(trip_id);
    }
    public LatLng getPos(String trip_id) {
        return trip2pos.get(trip_id);
    }
}
