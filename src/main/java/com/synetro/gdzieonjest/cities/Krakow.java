/*
 * City settings for Krakow: code "KRK", a localized name via R.string, a fixed point and the host
 * and ports of its servers. Buslive.HardcodedDomains switches domainName and both ports between
 * fixed values, with port 443 for each, and Remote Config keys starting with "krakow". Those keys
 * are read anew on each call, not cached.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Krakow extends City {
    public static String name = "Krakow";

    @Override
    public String cityCode() {
        return "KRK";
    }

    /**
     * Returns the public static name field, so any assignment to that field changes this result,
     * while cityCode stays fixed.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.krakow_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(50.061947, 19.936856);
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "krk.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("krakowDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("krakowBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("krakowApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_KRAKOW_AD_UNIT_ID";
    }

    /**
     * Read from Remote Config even when HardcodedDomains is set.
     */
    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("krakowBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }
}
