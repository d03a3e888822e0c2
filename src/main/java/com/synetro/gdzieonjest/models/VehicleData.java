/*
 * Holds one vehicle's position, labels, angle, distance and moving-away flags, and its list of
 * Switch entries.
 */
package com.synetro.gdzieonjest.models;

import java.util.ArrayList;

public class VehicleData
{
    public MyPoint Pos;
    public String brigade;
    public String name;
    public String meta;
    public Integer angle;
    public boolean predicted = false;

    public int distanceToUser = -1;
    public boolean movingAway = false;
    public ArrayList<Switch> switches = new ArrayList<>();
}
