/*
 * Reads package metadata through the live map activity's package manager and checks which services
 * framework is available. Version lookups need ActivityMap.instance to be set, while packageExists
 * returns false when it is null. checkServices tries checkHMS first, then Google Play services,
 * and shows the platform's error dialog only when both checks fail.
 */
package com.synetro.gdzieonjest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.synetro.gdzieonjest.activities.ActivityMap;

public class AppVersionInfo {
    public static boolean packageExists(String targetPackage) {
        // Without a live activity there is no package manager to ask, so the package is reported
        // as missing.
        if(ActivityMap.instance==null) return  false;
        PackageManager pm = ActivityMap.instance.getPackageManager();
        try {
            // Only success matters here: the returned info is discarded, and a lookup failure
            // means the package is not installed.
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private static String packageName(){
        return ActivityMap.instance.getPackageName();

    }
    public static int versionNumber(){
        // Get the package info
        try {
            PackageManager pm = ActivityMap.instance.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName(), 0);
            // A lookup failure falls through to 0 instead.
            return pi.versionCode;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return 0;
    }
    public static String versionName(){
        // Get the package info
        try {
            PackageManager pm = ActivityMap.instance.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName(), 0);
            return pi.versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // An empty string marks a failed lookup.
        return "";
    }

    public static void checkServices(Activity activity) {
        if(!checkHMS(activity)) {
            if (!checkGMS(activity)) {
                int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                // The dialog can come back null, so it is shown only when one was built.
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, status, 0);
                if (dialog != null) dialog.show();
            }
        }
    }
    public static boolean checkGMS(Context context) {
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                ==
                ConnectionResult.SUCCESS);
    }
    public static boolean HMSonly(Context context) {
        // True only when checkHMS passes and Google Play services are not available.
        return checkHMS(context)&&!checkGMS(context);
    }

    public static boolean checkHMS(Context context) {
        return false;
    }


}
