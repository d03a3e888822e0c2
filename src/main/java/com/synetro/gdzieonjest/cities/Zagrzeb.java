/*
 * City settings for Zagrzeb: code "ZAG", a localized name, a fixed point and server endpoints.
 * With Buslive.HardcodedDomains set, the host and both ports are constants, port 443 for each.
 * Otherwise they are read from Remote Config keys starting with "zagrzeb" on every call.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Zagrzeb extends City {
    public static String name = "Zagrzeb";

    @Override
    public String cityCode() {
        return "ZAG";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        // A Context is required because the name is a string resource resolved for the current
        // locale.
        return context.getString(R.string.zagrzeb_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(45.815010, 15.981919);
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "zag.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("zagrzebDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("zagrzebBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("zagrzebApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_ZAGRZEB_AD_UNIT_ID";
    }

    @Override
    public boolean visibleBikes() {
        // Unaffected by HardcodedDomains; always taken from Remote Config.
        return FirebaseRemoteConfig.getInstance().getBoolean("zagrzebBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }
}
