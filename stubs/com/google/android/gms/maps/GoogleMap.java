// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.GoogleMap).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: keeps the markers, circles, polylines, camera and settings the app gives it, so a run or a
 * test can read them back (getMarkers, getCircles, getPolylines, getMapType, getMapStyle...) and tap them
 * (clickMarker, clickMap, clickInfoWindow). The camera is a target and a zoom; the visible region is worked
 * out from it and the view's size (a world 256 dp wide at zoom 0). Every camera change ends with the
 * camera-idle listener, posted on the main looper as on a device.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private float minZoom = 2;
    private float maxZoom = 21;
    private int[] padding = {0, 0, 0, 0};
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private boolean trafficEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private final Runnable idle = () -> {
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options, circles);
        circles.add(c);
        return c;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, polylines);
        polylines.add(p);
        return p;
    }

    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            moveTo(update.target, update.zoom);
            return;
        }
        // Degrees of longitude per dp that make the bounds fit the view less both paddings.
        LatLngBounds b = update.bounds;
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        double lat = (b.southwest.latitude + b.northeast.latitude) / 2;
        double w = Math.max(1, width() - 2 * update.padding - padding[0] - padding[2]) / dm.density;
        double h = Math.max(1, height() - 2 * update.padding - padding[1] - padding[3]) / dm.density;
        double perDp = Math.max((b.northeast.longitude - b.southwest.longitude) / w,
                (b.northeast.latitude - b.southwest.latitude) / Math.cos(Math.toRadians(lat)) / h);
        float zoom = (float) (Math.log(360 / (256 * perDp)) / Math.log(2));
        moveTo(new LatLng(lat, (b.southwest.longitude + b.northeast.longitude) / 2), zoom);
    }

    private void moveTo(LatLng target, float zoom) {
        // The camera jumps at once, so getCameraPosition reads the end value; the SDK animates and
        // reports positions along the way.
        camera = new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)), camera.bearing);
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A box around the camera target the size of the view at the camera's zoom. */
    public Projection getProjection() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // Ignores padding and bearing and scales latitude by a cosine; the SDK projects through
        // Web Mercator, so its region is not symmetric in latitude about the target.
        double perDp = 360 / (256 * Math.pow(2, camera.zoom));
        double halfLng = perDp * width() / dm.density / 2;
        double halfLat = perDp * height() / dm.density / 2 * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng t = camera.target;
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(t.latitude - halfLat, t.longitude - halfLng),
                new LatLng(t.latitude + halfLat, t.longitude + halfLng))));
    }

    /**
     * Falls back to the display size when the view has no size yet; the SDK instead throws
     * IllegalStateException for newLatLngBounds before the map view is laid out.
     */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public void setMinZoomPreference(float zoom) {
        // Only the stored preference changes; the SDK also raises the maximum to a higher new
        // minimum.
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The SDK's setMapStyle returns whether the style parsed; here it returns nothing and the JSON
     * is never parsed.
     */
    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * The adapter is dropped, so no info window view is ever built; the SDK calls it when a
     * marker's info window opens.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    /** The live markers, circles and polylines (removed ones are gone), as copies of the lists. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** A user's tap on a marker: the app's listener, else the default (info window shown, camera on the marker). */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        if (marker.getTitle() != null) marker.showInfoWindow();
        moveTo(marker.getPosition(), camera.zoom);
    }

    /** A user's tap on the map at a point off any marker. */
    public void clickMap(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    /** A user's tap on a marker's open info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }
}
