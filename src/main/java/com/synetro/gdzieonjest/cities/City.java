/*
 * Builds the base type for every supported city and a static registry of one shared instance per
 * city. The base supplies defaults for names, positions, ports, domains and feature flags, and the
 * per-city classes override only what differs. Callers reach cities through getCities, getClosest
 * (nearest centre within a limit) or factory (lookup by name). Both filled lookups walk the
 * registry in insertion order. Helpers classify line names into categories and night buses and map
 * line metadata onto a vehicle type. The bounds helpers read the app-wide Buslive.city rather than
 * the receiver.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.LineInfo;
import com.synetro.gdzieonjest.LinesMetadata;
import com.synetro.gdzieonjest.VehicleType;
import com.synetro.gdzieonjest.models.MyPoint;

import java.util.ArrayList;
import java.util.List;

public class City {
    /**
     * Shared registry, filled lazily on the first getCities call and never cleared afterwards.
     */
    private static final List<City> mCities = new ArrayList<>();
    /**
     * Drawable id for the bikes logo; field initializers run before a subclass constructor body,
     * so subclasses can overwrite it there.
     */
    public int bikes_logo_resource_id = 2131230858;
    public float initialZoom = 13.9f;
    public double zoomForStops = 14.3;
    public double zoomForPlaces = 15.9;

    public String getName() {
        return "";
    }

    public String getFineName(Context context) { return ""; }

    public MyPoint getPos() {
        return new MyPoint(0, 0);
    }

    public MyPoint getAirportPos() {
        return new MyPoint(0, 0);
    }

    /**
     * Package-private, so only classes in this package can create or extend City.
     */
    City() {
    }

    public static List<City> getCities() {
        // Fills the list only while it is empty, so later calls return the same instances; the
        // order below decides which city wins in the lookups.
        if (mCities.isEmpty()) {
            mCities.add(new Wroclaw());
            mCities.add(new Warszawa());
            mCities.add(new GOP());
            mCities.add(new Lodz());
            mCities.add(new Szczecin());
            mCities.add(new Krakow());
            mCities.add(new ZGora());
            mCities.add(new Malaga());
            mCities.add(new Gdansk());
            mCities.add(new Poznan());
            mCities.add(new Rome());
            mCities.add(new Torino());
            mCities.add(new Pila());
            mCities.add(new Praga());
            mCities.add(new Lizbona());
            mCities.add(new Zagrzeb());
            mCities.add(new Bialystok());
        }
        return mCities;
    }

    public static City getClosest(MyPoint pos, int distance) {
        City closest = null;
        // Starts at 1e9, which still fits in an int literal, so any real distance beats it.
        float minDistance = 1000 * 1000000;
        for (City c : getCities()) {
            float dist = GeoTools.Distance(c.getPos(), pos);
            // Both bounds are strict and a tie keeps the earlier city, e.g. with limit 5000 a city
            // at exactly 5000 is skipped; null means no city is inside the limit.
            if (dist < minDistance && dist < distance) {
                minDistance = dist;
                closest = c;
            }
        }
        return closest;
    }

    public static City factory(String name) {
        for (City c : getCities()) {
            // Calls equals on the argument, so a null name throws; an unknown name yields a fresh
            // Wroclaw rather than the registry instance.
            if (name.equals(c.getName()))
                return c;
        }
        return new Wroclaw();
    }

    public String cityCode() {
        return "";
    }

    public char category(String s) {
        // Expects a non-empty string, since charAt(0) runs first. A single non-digit such as "T"
        // gives 'X'. One- or two-digit numbers are left-padded to three digits, so "7" becomes
        // "007" and "42" becomes "042", both giving '0'. Otherwise the first character is
        // returned, so "123" gives '1' and "N1" gives 'N'.
        if (Character.isDigit(s.charAt(0)) || s.length() != 1) {
            if (Character.isDigit(s.charAt(0)) && s.length() == 1) {
                s = "00" + s;
            }
            if (Character.isDigit(s.charAt(0)) && s.length() == 2) {
                s = "0" + s;
            }
            return s.charAt(0);
        }
        return 'X';
    }

    public String domainName() {
        return "";
    }

    /**
     * Strips every digit anywhere in the domain, e.g. "api3.host9.net" becomes "api.host.net".
     */
    public String primaryDomainName() { return domainName().replaceAll("\\d", ""); }

    public boolean nightBus(String line) {
        try {
            // Only whole integers strictly between 200 and 300 count: "250" is true, while "200",
            // "300" and "N5" (parse error caught) are false.
            int i = Integer.parseInt(line);
            return i > 200 && i < 300;
        } catch (Exception e) {
            return false;
        }
    }

    public String getMainAdUnit() {
        return "";
    }

    public String getBikesHost() {
        return "";
    }

    public String getDefaultLines() { return ""; }

    public boolean contains(MyPoint p) {
        if (p == null)
            return false;
        return GeoTools.Distance(p, getPos()) < 30000;
    }

    public RectangularBounds getBounds() {
        // Uses the currently selected Buslive.city, not this instance, and spans 0.2 degrees each
        // way; x is passed as latitude and y as longitude.
        final MyPoint currentPos = Buslive.city.getPos();
        return RectangularBounds.newInstance(new LatLng(currentPos.x - 0.2, currentPos.y - 0.2),
                new LatLng(currentPos.x + 0.2, currentPos.y + 0.2));
    }

    public double[] getBoundsArray() {
        final MyPoint currentPos = Buslive.city.getPos();
        // Order is min latitude, min longitude, max latitude, max longitude, matching the two
        // corners in getBounds.
        return new double[] {currentPos.x - 0.2, currentPos.y - 0.2, currentPos.x + 0.2, currentPos.y + 0.2};
    }

    public VehicleType getVehicleType(String line) {
        // A line missing from the metadata, or a route_type not listed, falls back to OTHER; for
        // example route_type 700 maps to BUS and 900 to TRAM.
        LineInfo inf = LinesMetadata.get(line);
        if (inf != null) {
            switch (inf.route_type) {
                case 0:
                    return VehicleType.TRAM;
                case 1:
                    return VehicleType.RAIL;
                case 2:
                    return VehicleType.RAIL;
                case 3:
                    return VehicleType.BUS;
                case 4:
                    return VehicleType.OTHER;
                case 7:
                    return VehicleType.RAIL;
                case 11:
                    return VehicleType.RAIL;
                case 700:
                    return VehicleType.BUS;
                case 900:
                    return VehicleType.TRAM;
            }
        }
        return VehicleType.OTHER;
    }

    public String getTypeColor(String vehicleType) {
        return null;
    }

    public String getTypeFontColor(String vehicleType) {
        return null;
    }

    public int getBinPort() {
        return 443;
    }

    public int getRadarPort() { return 443; }

    public int getApiPort() { return 443; }

    public double getMinLat() { return 40; }

    public double getMinLon() { return 10; }

    public String getSkyCashUri(String skycashId) {
        return null;
    }

    public boolean visibleBikes() {
        return true;
    }

    public boolean visibleCarSharing() { return false; }

    public boolean visibleTraficar() { return true; }

    public boolean visibleTarget() { return true; }

    public boolean visibleStops() { return true; }

    public boolean visibleLayers() { return true; }

    public boolean visibleTickets() { return false; }

    public boolean its2() { return false; }

    public boolean visibleLines() { return false; }

    public boolean lineColors() { return false; }

    public boolean visibleVehicleInfo() { return false; }

    public boolean newLinesParser() { return false; }

    public boolean timeSchedule() { return false; }

    public boolean timeScheduleITS() { return true; }
}
