/*
 * City settings for Szczecin: code "SZZ", a name from resources, a fixed point with latitude
 * first, and server endpoints. When Buslive.HardcodedDomains is set, the host and both ports are
 * fixed, port 443 for each. Otherwise they are read from Remote Config keys starting with
 * "szczecin" on every call.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Szczecin extends City {
    public static String name = "Szczecin";

    @Override
    public String cityCode() {
        return "SZZ";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.szczecin_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(53.428544, 14.552812);
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "szz.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("szczecinDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        // getLong returns a long; casting to int keeps the low 32 bits, so an out-of-range value
        // wraps instead of raising an error.
        return (int) FirebaseRemoteConfig.getInstance().getLong("szczecinBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("szczecinApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_SZCZECIN_AD_UNIT_ID";
    }

    /**
     * Not affected by HardcodedDomains; always read from Remote Config.
     */
    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("szczecinBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }
}
