/*
 * Application subclass that sets up process-wide state before any activity runs. It records the
 * start time, initialises settings from the "prefs" store, sets the city to a Wroclaw instance,
 * captures the version code and device id, and starts the SdkFactory and Facebook SDKs. Its static
 * fields act as shared globals: Firebase.event reads city and DayZero reads getAppContext, so both
 * rely on onCreate having run first.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.cities.Wroclaw;
import com.synetro.gdzieonjest.settings.SettingsManager;
import com.synetro.gdzieonjest.stops.BusStops;

import pl.rendator.sdk.SdkFactory;

public class Buslive extends MultiDexApplication {
    private static final String TAG = "BusLive";
    public static BusStops busStops;
    public static String MessageToShow;
    public static Location initlocation;
    public static SelectedLines selectedLines = new SelectedLines();
    public static int versionCode;
    public static boolean noAds;
    public static City city;
    public static String androidId = "?";
    private static Context context;
    public static long tStart = 0;
    public static boolean DevMode;
    public static boolean GodMode;
    public static boolean DevServer;
    public static boolean HardcodedDomains;
    public static boolean forceAds;

    public static String protocol() {
        // Plain http only when the dev server flag is on and the city code is empty; otherwise
        // https.
        return (Buslive.DevServer&& Buslive.city.cityCode().isEmpty()) ? "http://" : "https://";
    }



    @Override
    public void onCreate() {
        super.onCreate();

        tStart = Time.NOW();
        SharedPreferences settings;
        settings = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SettingsManager.init(settings);
        settings.getBoolean("JustTagActive", true);
        // Kept so static helpers can reach a context; the Application instance lives as long as
        // the process does.
        context = this;
        if (!settings.contains("City")) Log.d("recording", "start");


        // Helpers such as Firebase.event and GeoTools.DefaultLoc dereference city, so it is
        // assigned here at startup.
        city = new Wroclaw();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Settings.Secure can return null, so the "?" placeholder is restored.
            if(androidId==null) androidId="?";
            Log.i(TAG, androidId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SdkFactory.init(this, ActivityMap.class, false,false);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    public static Context getAppContext() {
        return context;
    }


}
