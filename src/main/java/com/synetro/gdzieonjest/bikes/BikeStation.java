/*
 * One bike station from the feed; the counts stay as raw strings.
 */
package com.synetro.gdzieonjest.bikes;

public class BikeStation {
    public String bikes;
    public double lat;
    public double lng;
    public String name;
    public String racks;
    public String uid;

}
