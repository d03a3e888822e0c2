/*
 * Describes the Pila city: fixed identity values, a map position and feature switches, with the
 * bike flag, server domain and both ports read from Firebase Remote Config on each call. Lines are
 * classified by their first character only. A built-in list of line names comes as a JSON-style
 * array of string arrays.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.models.MyPoint;

public class Pila extends City {
    /**
     * Public and not final, so getName returns whatever this field holds at call time.
     */
    public static String name = "Pila";

    @Override
    public String cityCode() {
        return "PIL";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return "Piła";
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(53.151450, 16.737820);
    }

    @Override
    public boolean visibleBikes() {
        // A key that is not set gives Remote Config's default of false, so bikes stay hidden until
        // the key is set.
        return FirebaseRemoteConfig.getInstance().getBoolean("pilaBikesVisible");
    }

    @Override
    public boolean its2() {
        return false;
    }

    @Override
    public boolean nightBus(String line) {
        // The test is case-sensitive and needs a non-empty string: "N3" is a night line, "n3" is
        // not, and "" throws StringIndexOutOfBoundsException.
        return line.charAt(0)=='N';
    }

    @Override
    public boolean timeSchedule() {
        return false;
    }

    @Override
    public boolean visibleLines() {
        return true;
    }

    @Override
    public boolean visibleStops() {
        return false;
    }

    @Override
    public boolean visibleTarget() {
        return false;
    }

    @Override
    public String domainName() {
        return FirebaseRemoteConfig.getInstance().getString("pilaDomain");
    }

    @Override
    public char category(String line) {
        // This uses the same first-character test as nightBus, so every night line maps to 'N' and
        // all others, such as "9A" or "P1", map to '0'.
        if (line.charAt(0)=='N') {
            return 'N';
        }
        return '0';
    }

    @Override
    public String getDefaultLines() {
        // There are three groups, and the last holds only N-prefixed names, which category() files
        // under 'N'.
        return "[[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9A\",\"9B\",\"10A\",\"10B\",\"11A\",\"11B\",\"12\",\"13\",\"14\",\"15\",\"16\",\"17\",\"18\",\"41\",\"43A\",\"43B\"],[\"B\",\"G1\",\"G2\",\"H\",\"K\",\"P1\",\"P2\",\"P4\",\"P6\",\"P7\",\"R11\",\"R16\",\"R24\",\"R26\",\"W\",\"Z13\",\"Z2\",\"Z45\",\"Z46\",\"Z6\",\"50A\",\"50B\",\"50C\",\"51A\",\"51B\",\"52\",\"53A\",\"53B\",\"53C\",\"53D\",\"53E\",\"54A\",\"54B\",\"54C\",\"54D\",\"55\",\"56\",\"57\",\"58A\",\"58B\",\"59\",\"60A\",\"60B\",\"60C\",\"60D\",\"62\",\"63\",\"64A\",\"64B\",\"65A\",\"65B\",\"66\",\"68A\",\"68B\",\"69A\",\"69B\",\"70\",\"71A\",\"71B\",\"72A\",\"72B\",\"73\",\"74A\",\"74B\",\"75A\",\"75B\",\"75C\",\"76\",\"77\",\"78\",\"80\",\"81\",\"82A\",\"82B\",\"83\",\"84A\",\"84B\",\"85A\",\"85B\",\"86A\",\"86B\",\"87A\",\"87B\",\"89\",\"90A\",\"90B\",\"90C\",\"91A\",\"91B\",\"91C\",\"92\",\"93\",\"94\",\"96\",\"97A\",\"97B\",\"99\"],[\"N1A\",\"N1B\",\"N2A\",\"N2B\",\"N3\",\"N4A\",\"N4B\",\"N5A\",\"N5B\",\"N6\",\"N7A\",\"N7B\",\"N8\"]]";
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_PILA_AD_UNIT_ID";
    }

    @Override
    public int getBinPort() {
        // The Remote Config long is narrowed by a plain cast, and a key that is not set gives 0.
        return (int) FirebaseRemoteConfig.getInstance().getLong("pilaBinPort");
    }

    @Override
    public int getApiPort() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("pilaApiPort");
    }
}
