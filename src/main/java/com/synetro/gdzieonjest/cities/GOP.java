/*
 * City settings for GOP as a City subclass: a fixed code, a display name from resources, a fixed
 * map point with latitude first, and server endpoints. When Buslive.HardcodedDomains is set,
 * domainName and both ports return fixed values; otherwise they are read from Firebase Remote
 * Config under the "gop" keys on every call.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class GOP extends City {
    public static String name = "GOP";

    @Override
    public String cityCode() {
        return "GOP";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.gop_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(50.264892, 19.023781);
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "gop.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("gopDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        // getLong yields a long, and the int cast keeps only its low 32 bits, so an out-of-range
        // value wraps rather than failing.
        return (int) FirebaseRemoteConfig.getInstance().getLong("gopBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("gopApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_GOP_AD_UNIT_ID";
    }

    /**
     * Not gated by HardcodedDomains; this value always comes from Remote Config.
     */
    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("gopBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }
}
