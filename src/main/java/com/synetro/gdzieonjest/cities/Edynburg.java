/*
 * Describes Edinburgh to City through a fixed identity and centre point and a domain plus three
 * ports read from Firebase Remote Config on each call. It also defines three line categories keyed
 * on the first character and a map that shows lines and targets but hides stops, bikes and layers.
 * With no constructor, the zoom fields keep whatever values City gives them.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Edynburg extends City {
    public static String name = "Edynburg";

    @Override public String cityCode() {return "EDY";}
    @Override public String getName () { return name; }
    @Override public String getFineName(Context context) {return context.getString(R.string.cityNameEdynburg);}
    @Override public MyPoint getPos () { return new MyPoint(55.953251,-3.188267);}
    @Override public String domainName () { return FirebaseRemoteConfig.getInstance().getString("edynburgDomain"); }

    @Override public int getBinPort () { return (int)FirebaseRemoteConfig.getInstance().getLong("edynburgBinPort"); }
    /**
     * Overrides getRadarPort, which Budapest leaves to City, using its own remote key. It is cast
     * to int like the other ports.
     */
    @Override public int getRadarPort () { return (int)FirebaseRemoteConfig.getInstance().getLong("edynburgPort"); }
    @Override public int getApiPort() { return (int) FirebaseRemoteConfig.getInstance().getLong("edynburgApiPort"); }

    /**
     * Both the bikes host and the SkyCash URI are null, so callers must handle null. The deviceId
     * argument is ignored.
     */
    @Override public String getBikesHost() { return null; }
    @Override public String getSkyCashUri(String deviceId) { return null; }

    @Override public String getMainAdUnit () { return "ca-app-pub-0000000000000000/0000000002"; }

    @Override public boolean nightBus(String line) { return line.charAt(0)=='N'; }
    /**
     * Sorts lines into three groups by first letter: "N11" gives '1', "X12" gives '2', and
     * anything else, such as "23" or "C134", gives '0'. The name must be non-empty, as in
     * nightBus.
     */
    @Override public char category(String line) {return line.charAt(0)=='N'? '1' : line.charAt(0)=='X'? '2' : '0';}
    @Override public boolean visibleTarget() {return true;}
    @Override public boolean visibleBikes() { return false; }

    @Override public boolean visibleStops() { return false; }
    @Override public boolean visibleLines() {return true; }
    @Override public boolean visibleLayers() {return false; }
    /**
     * Fixed values -10 and 30 replace City's, the same pair Stockholm uses.
     */
    @Override public double getMinLon() { return -10D; }
    @Override public double getMinLat () { return 30D; }
    @Override public String getDefaultLines() {
        // The second array holds the day lines. The third holds only N-prefixed lines, matching
        // nightBus. The first and fourth arrays are empty.
        return "[[],[\"C134\",\"CS1\",\"ET1\",\"MA1\",\"X12\",\"X15\",\"X24\",\"X25\",\"X26\",\"X29\",\"X31\",\"X33\",\"X37\",\"X43\",\"X44\"," +
                "\"X47\",\"X5\",\"X7\",\"1\",\"2\",\"3\",\"3BBT\",\"4\",\"5\",\"6\",\"7\",\"8\",\"10\",\"11\",\"12\",\"14\",\"15\",\"16\",\"18\",\"19\"," +
                "\"20\",\"21\",\"22\",\"23\",\"24\",\"25\",\"26\",\"27\",\"29\",\"30\",\"31\",\"33\",\"34\",\"36\",\"37\",\"38\",\"41\",\"42\",\"43\"," +
                "\"44\",\"45\",\"47\",\"49\",\"61\",\"63\",\"67\",\"69\",\"100\",\"104\",\"106\",\"109\",\"113\",\"124\",\"125\",\"126\",\"127\",\"139\"," +
                "\"140\",\"200\",\"300\"],[\"N11\",\"N113\",\"N16\",\"N22\",\"N25\",\"N26\",\"N3\",\"N30\",\"N31\",\"N34\",\"N37\",\"N44\",\"N7\"],[]]";
    }
}
