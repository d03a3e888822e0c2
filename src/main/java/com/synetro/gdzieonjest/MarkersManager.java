/*
 * Creates and replaces Google Maps markers for vehicles, plus plain name markers ("orphans") and
 * shared-car markers. Vehicle markers are indexed both ways: markers maps key to Marker, and keys
 * maps Marker to key. genVehicleMarker keeps these two tables in step when a key is redrawn.
 * Orphan and shared-car markers sit in static lists shared by every instance, and they are removed
 * only through clearOrphans and removeSharedCars. Every marker is added to MyMap.map, so that
 * field must be set before any gen method runs.
 */
package com.synetro.gdzieonjest;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.graphics.Dimmensions;
import com.synetro.gdzieonjest.graphics.IconFactory;
import com.synetro.gdzieonjest.models.VehicleData;
import com.synetro.gdzieonjest.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarkersManager {
    public Hashtable<Integer, Marker> markers = new Hashtable<>();
    public Hashtable<Marker, Integer> keys = new Hashtable<>();
    private IconFactory iconFactory;
    private final Dimmensions dimmensions;

    public MarkersManager(IconFactory iconFactory, Dimmensions dimmensions) {
        this.iconFactory = iconFactory;
        this.dimmensions = dimmensions;
    }

    /**
     * Values stored with Marker.setTag to tell marker kinds apart. This class sets only
     * TRAFICAR_TAG and VEHICLE_TAG; orphan markers get no tag.
     */
    public static final int TRAFICAR_TAG = 2;
    public static final int VEHICLE_TAG = 3;
    public static final int SLUPEK_TAG = 4;
    public static final int STOP_TAG = 5;
    public static final int BIKE_TAG = 6;
    public static final int CITY_TAG = 7;

    public void genVehicleMarker(int key, VehicleData markerInfo, boolean highlight) {
        if (markerInfo == null) return;

        int arrowAngle;
        int BearingDegreesToNorth = (int) ActivityMap.lastBearing;

        // arrow angle relative to the map bearing, normalized to 0..359; -1 means no direction
        if (markerInfo.angle >= 0) {
            // Example: angle 30 with bearing 90 gives (30-90)%360 = -60, which becomes 300. Angle
            // 400 with bearing 0 gives 40.
            arrowAngle = (markerInfo.angle - BearingDegreesToNorth) % 360;
            if (arrowAngle < 0) {
                arrowAngle = 360 + arrowAngle;
            }
        }
        else
            arrowAngle = -1;

        // The icon shows switches highlighted when the vehicle has at least one switch.
        boolean shouldHighlightSwitches = !markerInfo.switches.isEmpty();

        BitmapDescriptor bitmap = null;

        try {
            // If the icon can't be built, the method returns before touching the map, so any
            // earlier marker for this key stays as it was.
            bitmap = iconFactory.getIcon(markerInfo.name, arrowAngle, highlight, shouldHighlightSwitches, key);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The anchor sits near the icon's bottom-left corner rather than its centre. The position
        // takes the point's x as latitude.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(MyMap.toLatLng(markerInfo.Pos))
                .icon(bitmap)
                .anchor(0.05f, 0.9f);

        Marker oldMarker = markers.get(key);
        // The old marker is removed from the map and from keys before the new one is added, so
        // keys only holds markers that are still shown.
        if (oldMarker != null) {
            oldMarker.remove();
            keys.remove(oldMarker);
        }

        Marker mkr = MyMap.map.addMarker(markerOptions);
        // Highlighted vehicles draw on top at 100. Otherwise the vehiclesAboveStops setting picks
        // 65 instead of 50.
        float zIndex = highlight ? 100 : (SettingsManager.getInstance().getBool("vehiclesAboveStops") ? 65 : 50);
        mkr.setZIndex(zIndex);
        mkr.setTag(VEHICLE_TAG);
        markers.put(key, mkr);
        keys.put(mkr, key);
    }

    /**
     * The list is static, so every MarkersManager adds to and clears the same orphans.
     */
    private static List<Marker> orphanMarkers = new ArrayList<>();

    public void genMarkerOrphan(String name, double x, double y) {
        BitmapDescriptor bitmap;

        try {
            bitmap = iconFactory.getIcon(name, -1, false, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(x,y))
                .icon(bitmap)
                .anchor(0.05f,0.9f);

        Marker orphanMarker = MyMap.map.addMarker(markerOptions);
        // Orphans are not keyed, so repeated calls add more markers until clearOrphans runs.
        orphanMarkers.add(orphanMarker);
    }

    public void clearOrphans() {
        for (Marker m : orphanMarkers) {
            m.remove();
        }
        orphanMarkers.clear();
    }


    private static List<Marker> traficarMarkers = new ArrayList<>();

    public void genMarkerTraficar(double x, double y) {
        BitmapDescriptor bitmap;

        try {
            // The icon is scaled to 22 dp converted to pixels for the current screen.
            int sizeInPix = (int)dimmensions.dp2pix(22);
            bitmap = iconFactory.sizedIconFromResBitmap(R.drawable.traficar30_30, sizeInPix);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(x, y))
                .icon(bitmap);

        Marker traficarMarker = MyMap.map.addMarker(markerOptions);
        traficarMarker.setTag(TRAFICAR_TAG);
        traficarMarkers.add(traficarMarker);
    }

    public void removeSharedCars() {
        for (Marker m: traficarMarkers)
            m.remove();
        traficarMarkers.clear();
    }
}
