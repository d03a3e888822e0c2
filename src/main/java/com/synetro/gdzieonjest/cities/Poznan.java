/*
 * City settings for Poznan: code "POZ", a name from resources, a fixed point with latitude first,
 * and server endpoints. With Buslive.HardcodedDomains set, the host and both ports are constants,
 * port 443 for each. Otherwise the values come from Remote Config keys beginning with "poznan",
 * read on each call, as is the bike flag.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Poznan extends City {
    public static String name = "Poznan";

    @Override
    public String cityCode() {
        return "POZ";
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Needs a Context because the name is a string resource and follows the device locale.
     */
    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.poznan_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(52.406374, 16.925168);
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "poz.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("poznanDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        // The int cast drops the high bits of the long, so a value beyond the int range wraps.
        return (int) FirebaseRemoteConfig.getInstance().getLong("poznanBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("poznanApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_POZNAN_AD_UNIT_ID";
    }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("poznanBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }
}
