/*
 * Sends analytics events to Firebase Analytics, tagging each with the current city's name, and
 * reads values from Firebase Remote Config. Every event overload ends in event(String, Bundle),
 * which adds the city and fetches the analytics instance on first use.
 */
package com.synetro.gdzieonjest;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class Firebase {
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void event(String event) {
        event(event, null);
    }

    public static void report(String name, boolean value) {
        // Encodes the flag in the event name, so report("Ads", true) logs "AdsTrue".
        event(value ? name + "True" : name + "False", null);
    }

    public static void event(String event, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        event(event, bundle);
    }

    public static void event(String event, Bundle params) {
        // A missing bundle is replaced so that the city parameter can always be attached; a
        // caller's bundle is changed in place.
        if (params == null) params = new Bundle();
        params.putString("city", Buslive.city.getName());
        Log.d("FBEvent", event);
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Buslive.getAppContext());

        mFirebaseAnalytics.logEvent(event, params);

    }

    public static boolean getConfigBool(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public static String getConfigString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static Long getConfigLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public static Double getConfigDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }
}
