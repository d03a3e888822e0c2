/*
 * Carries target and radar positions, selected lines, three integer settings and map bounds for
 * one request.
 */
package com.synetro.gdzieonjest.models;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class RequestData
{
    public MyPoint targetPos;
    public MyPoint radarPos;
    public ArrayList<String> selected;
    public int radius,radar,targetRadius;
    public LatLngBounds bounds;
}
