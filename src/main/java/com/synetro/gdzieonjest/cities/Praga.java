/*
 * City settings for Praga: code "PRA", a localized name, a fixed point and server endpoints.
 * Buslive.HardcodedDomains selects between fixed host and port values and Remote Config keys
 * prefixed "praga", read on every call. The bike flag always comes from Remote Config.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Praga extends City {
    public static String name = "Praga";

    @Override
    public String cityCode() {
        return "PRA";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.praga_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(50.075538, 14.437800);
    }

    @Override
    public String domainName() {
        // When the flag is true, Remote Config is not touched for the host. The two port getters
        // check the same flag on their own, so all three switch together only because they read
        // the same field.
        if(Buslive.HardcodedDomains) {
            return "pra.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("pragaDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("pragaBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("pragaApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_PRAGA_AD_UNIT_ID";
    }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("pragaBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }
}
