/*
 * Describes Budapest to the shared City type through fixed identity and map values, a server
 * domain and ports read from Firebase Remote Config on every call, line classification rules and
 * the set of map features to show. The constructor adjusts zoom fields inherited from City. The
 * other methods are read-only overrides, so callers can query them in any order once an instance
 * exists. Line classification looks only at the first character of a line name. The default line
 * list is a JSON string of four arrays, with only the second one filled.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Budapest extends City {
    public static String name = "Budapest";

    /**
     * Package-private, so only code in this package can create an instance. super() runs first, so
     * the zoom values set below replace whatever City assigns.
     */
    Budapest () {
        super();
        zoomForStops = 15.2D;
        zoomForPlaces = 16.3D;
        // Of the three cities, only this one also sets initialZoom. Unlike the two zoom thresholds
        // above, it is a float.
        initialZoom = 14.3f;
    }

    @Override public String cityCode() { return "BUD"; }
    @Override public String getName () { return name; }
    /**
     * A new MyPoint is built on each call rather than cached.
     */
    @Override public MyPoint getPos () { return  new MyPoint(47.497913, 19.040236); }

    /**
     * Reads the Remote Config singleton each time. After a newer config is activated, the next
     * call returns the new domain without creating a new City.
     */
    @Override public String domainName () { return FirebaseRemoteConfig.getInstance().getString("budapestDomain"); }
    /**
     * Remote Config returns numbers as long, and the int cast keeps only the low 32 bits, so a
     * configured port must fit in int range. Unlike Edinburgh and Stockholm, there is no
     * getRadarPort override here, so City's version applies.
     */
    @Override public int getBinPort () { return (int)FirebaseRemoteConfig.getInstance().getLong("budapestBinPort"); }
    @Override public int getApiPort () { return (int)FirebaseRemoteConfig.getInstance().getLong("budapestApiPort");}

    @Override public String getFineName(Context context) {return context.getString(R.string.cityNameBudapest);}
    @Override public String getMainAdUnit () { return "ca-app-pub-0000000000000000/0000000001"; }
    /**
     * Budapest returns false here, while Stockholm returns true.
     */
    @Override public boolean its2() { return false; }
    @Override public boolean timeSchedule() { return true; }
    /**
     * Expects a non-empty line name, because an empty string makes charAt(0) throw
     * StringIndexOutOfBoundsException. The test is case-sensitive: "N6" counts as a night bus and
     * "n6" does not.
     */
    @Override public boolean nightBus(String line) { return line.charAt(0)=='N'; }
    /**
     * There are only two groups: "N6" gives 'N', and any other name, such as "4" or "M3", gives
     * '0'. This keeps the category in step with nightBus.
     */
    @Override public char category(String line) { return line.charAt(0)=='N'? 'N' : '0'; }
    @Override public boolean visibleTarget() { return true; }
    /**
     * Bikes and tickets are hidden, while target, lines and stops are shown.
     */
    @Override public boolean visibleBikes() { return false; }
    @Override public boolean visibleLines() { return true; }
    @Override public boolean visibleStops() { return true; }
    @Override public boolean visibleTickets() { return false; }
    /**
     * Of the four JSON arrays, the first, third and fourth are empty. Every line sits in the
     * second, night lines included. Edinburgh, by contrast, keeps its N lines in the third. The
     * string is returned without being parsed here, so a broken quote or bracket only surfaces
     * where the caller reads it.
     */
    @Override public String getDefaultLines() {
        return "[[],[\"H5\",\"H6\",\"H7\",\"H8\",\"H9\",\"KT01\",\"M3\",\"M30\",\"M3A\",\"MOZG\",\"1\",\"1M\",\"2\"," +
                "\"2B\",\"2M\",\"3\",\"4\",\"5\",\"6\",\"7\",\"7E\",\"7G\",\"8E\",\"9\",\"10\",\"11\",\"12\",\"13\",\"13A\",\"14\",\"15\",\"16\",\"16A\"," +
                "\"17\",\"19\",\"19?\",\"19\u2746\",\"20E\",\"21\",\"21A\",\"22\",\"22A\",\"23\",\"23E\",\"24\",\"25\",\"26\",\"27\",\"28\",\"28A\",\"29\"," +
                "\"30\",\"30A\",\"31\",\"32\",\"33\",\"34\",\"35\",\"36\",\"37\",\"37A\",\"38\",\"38A\",\"39\",\"40\",\"40B\",\"40E\",\"41\",\"42\",\"44\"," +
                "\"45\",\"46\",\"47\",\"48\",\"49\",\"50\",\"51\",\"51A\",\"52\",\"53\",\"54\",\"55\",\"56\",\"56A\",\"57\",\"58\",\"59\",\"59A\",\"60\"," +
                "\"60A\",\"60B\",\"61\",\"62\",\"62A\",\"63\",\"64\",\"64A\",\"65\",\"65A\",\"66\",\"66B\",\"66E\",\"67\",\"68\",\"69\",\"70\",\"71\"," +
                "\"72M\",\"73\",\"74\",\"74A\",\"75\",\"76\",\"77\",\"78\",\"79M\",\"80\",\"81\",\"82\",\"82A\",\"83M\",\"84E\",\"85\",\"85E\",\"87\"," +
                "\"87A\",\"88\",\"88A\",\"89E\",\"91\",\"92\",\"92A\",\"93\",\"93A\",\"94E\",\"95\",\"96\",\"97E\",\"98\",\"98E\",\"99\",\"100E\",\"101B\"," +
                "\"101E\",\"102\",\"104\",\"104A\",\"105\",\"106\",\"107\",\"108E\",\"109\",\"110\",\"111\",\"112\",\"113\",\"113A\",\"114\",\"115\"," +
                "\"116\",\"117\",\"118\",\"119\",\"120\",\"121\",\"122\",\"123\",\"123A\",\"124\",\"125\",\"125B\",\"126\",\"126A\",\"128\",\"129\"," +
                "\"130\",\"131\",\"132E\",\"133E\",\"134\",\"135\",\"136\",\"137\",\"138\",\"139\",\"140\",\"140A\",\"140B\",\"141\",\"142E\",\"144\"," +
                "\"146\",\"146A\",\"147\",\"148\",\"149\",\"150\",\"151\",\"152\",\"153\",\"154\",\"155\",\"156\",\"157\",\"157A\",\"158\",\"159\",\"160\"," +
                "\"161\",\"161A\",\"161E\",\"162\",\"162A\",\"164\",\"165\",\"166\",\"168E\",\"169E\",\"170\",\"172\",\"173\",\"174\",\"175\",\"176E\"," +
                "\"178\",\"179\",\"181\",\"182\",\"182A\",\"183\",\"184\",\"185\",\"187\",\"188\",\"188E\",\"191\",\"193E\",\"194\",\"194B\",\"195\"," +
                "\"196\",\"196A\",\"197\",\"198\",\"199\",\"200E\",\"202E\",\"204\",\"212\",\"212A\",\"212B\",\"213\",\"214\",\"216\",\"217\",\"217E\"," +
                "\"218\",\"219\",\"220\",\"221\",\"222\",\"223M\",\"225\",\"230\",\"231\",\"231B\",\"236\",\"236A\",\"237\",\"238\",\"240\",\"241\"," +
                "\"241A\",\"243\",\"244\",\"250\",\"250B\",\"251\",\"251A\",\"254E\",\"254M\",\"257\",\"260\",\"261E\",\"262\",\"264\",\"266\",\"269\"," +
                "\"270\",\"272\",\"276E\",\"277\",\"278\",\"279\",\"279B\",\"280\",\"280B\",\"281\",\"282E\",\"284E\",\"287\",\"291\",\"294E\",\"296\"," +
                "\"296A\",\"297\",\"298\",\"901\",\"907\",\"907A\",\"908\",\"909\",\"909A\",\"914\",\"914A\",\"916\",\"918\",\"922\",\"922B\",\"923\"," +
                "\"930\",\"931\",\"931A\",\"934\",\"937\",\"938\",\"940\",\"941\",\"943\",\"948\",\"950\",\"950A\",\"956\",\"960\",\"963\",\"964\",\"966\"," +
                "\"968\",\"972\",\"972B\",\"973\",\"973A\",\"979\",\"979A\",\"980\",\"990\",\"992\",\"994\",\"994B\",\"996\",\"996A\",\"998\",\"998B\"," +
                "\"999\"],[],[]]";
    }


}
