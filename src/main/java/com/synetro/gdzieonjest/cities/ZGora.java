/*
 * Describes the ZGora city: its map position, a bike flag, domain and ports from Remote Config, a
 * fixed bikes host and a localized name. Night lines are those starting with an uppercase N, and
 * every line has category '0'. No constructor is declared, so all zoom values stay as City sets
 * them.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class ZGora extends City {
    public static String name = "ZGora";

    @Override
    public String getBikesHost() {
        // The host is fixed rather than read from Remote Config, while whether bikes show at all
        // still depends on the remote zgoraBikesVisible flag.
        return "https://tools.transit.example/bikes_zgo.xml";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.city_zgora);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(51.939722, 15.505);
    }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("zgoraBikesVisible");
    }

    @Override
    public boolean newLinesParser() {
        return true;
    }

    @Override
    public boolean nightBus(String line) {
        // The test is case-sensitive: "N2" is a night line, "n2" is not, and an empty string
        // throws.
        return line.charAt(0)=='N';
    }

    @Override
    public boolean timeSchedule() {
        return true;
    }

    @Override
    public boolean visibleLines() {
        return true;
    }

    @Override
    public boolean visibleTarget() {
        return true;
    }

    @Override
    public String cityCode() {
        return "ZGO";
    }

    @Override
    public String domainName() {
        return FirebaseRemoteConfig.getInstance().getString("zgoraDomain");
    }

    @Override
    public char category(String line) {
        return '0';
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_ZGORA_AD_UNIT_ID";
    }

    @Override
    public String getDefaultLines() {
        // There are four groups, with the first and last empty, and the third holds N1 to N3.
        return "[[],[\"T\",\"Z\",\"0\",\"1\",\"2\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\",\"12\",\"14\",\"17\",\"19\",\"20\",\"21\",\"23\",\"25\",\"26\",\"27\",\"30\",\"37\",\"39\",\"44\",\"55\",\"80\"],[\"N1\",\"N2\",\"N3\"],[]]";
    }

    @Override
    public int getBinPort() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("zgoraBinPort");
    }

    @Override
    public int getApiPort() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("zgoraApiPort");
    }
}
