// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.model.PatternItem).
package com.google.android.gms.maps.model;

public abstract class PatternItem {
}
