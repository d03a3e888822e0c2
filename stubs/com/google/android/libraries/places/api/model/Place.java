// Stand-in for the Google Places SDK's Place (Google's server is not here): the place the user picked, put by
// whoever answers the autocomplete intent into the result intent (see Autocomplete.EXTRA_PLACE).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Place implements Serializable {
    public enum Field { ID, NAME, LAT_LNG }

    private final String name;
    private final Double lat, lng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.lat = latLng == null ? null : latLng.latitude;
        this.lng = latLng == null ? null : latLng.longitude;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return lat == null ? null : new LatLng(lat, lng);
    }
}
