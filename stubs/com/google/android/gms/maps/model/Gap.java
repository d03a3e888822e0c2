// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.model.Gap).
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        this.length = length;
    }
}
