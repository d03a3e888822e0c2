/*
 * Checks and requests Android runtime permissions for location and phone state, and logs a
 * Firebase event before each request. Results come back to the activity's permission callback with
 * the request codes defined here. A location request goes out at most once per process unless it
 * is forced. Phone requests have no such limit.
 */
package com.synetro.gdzieonjest;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Perms {
    public static final int REQUEST_LOCATION = 1;
    public static final int REQUEST_PHONE = 2;
    public static final int REQUEST_PHONE_EXTRA = 3;

    /**
     * Static, so it holds for the whole process and resets only when the process restarts.
     */
    private static boolean asked;
    public static void askForLocationPermission(Activity activity) {
        askForLocationPermission(activity, false);
    }

    public static void askForLocationPermission(Activity activity, boolean force) {
        Log.i("BusLive", "askForLocationPermission");
        // Without force, only the first call in a process shows the system prompt; later calls
        // return silently.
        if (asked && !force)
            return;
        asked = true;

        Firebase.event("LocationAsked");

        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, Perms.REQUEST_LOCATION);
    }

    public static boolean hasLocationPermission(Activity activity) {
        int coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Both permissions must be granted; coarse location alone returns false.
        return coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_GRANTED;
    }

    public static void askForPhonePermission(Activity activity) {
        askForPhonePermission(activity, Perms.REQUEST_PHONE);
    }

    /**
     * The caller picks the request code, for example REQUEST_PHONE_EXTRA, to tell which flow
     * started the request when the result comes back.
     */
    public static void askForPhonePermission(Activity activity, int requestCode) {
        Debug.log("askForLocationPermission");

        Firebase.event("PhoneAsk");

        ActivityCompat.requestPermissions(
                activity,
                new String[]{
                        Manifest.permission.READ_PHONE_STATE
                }, requestCode);
    }

    public static boolean hasPhonePermission(Activity activity) {
        int phone = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        return phone == PackageManager.PERMISSION_GRANTED;
    }
}
