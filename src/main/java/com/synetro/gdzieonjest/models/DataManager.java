/*
 * Holds vehicle records in a synchronized Hashtable keyed by integers.
 */
package com.synetro.gdzieonjest.models;

import java.util.Hashtable;

public class DataManager {
    public Hashtable<Integer, VehicleData> vehicles = new Hashtable<>();
}
