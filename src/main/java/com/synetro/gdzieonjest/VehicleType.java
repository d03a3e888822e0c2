/*
 * Four vehicle categories; OTHER covers any that are not bus, tram or rail.
 */
package com.synetro.gdzieonjest;

public enum VehicleType {
    BUS,
    TRAM,
    RAIL,
    OTHER
}
