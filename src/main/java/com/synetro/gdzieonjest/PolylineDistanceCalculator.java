package com.synetro.gdzieonjest;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Nearest approach of two polylines. Every segment pair is tested, so the cost grows with the
 * product of the two point counts.
 */
public class PolylineDistanceCalculator {

    /**
     * Find the closest pair of points from two polylines
     * @return array of closest points - one on each polyline, or an empty array
     *         if either polyline has fewer than two points
     */
    public static LatLng[] findClosestPoints(PolylineOptions polyline1, PolylineOptions polyline2) {
        List<LatLng> points1 = polyline1.getPoints();
        List<LatLng> points2 = polyline2.getPoints();
        
        if (points1.size() < 2 || points2.size() < 2) {
            return new LatLng[0];
        }
        
        double minDistance = Double.MAX_VALUE;
        LatLng closest1 = null;
        LatLng closest2 = null;
        
        // Check all segments of polyline1 against all segments of polyline2
        for (int i = 0; i < points1.size() - 1; i++) {
            LatLng a1 = points1.get(i);
            LatLng a2 = points1.get(i + 1);
            
            for (int j = 0; j < points2.size() - 1; j++) {
                LatLng b1 = points2.get(j);
                LatLng b2 = points2.get(j + 1);
                
                // Find closest points between these two segments
                LatLng[] closest = findClosestPointsBetweenSegments(a1, a2, b1, b2);
                // Pairs are ranked by GeoTools.Distance between the returned points, not by chord
                // length.
                double distance = GeoTools.Distance(closest[0], closest[1]);
                
                if (distance < minDistance) {
                    minDistance = distance;
                    closest1 = closest[0];
                    closest2 = closest[1];
                }
            }
        }
        
        return new LatLng[]{closest1, closest2};
    }
    
    /**
     * Find closest points between two segments.
     * Works in 3D Cartesian space where segments are straight chords between unit vectors.
     */
    private static LatLng[] findClosestPointsBetweenSegments(
            LatLng a1, LatLng a2, LatLng b1, LatLng b2) {
        
        // Convert lat/lng to 3D Cartesian coordinates on unit sphere
        double[] p1 = latLngToVector(a1);
        double[] p2 = latLngToVector(a2);
        double[] p3 = latLngToVector(b1);
        double[] p4 = latLngToVector(b2);
        
        // Direction vectors of the segments
        double[] d1 = subtract(p2, p1);
        double[] d2 = subtract(p4, p3);
        double[] r = subtract(p1, p3);
        
        // a and e are the squared chord lengths of the two segments on the unit sphere.
        double a = dotProduct(d1, d1);
        double e = dotProduct(d2, d2);
        double f = dotProduct(d2, r);
        
        // Check if either segment degenerates to a point
        double s, t;
        // A squared chord under 1e-10 means a chord under 1e-5, which is about 64 m on a 6371 km
        // Earth radius. Such segments are treated as single points.
        if (a < 1e-10 && e < 1e-10) {
            // Both segments are points
            return new LatLng[]{a1, b1};
        } else if (a < 1e-10) {
            // First segment is a point
            t = clamp(f / e, 0, 1);
            return new LatLng[]{a1, vectorToLatLng(add(p3, multiply(d2, t)))};
        } else {
            double c = dotProduct(d1, r);
            if (e < 1e-10) {
                // Second segment is a point
                s = clamp(-c / a, 0, 1);
                return new LatLng[]{vectorToLatLng(add(p1, multiply(d1, s))), b1};
            } else {
                // General case
                double b = dotProduct(d1, d2);
                // denom equals |d1|²|d2|²sin²θ, so it goes to zero for parallel chords. It is
                // compared with a * e, so the test is on sin²θ and not on the chord lengths.
                double denom = a * e - b * b;
                
                if (denom < 1e-10 * a * e) {
                    // Parallel segments - pick arbitrary parameter
                    s = 0;
                    t = clamp(f / e, 0, 1);
                } else {
                    // s comes from the unclamped minimum, and t follows from s. If t falls outside
                    // [0,1], t is clamped and s is recomputed against that endpoint.
                    s = clamp((b * f - c * e) / denom, 0, 1);
                    t = (b * s + f) / e;
                    
                    if (t < 0) {
                        t = 0;
                        s = clamp(-c / a, 0, 1);
                    } else if (t > 1) {
                        t = 1;
                        s = clamp((b - c) / a, 0, 1);
                    }
                }
            }
        }
        
        // Interpolate along the chords
        double[] closest1 = add(p1, multiply(d1, s));
        double[] closest2 = add(p3, multiply(d2, t));
        
        return new LatLng[]{vectorToLatLng(closest1), vectorToLatLng(closest2)};
    }
    
    /**
     * Convert lat/lng to 3D Cartesian unit vector
     */
    private static double[] latLngToVector(LatLng latLng) {
        // x points to lat 0, lng 0. y points to lat 0, lng 90 east. z points to the north pole.
        double lat = Math.toRadians(latLng.latitude);
        double lng = Math.toRadians(latLng.longitude);
        
        return new double[]{
            Math.cos(lat) * Math.cos(lng),
            Math.cos(lat) * Math.sin(lng),
            Math.sin(lat)
        };
    }
    
    /**
     * Convert 3D Cartesian unit vector to lat/lng
     */
    private static LatLng vectorToLatLng(double[] v) {
        double lat = Math.toDegrees(Math.asin(v[2]));
        // atan2 keeps the longitude within -180..180.
        double lng = Math.toDegrees(Math.atan2(v[1], v[0]));
        return new LatLng(lat, lng);
    }
    
    // Vector operations
    private static double[] subtract(double[] a, double[] b) {
        return new double[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }
    
    private static double[] add(double[] a, double[] b) {
        return new double[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }
    
    private static double[] multiply(double[] v, double s) {
        return new double[]{v[0] * s, v[1] * s, v[2] * s};
    }
    
    private static double dotProduct(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
    
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
