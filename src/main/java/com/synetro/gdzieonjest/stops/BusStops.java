/*
 * Keeps stop and place records by id together with the map markers drawn for them. Markers are
 * tracked in two pairs of maps, id to marker and marker to id, and each pair must be changed
 * together. repaint picks a layer from the camera zoom: 2 above zoomForPlaces shows places, 1
 * above zoomForStops shows stops in the bounds, and 0 shows only RadarResponse.tripStops when zoom
 * exceeds ZOOM_HIGHLIGHTED. highlight redraws the markers whose membership in the trip sets has
 * changed. generateMarker picks a selected, highlighted or plain icon, and the selected stop or
 * place keeps its marker through bulk removals.
 */
package com.synetro.gdzieonjest.stops;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.MarkersManager;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.communication.RadarResponse;
import com.synetro.gdzieonjest.graphics.Dimmensions;
import com.synetro.gdzieonjest.graphics.IconFactory;
import com.synetro.gdzieonjest.settings.SettingsManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

//in memory database of stops
public class BusStops {
    /**
     * Zoom above which stops on the current trip are drawn even at layer 0.
     */
    private static final float ZOOM_HIGHLIGHTED=12;
    private Map<String, Stop> stops = new HashMap<>();
    private Map<String, Stop> places = new HashMap<>();
    /**
     * placeMarkers/markerPlace and stopMarkers/markerStop are inverse maps; every add and remove
     * updates both sides.
     */
    private final Map<String, Marker> placeMarkers = new HashMap<>();
    private final Map<String, Marker> stopMarkers = new HashMap<>();
    private final Map<Marker, String> markerStop = new HashMap<>();
    private final Map<Marker, String> markerPlace = new HashMap<>();
    private final MarkerOptions NeutralOpt;
    private final MarkerOptions NeutralOptSelected;
    private final MarkerOptions NeutralOptHighlighted;
    private final MarkerOptions smallHighlighted;
    public String selectedPlace=null;
    public String selectedStop=null;
    private int current_layer =0;

    /**
     * Ids highlighted after the previous highlight call; ones that leave the trip sets get redrawn
     * with their plain icon.
     */
    Set<String> lastHigh=new HashSet<>();

    public BusStops(Context context) {
        IconFactory iconFactory = new IconFactory(context);
        Dimmensions dim = new Dimmensions(context);
        BitmapDescriptor icon_place = iconFactory.sizedIconFromResBitmap(R.drawable.place, (int) dim.dp2pix(13));
        BitmapDescriptor icon = iconFactory.sizedIconFromResBitmap(R.drawable.stop2, (int) dim.dp2pix(24));
        BitmapDescriptor iconHigh = iconFactory.sizedIconFromResBitmap(R.drawable.stop3, (int) dim.dp2pix(18));
        BitmapDescriptor smallHighlight = iconFactory.sizedIconFromResBitmap(R.drawable.stop3, (int) dim.dp2pix(11));

        NeutralOptSelected = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(icon);
        // Z order puts selected (70) above plain (60), and plain above highlighted (40).
        NeutralOptSelected.zIndex(70);
        NeutralOpt = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(icon_place);
        NeutralOpt.zIndex(60);

        NeutralOptHighlighted=new MarkerOptions()
                .anchor(0.5f,0.5f)
                .icon(iconHigh);
        NeutralOptHighlighted.zIndex(40);

        smallHighlighted =new MarkerOptions()
                .anchor(0.5f,0.5f)
                .icon(smallHighlight);
        smallHighlighted.zIndex(40);
    }

    private void removePlaces(){
        Map.Entry<Marker, String> selectedEntry = null;
        for (Map.Entry<Marker, String> entry : markerPlace.entrySet()) {
            Marker m = entry.getKey();
            if (entry.getValue().equals(selectedPlace)) {
                selectedEntry = entry;
                continue;
            }
            m.remove();
        }
        markerPlace.clear();
        placeMarkers.clear();
        // Only the selected place's marker survives; the maps are rebuilt to hold just that one.
        if (selectedEntry != null) {
            markerPlace.put(selectedEntry.getKey(), selectedEntry.getValue());
            placeMarkers.put(selectedEntry.getValue(), selectedEntry.getKey());
        }
    }
    private void removeStops() {
        removeStops(false);
    }
    private void removeStops(boolean skipSelectedLines) {
        // Trip stops are preserved only while stop markers are enabled; otherwise every unselected
        // marker is removed.
        if(!SettingsManager.getInstance().getBool("busStopsOn")) skipSelectedLines=false;
        Map<Marker, String> keepeds=new HashMap<>();
        Map.Entry<Marker, String> selectedEntry = null;
        for (Map.Entry<Marker, String> entry : markerStop.entrySet()) {
            Marker m = entry.getKey();
            String busStopId=entry.getValue();
            // With skipSelectedLines, markers of stops on the current trip are kept even if one is
            // also the selected stop.
            boolean isMarked=RadarResponse.tripStops!=null && RadarResponse.tripStops.contains(busStopId);
            if(skipSelectedLines && isMarked){
                keepeds.put(m,busStopId);
                continue;
            }

            if (entry.getValue().equals(selectedStop)) {
                selectedEntry = entry;
                continue;
            }
            m.remove();
        }
        markerStop.clear();
        stopMarkers.clear();

        if(skipSelectedLines){
            markerStop.putAll(keepeds);
            for(Map.Entry<Marker, String> e:keepeds.entrySet()){
                stopMarkers.put(e.getValue(),e.getKey());
            }
        }
        if (selectedEntry != null) {
            markerStop.put(selectedEntry.getKey(), selectedEntry.getValue());
            stopMarkers.put(selectedEntry.getValue(), selectedEntry.getKey());
        }
    }
    public void removeAll(){
        removePlaces();
        removeStops();
    }

