// Stand-in for the Google Maps SDK class of the same name (com.google.android.gms.maps.model.JointType).
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int ROUND = 2;
}
