/*
 * Places one marker on the shared map for each known city except the one whose code matches
 * Buslive.city, and removes them again on request. showCities and hideCities toggle a static
 * visible flag, so repeated show calls add nothing until hide runs. Each marker is tagged with
 * MarkersManager.CITY_TAG and mapped to its city's name, which getCityName returns for a given
 * marker.
 */
package com.synetro.gdzieonjest.cities;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.MarkersManager;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.graphics.Dimmensions;
import com.synetro.gdzieonjest.graphics.IconFactory;
import com.synetro.gdzieonjest.models.MyPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class cityIcons {
    /**
     * The flag is static, so every instance shares it, and showCities checks it first.
     */
    static public boolean visible = false;
    /**
     * This map is filled alongside markers and cleared with them, so it only knows markers that
     * are currently on the map.
     */
    private Map<Marker, String> cityNames;

    public cityIcons(Activity context) {
        iconFactory = new IconFactory(context);
        dimmensions = new Dimmensions(context);
        markers = new ArrayList<>();
        cityNames = new HashMap<>();
    }

    public String getCityName(Marker marker) {
        // Returns null for any marker that showCities did not add.
        return cityNames.get(marker);
    }

    public void showCities() {
        Log.d("ANIMATE", "Show cities");
        if (visible) {
            return;
        }
        visible = true;
        for (City city : City.getCities()) {
            // Cities are compared by code rather than by object identity, so the current city is
            // skipped even if Buslive.city is a different instance.
            if (city.cityCode().equals(Buslive.city.cityCode())) {
                continue;
            }
            MyPoint pos = city.getPos();
            // The anchor (.5, .5) centers the icon on the city's position.
            MarkerOptions opt = new MarkerOptions().position(MyMap.toLatLng(pos)).icon(getIcon()).anchor(.5f, .5f);
            Marker marker = MyMap.map.addMarker(opt);
            marker.setTag(MarkersManager.CITY_TAG);
            marker.setTitle(city.getName());
            markers.add(marker);
            cityNames.put(marker, city.getName());
        }
    }

    public void hideCities() {
        Log.d("ANIMATE", "HideCities");
        visible = false;
        // The flag has already been reset above, even when there is nothing to remove.
        if (markers != null && !markers.isEmpty()) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
            cityNames.clear();
        }

    }

    private BitmapDescriptor getIcon() {
        // 40 dp is converted to pixels, so the icon keeps the same physical size across screen
        // densities. The icon is built again for each marker.
        int size = (int) dimmensions.dp2pix(40);
        return iconFactory.sizedIconFromResBitmap(R.drawable.citybullet, size);
    }

    private IconFactory iconFactory;
    private List<Marker> markers;
    private Dimmensions dimmensions;

}