    public void repaint() {
        Debug.log("bus stops repaint");
        float zoom = MyMap.map.getCameraPosition().zoom;
        current_layer =0;
        if(zoom> Buslive.city.zoomForStops) current_layer =1;
        if(zoom> Buslive.city.zoomForPlaces) current_layer =2;
        if(current_layer ==0) {
            removePlaces();
            // At layer 0, zoom above ZOOM_HIGHLIGHTED keeps the trip-stop markers while other
            // stops are cleared.
            removeStops(zoom>ZOOM_HIGHLIGHTED);
        }
        LatLngBounds bounds = GeoTools.expandBounds( MyMap.map.getProjection().getVisibleRegion().latLngBounds);
        // At layer 0, showStops runs only when trip stops exist and zoom passes ZOOM_HIGHLIGHTED.
        // generateStop then still draws only the stops that are in tripStops.
        if (current_layer ==0 && zoom > ZOOM_HIGHLIGHTED && RadarResponse.tripStops != null) {
            showStops(bounds);
        } else if (current_layer ==1) {
            removePlaces();
            showStops(bounds);
        } else if (current_layer ==2) {
            removeStops();
            showPlaces(bounds);
        }
    }
    /**
     * Null-tolerant union; a null set counts as empty.
     */
    private static Set<String> getUnion(Set<String> a,Set<String> b){
        Set<String> r=new HashSet<>();
        if(a!=null) r.addAll(a);
        if(b!=null) r.addAll(b);
        return r;
    }
    public void highlight(){
        //rebuild
        Set<String> _places=RadarResponse.tripPlaces;
        Set<String> _stops=RadarResponse.tripStops;
        // stayPlaces holds previously highlighted ids that are still in a trip set. A positive
        // selectedKey empties it, forcing every old id to be redrawn.
        Set<String> stayPlaces=new HashSet<>(lastHigh);
        stayPlaces.retainAll(getUnion(_places,_stops));
        if(ActivityMap.instance.selectedKey >0) stayPlaces.clear();
        // The id is redrawn as both a place and a stop because it may be either. Each generate
        // call drops any existing marker and redraws it only if the id exists in that map.
        for(String p:lastHigh){
            if(stayPlaces.contains(p)) continue;
            generatePlace(p);
            generateStop(p);
        }
        lastHigh=new HashSet<>(stayPlaces);
        if(_stops!=null)lastHigh.addAll(_stops);
        if(_places!=null)lastHigh.addAll(_places);
        float zoom=MyMap.map.getCameraPosition().zoom;
        //highlighted
        if(zoom> Buslive.city.zoomForPlaces && _places!=null){
            for(String p : _places){
                if(stayPlaces.contains(p)) continue;
                generatePlace(p);
            }
        }else if(zoom>ZOOM_HIGHLIGHTED && _stops!=null){
            for(String p : _stops){
                if(stayPlaces.contains(p)) continue;
                generateStop(p);
            }
        }
    }
    private void showStops(LatLngBounds bounds) {
        // Every known stop is checked: off-bounds markers are removed and missing in-bounds
        // markers are added; markers already present are left as they are.
        for (String s : stops.keySet()) {
            Stop stop = stops.get(s);
            boolean show = bounds.contains(MyMap.toLatLng(stop.pos));
            if (!show && stopMarkers.containsKey(s)) {
                removeStop(s);
            }
            if (show && !stopMarkers.containsKey(s)) {
                generateStop(s);
            }
        }
    }

    private void showPlaces(LatLngBounds bounds) {
        for (String s : places.keySet()) {
            Stop stop = places.get(s);
            boolean show = bounds.contains(MyMap.toLatLng(stop.pos));
            if (!show && placeMarkers.containsKey(s)) {
                removePlace(s);
            }
            if (show && !placeMarkers.containsKey(s)) {
                generatePlace(s);
            }
        }
    }

