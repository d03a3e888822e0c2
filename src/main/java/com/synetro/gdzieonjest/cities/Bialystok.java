/*
 * Describes Bialystok as a fixed-settings City subclass that the shared City registry serves like
 * every other city. Its map centre and airport point are fixed coordinates. Bike visibility,
 * domain and the two ports come from Firebase Remote Config unless the app-wide
 * Buslive.HardcodedDomains switch is on. Its feature flags turn on lines, the newer line parser
 * and timetables, and turn off line colours and vehicle info.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.models.MyPoint;

public class Bialystok extends City {
    public static String name = "Bialystok";

    @Override
    public String cityCode() {
        return "BIA";
    }

    @Override
    public boolean lineColors() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(2131886171);
    }

    @Override
    public boolean its2() {
        return true;
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(53.1325, 23.1688);
    }

    @Override
    public MyPoint getAirportPos() { return new MyPoint(53.1325,23.1688); }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("bialystokBikesVisible");
    }

    @Override
    public String domainName() {
        // With the hardcoded switch on, a fixed host is returned and remote config is not read at
        // all.
        if(Buslive.HardcodedDomains) {
            return "bia.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("bialystokDomain");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_BIALYSTOK_AD_UNIT_ID";
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        // The remote value is fetched as a long and narrowed to int; a key with no value yields 0
        // from remote config.
        return (int) FirebaseRemoteConfig.getInstance().getLong("bialystokBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("bialystokApiPort");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }

    @Override
    public boolean newLinesParser() {
        return true;
    }

    @Override
    public boolean timeSchedule() { return true; }

    @Override
    public boolean visibleVehicleInfo() { return false; }
}
