/*
 * Describes Turin: its map position, two zoom levels set in the constructor, a bike flag, domain
 * and ports from Remote Config, and a localized display name. Every line falls in category '0',
 * and night lines are those with a leading N in either case. Switches not overridden here, such as
 * stop and target visibility, come from City.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Torino extends City {
    public static String name = "Torino";

    Torino() {
        // Only the stop and place zooms change, so initialZoom keeps whatever City assigns.
        zoomForStops = 14.7;
        zoomForPlaces = 16.2;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.city_turin);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(45.070339, 7.686864);
    }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("torinoBikesVisible");
    }

    @Override
    public boolean its2() {
        return true;
    }

    @Override
    public boolean nightBus(String line) {
        // The string is upper-cased before the test, so "n1" counts. Only the first character is
        // checked, so "13N" is not a night line.
        return line.toUpperCase().charAt(0)=='N';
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
    public String cityCode() {
        return "TOR";
    }

    @Override
    public String domainName() {
        return FirebaseRemoteConfig.getInstance().getString("torinoDomain");
    }

    @Override
    public char category(String line) {
        // The argument is ignored: every line, including N-suffixed ones like "19N", gets '0'.
        return '0';
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_TORINO_AD_UNIT_ID";
    }

    @Override
    public String getDefaultLines() {
        // There are four groups, and the last two are empty. Some names carry spaces or slashes,
        // such as "16 CD" and "17 /", and are kept exactly as written.
        return "[[\"3\",\"4\",\"9\",\"10\",\"13\",\"15\",\"16 C\",\"16 CD\",\"16 CS\"],[\"1\",\"2\",\"5\",\"6\",\"102\",\"11\",\"12\",\"13N\",\"14\",\"17\",\"17 /\",\"18\",\"19\",\"19N\",\"1C\",\"21\",\"27\",\"29\",\"30\",\"32\",\"33\",\"34\",\"35\",\"35N\",\"36\",\"36N\",\"38\",\"39\",\"40\",\"41\",\"42\",\"43\",\"44\",\"45\",\"45 /\",\"46\",\"46N\",\"47\",\"48\",\"49\",\"50\",\"51\",\"52\",\"53\",\"54\",\"55\",\"56\",\"57\",\"58\",\"58 /\",\"59\",\"59 /\",\"60\",\"61\",\"62\",\"63\",\"63 /\",\"64\",\"65\",\"66\",\"67\",\"68\",\"69\",\"70\",\"71\",\"72\",\"72 /\",\"73\",\"74\",\"75\",\"76\",\"77\",\"79\",\"81\",\"82\",\"83\",\"84\",\"90\",\"92\",\"94\",\"95\",\"97\",\"98\",\"99\",\"CP1\",\"OB1\",\"RV2\",\"SE1\",\"SE2\",\"SF2\",\"VE1\"],[],[]]";
    }

    @Override
    public int getBinPort() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("torinoBinPort");
    }

    @Override
    public int getApiPort() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("torinoApiPort");
    }

    @Override
    public String getBikesHost() {
        // Turin has no bikes host, so callers receive null.
        return null;
    }

    @Override
    public double getMinLat() {
        return 30.0;
    }

    @Override
    public double getMinLon() {
        return -10.0;
    }
}