    public void generatePlace(String placeId) {
        // Places are drawn only on layer 2.
        boolean visible=current_layer ==2;
        int level=MarkersManager.SLUPEK_TAG;
        generateMarker(placeId, places, placeMarkers, markerPlace, level ,selectedPlace, visible);
    }

    public void generateStop(String stopId) {
        Set<String> rStops=RadarResponse.tripStops;
        boolean showG=rStops!=null && rStops.contains(stopId);

        // On layer 0, only stops on the current trip are visible, and only when zoom exceeds
        // ZOOM_HIGHLIGHTED.
        boolean visible=current_layer ==1||
                (current_layer ==0 && showG && MyMap.map.getCameraPosition().zoom>ZOOM_HIGHLIGHTED);
        int level=MarkersManager.STOP_TAG;
        generateMarker(stopId, stops, stopMarkers, markerStop, level ,selectedStop, visible);
    }

    private void generateMarker(String stopId, Map<String, Stop> stops, Map<String, Marker> stopMarkers, Map<Marker, String> markerMap, int level,String currentlySelected, boolean visible) {
        // Any existing marker is removed first, so a call re-creates the marker with the current
        // state. When drawing is disabled or not visible, the call only removes it.
        if (stopMarkers.containsKey(stopId)) {
            Marker old = stopMarkers.get(stopId);
            markerMap.remove(old);
            stopMarkers.remove(stopId);
            if (old != null) {
                old.remove();
            }
        }

        if(!SettingsManager.getInstance().getBool("busStopsOn")) return;
        if(!visible) return;
        Stop stop = stops.get(stopId);
        if (stop == null)
            return;

        Set<String> rStops=RadarResponse.tripStops;
        Set<String> rPlaces=RadarResponse.tripPlaces;
        // The caller's map is compared by identity with this.stops to decide whether the stop or
        // the place trip set applies.
        boolean isGreen =((stops==this.stops)?
                (rStops!=null && rStops.contains(stopId))
                :rPlaces!=null && rPlaces.contains(stopId));
        MarkerOptions markerOptions;
        if(stopId.equals(currentlySelected)){
            markerOptions=NeutralOptSelected;
        }else if(isGreen){
            // Below zoomForStops, which is only reached on layer 0, the smaller highlight icon is
            // used.
            if(MyMap.map.getCameraPosition().zoom>Buslive.city.zoomForStops){
                markerOptions=NeutralOptHighlighted;
            }else{
                markerOptions=smallHighlighted;
            }

        }else{
            markerOptions=NeutralOpt;
        }
        // The options objects are shared, so the position is overwritten on each call and used at
        // once by addMarker.
        markerOptions.position(MyMap.toLatLng(stop.pos));

        Marker cm = MyMap.map.addMarker(markerOptions);
        // The tag records whether the marker is a stop or a place, using the MarkersManager
        // constant.
        cm.setTag(level);
        stopMarkers.put(stopId, cm);
        markerMap.put(cm, stopId);
    }

    public Stop getPlace(String id) {
        return places.get(id);
    }

    public Stop getStop(String id) {
        return stops.get(id);
    }

    public Map<String, Stop> getStops() {
        return stops;
    }

    public Map<String, Stop> getPlaces() {
        return places;
    }

    public String getStopId(Marker marker) {
        return markerStop.get(marker);
    }

    public String getPlaceId(Marker marker) {
        return markerPlace.get(marker);
    }

    /**
     * The map reference is replaced rather than merged, and existing markers are not redrawn.
     */
    void addPlaces(Map<String, Stop> places) {
        this.places = places;
    }

    void addStops(Map<String, Stop> stops) {
        this.stops = stops;
    }

    /**
     * Assumes a marker exists for this id; showPlaces checks containsKey before calling.
     */
    private void removePlace(String place) {
        Marker old = placeMarkers.get(place);
        old.remove();
        placeMarkers.remove(place);
        markerPlace.remove(old);
    }

    private void removeStop(String stop) {
        Marker old = stopMarkers.get(stop);
        old.remove();
        stopMarkers.remove(stop);
        markerStop.remove(old);
    }

    /**
     * The selection is cleared before regenerating so the marker is redrawn with its unselected
     * icon.
     */
    public void unselect() {
        if (selectedPlace != null) {
            String tmp = selectedPlace;
            selectedPlace = null;
            generatePlace(tmp);
        }
        if(selectedStop!=null){
            String tmp=selectedStop;
            selectedStop=null;
            generateStop(tmp);
        }
        selectedStop=null;
        selectedPlace=null;

    }

    /**
     * Only records the id; the selected icon appears the next time this place's marker is
     * generated.
     */
    public void selectPlace(String place) {
        selectedPlace = place;
    }

    public void selectStop(String stop){
        selectedStop =stop;
    }
}
