/*
 * City settings for Warszawa: code "WAW", a localized name, a fixed point and server endpoints.
 * Buslive.HardcodedDomains picks fixed host and port values, port 443 for each, over Remote Config
 * keys prefixed "warszawa". Those keys are read each time a getter runs, as is the bike flag.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Warszawa extends City {
    public static String name = "Warszawa";

    @Override
    public String cityCode() {
        return "WAW";
    }

    @Override
    public String getName() {
        // Returns the public, non-final static name, so reassigning that field changes this value
        // while cityCode stays fixed.
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.warszawa_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(52.229676, 21.012229);
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "waw.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("warszawaDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        // The int cast keeps only the low 32 bits of the long, so a value outside the int range
        // wraps.
        return (int) FirebaseRemoteConfig.getInstance().getLong("warszawaBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("warszawaApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_WARSZAWA_AD_UNIT_ID";
    }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("warszawaBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }
}
