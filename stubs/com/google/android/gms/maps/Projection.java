// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.Projection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** The camera's view at the time GoogleMap.getProjection was called. */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
