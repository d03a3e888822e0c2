/*
 * Keeps bike-station markers on the map in step with a station list that is downloaded again and
 * again. A repeating task posted on the handler starts a DownloaderBikes every 50 seconds, and the
 * downloader hands its parsed list back to update. Every known station is held in last, keyed by
 * uid, while markers holds only the ones currently drawn. A station gets a marker only when it
 * lies inside the expanded visible bounds and the zoom is at least ZOOM_LEVEL. updateMapView
 * applies those rules again against the current camera, and RefreshBikes starts or stops the whole
 * cycle.
 */
package com.synetro.gdzieonjest.bikes;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.MarkersManager;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.graphics.Dimmensions;
import com.synetro.gdzieonjest.graphics.IconFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BikesManager {

    private static final String TAG = "BikesManager";
    private final Handler mHandler;
    private final IconFactory iconFactory;
    private final Dimmensions dimmensions;
    /**
     * Every station seen so far, keyed by uid, whether drawn or not; update compares each new
     * count against these entries.
     */
    Map<String, BikeStation> last = new HashMap<>();
    /**
     * Markers now on the map, keyed by uid; entries are only created through add, which also
     * stores the station in last.
     */
    Map<String, Marker> markers = new HashMap<>();
    /**
     * Lowest camera zoom at which station markers are drawn; below it updateMapView removes every
     * marker but keeps the data.
     */
    float ZOOM_LEVEL = 14.0f;
    /**
     * The most recent download, kept so RefreshBikes can cancel it.
     */
    private DownloaderBikes download;

    public BikesManager(ActivityMap context, Handler h) {
        mHandler = h;
        iconFactory = new IconFactory(context);
        dimmensions = new Dimmensions(context);
    }
    /**
     * Starts a download and posts itself again, so once posted it repeats every 50 s until
     * RefreshBikes removes it from the handler.
     */
    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            download = new DownloaderBikes(BikesManager.this);
            download.execute();
            mHandler.postDelayed(mUpdateTask, 50000);
        }
    };


    /**
     * Removes every marker from the map but leaves the station data in last, so updateMapView can
     * redraw them later without a new download.
     */
    private void hideAll() {
        for (String key: markers.keySet()
        ) {
            markers.get(key).remove();
        }
        markers.clear();
    }

    private void removeAll() {
        hideAll();
        last.clear();
    }

    public void RefreshBikes(boolean visible) {
        Log.i(TAG, "refresh bikes: " + visible);
        // Removing pending callbacks first keeps only one update chain going; two calls with true
        // would otherwise leave two loops, each posting itself.
        mHandler.removeCallbacks(mUpdateTask);
        if (visible) {
            Log.i(TAG, "launch in 200 ms ");
            // The first download runs after 200 ms rather than after a full 50 s period.
            mHandler.postDelayed(mUpdateTask, 200);
        } else {
            // A download still running must not bring the stations back.
            if (download != null) download.cancel(false);
            removeAll();
        }
    }

    /**
     * Stations already known go through the per-station update. New ones inside the expanded view
     * get a marker. New ones outside it are only stored, so updateMapView can draw them once the
     * view reaches them.
     */
    public void update(List<BikeStation> places) {
        Log.i(TAG, "update bikes - size: " + places.size());
        // With no map nothing is recorded, so the stations from this download only show up through
        // a later download.
        if (MyMap.map == null) return;

        LatLngBounds bounds = GeoTools.expandBounds(MyMap.map.getProjection().getVisibleRegion().latLngBounds);
        for (BikeStation place: places
             ) {
            if (last.containsKey(place.uid)) {
                update(place);
            } else {
                if (bounds.contains(new LatLng(place.lat, place.lng))) {
                    add(place);
                } else {
                    addData(place);
                }
            }
        }
    }

    public void updateMapView() {
        // Below the zoom threshold all markers are removed but last stays intact, so zooming back
        // in redraws the stations from stored data.
        if (MyMap.map.getCameraPosition().zoom < ZOOM_LEVEL) {
            Log.i(TAG, "updateMapView: zoom too low");
            hideAll();
            return;
        };
        for (String key: last.keySet()) {
            BikeStation place = last.get(key);
            LatLng position = new LatLng(place.lat, place.lng);
            // A station inside the expanded visible region gets a marker if it has none; one
            // outside loses its marker, so markers follows the current view.
            if(GeoTools.expandBounds(MyMap.map.getProjection().getVisibleRegion().latLngBounds).contains(position)) {
                if (!markers.containsKey(place.uid)) {
                    add(place);
                }
            } else {
                Marker m = markers.get(place.uid);
                if (m != null) {
                    m.remove();
                    markers.remove(place.uid);
                }
            }
        }

    }

    private void add(BikeStation place) {
        addMarker(place);
        addData(place);
    }

    private void addData(BikeStation place) {
        // The first entry wins: an existing station is never overwritten here, which is why update
        // removes the old entry before calling add.
        if (!last.containsKey(place.uid)) {
            last.put(place.uid, place);
        }
    }

    private void addMarker(BikeStation place) {
        Log.i(TAG, "add marker: " + place.name);
        // Zoom is checked again here because update can run at any zoom; below the threshold
        // addData still stores the station, but no marker is made.
        if (MyMap.map.getCameraPosition().zoom >= ZOOM_LEVEL) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(place.lat, place.lng))
                    .title(place.name)
                    .snippet(place.bikes + "/" + place.racks)
                    .icon(getIcon(place))
                    .anchor(0.5f, 0.5f);
            Marker m = MyMap.map.addMarker(options);
            m.setTag(MarkersManager.BIKE_TAG);
            markers.put(place.uid, m);
        }
    }

    private BitmapDescriptor getIcon(BikeStation place) {
        // The icon size is 20 dp converted to pixels for the current screen.
        int size = (int) dimmensions.dp2pix(20);
        // icon for any other bike count
        int id = 2131230855;
        // Counts are compared as strings, so only the exact texts 0 to 4 get their own icon; any
        // other text, such as 5 or 10, keeps the default.
        if (place.bikes.equals("0")) {
            id = R.drawable.bike_00;
        } else if (place.bikes.equals("1")) {
            id = R.drawable.bike_01;
        } else if (place.bikes.equals("2")) {
            id = R.drawable.bike_02;
        } else if (place.bikes.equals("3")) {
            id = R.drawable.bike_03;
        } else if (place.bikes.equals("4")) {
            id = R.drawable.bike_04;
        }
        return iconFactory.sizedIconFromResBitmap(id, size);
    }

    /**
     * Only a change in the bike count causes a redraw; a station with the same count keeps its old
     * data and marker, even if other fields differ. On a change the old entry and marker are
     * dropped and add creates both again, subject to the zoom check.
     */
    private void update(BikeStation place) {
        BikeStation old = last.get(place.uid);
        if (!old.bikes.equals(place.bikes)) {
            //remove from last and map
            Log.i(TAG, "change: " + place.name + " from " + old.bikes + " to: " + place.bikes );
            last.remove(place.uid);
            Marker m = markers.get(place.uid);
            if (m != null) {
                m.remove();
                markers.remove(place.uid);
            }
            add(place);
        }
    }
}
