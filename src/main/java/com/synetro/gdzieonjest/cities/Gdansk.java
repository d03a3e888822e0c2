/*
 * Describes Gdansk as a City subclass with its own line rules and a fixed list of default lines.
 * It swaps in its own bikes logo. Like the other remote-configured cities, it reads domain, ports,
 * bike visibility and the bikes host from Firebase Remote Config. Domain and ports fall back to
 * fixed values when Buslive.HardcodedDomains is set. Night buses and line categories are decided
 * only by a leading 'N'. It also builds a ticket-purchase link and enables lines, line colours,
 * timetables and vehicle info.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.models.MyPoint;

public class Gdansk extends City {
    public static String name = "Gdansk";

    public Gdansk() {
        // Runs after the City field initializer, so this value replaces the base logo id.
        bikes_logo_resource_id = 2131230856;
    }

    @Override
    public String cityCode() {
        return "GDA";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(2131886175);
    }

    @Override
    public boolean its2() {
        return true;
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(54.35205, 18.64637);
    }

    @Override
    public MyPoint getAirportPos() {
        return new MyPoint(54.381782, 18.465689);
    }

    @Override
    public String getSkyCashUri(String skycashId) {
        // The caller's id is appended followed by "_GDA", the same suffix as cityCode; a null id
        // would be concatenated as the text "null".
        return "http://mars.skycash.com/tags/show?id=transportTickets:pl-trojmiasto-mzk:0_0:app:external&cmsg_IDAPP=YOUR_APP_ID&cmsg_IDUSER=" + skycashId + "_GDA";
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "gda.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("gdanskDomain");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_GDANSK_AD_UNIT_ID";
    }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("gdanskBikesVisible");
    }

    @Override
    public String getBikesHost() {
        // Unlike domain and ports, the bikes host has no hardcoded fallback and is always read
        // from remote config.
        return FirebaseRemoteConfig.getInstance().getString("gdanskBikesURL");
    }

    @Override
    public boolean lineColors() {
        return true;
    }

    @Override
    public boolean nightBus(String line) {
        // Any line starting with 'N' counts, e.g. "N11" is true and "100" is false; an empty
        // string throws because charAt(0) is read directly.
        return line.charAt(0) == 'N';
    }

    @Override
    public char category(String s) {
        // Only two categories exist here: "N2" gives 'N', while "T8", "10" and "512" all give '0',
        // unlike the base, which returns the first character.
        if (s.charAt(0) == 'N') {
            return 'N';
        }
        return '0';
    }

    @Override
    public String getDefaultLines() {
        // JSON text of four string arrays of line names; the third holds the 'N' lines and the
        // last is empty.
        return "[[\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\",\"12\"],[\"T8\",\"100\",\"106\",\"107\",\"108\",\"110\",\"111\",\"112\",\"113\",\"115\",\"116\",\"117\",\"118\",\"122\",\"123\",\"124\",\"126\",\"127\",\"129\",\"130\",\"131\",\"132\",\"136\",\"138\",\"139\",\"143\",\"148\",\"149\",\"154\",\"155\",\"156\",\"157\",\"158\",\"162\",\"164\",\"166\",\"167\",\"168\",\"169\",\"171\",\"174\",\"175\",\"178\",\"179\",\"184\",\"186\",\"188\",\"189\",\"195\",\"199\",\"200\",\"205\",\"207\",\"210\",\"212\",\"213\",\"227\",\"232\",\"249\",\"255\",\"256\",\"258\",\"262\",\"267\",\"268\",\"269\",\"283\",\"295\",\"512\",\"574\",\"606\",\"622\",\"658\"],[\"N1\",\"N11\",\"N12\",\"N13\",\"N2\",\"N3\",\"N4\",\"N5\",\"N6\",\"N8\",\"N9\"],[]]";
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        // A remote port key with no value yields 0, since getLong defaults to 0 before the int
        // cast.
        return (int) FirebaseRemoteConfig.getInstance().getLong("gdanskBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("gdanskApiPort");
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
    public boolean visibleVehicleInfo() { return true; }
}
