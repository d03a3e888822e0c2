// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.model.RoundCap).
package com.google.android.gms.maps.model;

public final class RoundCap {
}
