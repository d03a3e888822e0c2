/*
 * Describes Rome: its map position, zoom levels set in the constructor, feature switches that are
 * all on, and a line classifier that splits numeric lines by length. The bike flag, domain and
 * ports come from Firebase Remote Config on every call. The bikes host and the per-line SkyCash
 * URI are both null. Night detection ignores case.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Rome extends City {
    public static String name = "Rome";

    /**
     * The constructor is package-private, so only classes in the cities package can create a Rome.
     * It overwrites three zoom fields inherited from City.
     */
    Rome() {
        initialZoom = 14.3f;
        zoomForStops = 15.2;
        zoomForPlaces = 16.2;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        // Unlike getName, this name is localized through the given Context's string resources.
        return context.getString(R.string.city_rome);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(41.902782, 12.496366);
    }

    @Override
    public boolean visibleBikes() {
        return FirebaseRemoteConfig.getInstance().getBoolean("romeBikesVisible");
    }

    @Override
    public boolean its2() {
        return true;
    }

    @Override
    public boolean nightBus(String line) {
        // Upper-casing first lets "n5" count as a night line as well as "N5". An empty string
        // still throws at charAt(0).
        return line.toUpperCase().charAt(0) == 'N';
    }

    @Override
    public boolean newLinesParser() {
        return true;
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
    public boolean visibleStops() {
        return true;
    }

    @Override
    public boolean visibleTarget() {
        return true;
    }

    @Override
    public String cityCode() {
        return "ROM";
    }

    @Override
    public String domainName() {
        return FirebaseRemoteConfig.getInstance().getString("romeDomain");
    }

    @Override
    public char category(String line) {
        // Lines that start with a letter return that letter ("C3" gives 'C', "N041" gives 'N',
        // "ROMA" gives 'R'). Lines that start with a digit give '+' when they have three or more
        // characters ("100", "04B"), and '-' when they are shorter ("8", "01").
        if (!Character.isDigit(line.charAt(0))) return line.charAt(0);
        else if (line.length() > 2) return '+';
        return '-';
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_ROME_AD_UNIT_ID";
    }

    @Override
    public String getDefaultLines() {
        // There are four groups: the third holds the N-prefixed night names, and the fourth holds
        // multi-word entries such as "ROMA LIDO", which category() files under 'R'.
        return "[[\"2\",\"3\",\"5\",\"8\",\"14\",\"19\"],[\"01\",\"03\",\"04\",\"05\",\"06\",\"08\",\"09\",\"16\",\"20\",\"23\",\"30\",\"31\",\"32\",\"33\",\"38\",\"40\",\"44\",\"46\",\"49\",\"50\",\"51\",\"52\",\"53\",\"60\",\"61\",\"62\",\"63\",\"64\",\"66\",\"69\",\"70\",\"71\",\"72\",\"73\",\"74\",\"75\",\"77\",\"80\",\"81\",\"82\",\"83\",\"85\",\"86\",\"87\",\"88\",\"89\",\"90\",\"92\",\"93\",\"98\",\"011\",\"012\",\"013\",\"013D\",\"014\",\"015\",\"016\",\"017\",\"018\",\"020\",\"021\",\"022\",\"023\",\"024\",\"025\",\"027\",\"028\",\"029\",\"030\",\"031\",\"032\",\"033\",\"035\",\"036\",\"037\",\"039\",\"040\",\"041\",\"042\",\"043\",\"045\",\"046\",\"047\",\"048\",\"049\",\"04B\",\"051\",\"052\",\"053\",\"054\",\"055\",\"056\",\"057\",\"058\",\"059\",\"05B\",\"061\",\"063\",\"064\",\"065\",\"066\",\"070\",\"071\",\"073\",\"074\",\"075\",\"078\",\"081\",\"086\",\"087\",\"088\",\"089\",\"100\",\"105\",\"106\",\"107\",\"111\",\"113\",\"115\",\"117\",\"118\",\"119\",\"128\",\"135\",\"146\",\"160\",\"163\",\"168\",\"170\",\"188\",\"200\",\"201\",\"20L\",\"211\",\"213\",\"218\",\"223\",\"226\",\"228\",\"230\",\"235\",\"246\",\"246P\",\"247\",\"280\",\"301\",\"303\",\"309\",\"310\",\"311\",\"313\",\"314\",\"319\",\"334\",\"336\",\"337\",\"338\",\"339\",\"340\",\"341\",\"343\",\"344\",\"349\",\"350\",\"351\",\"360\",\"404\",\"409\",\"412\",\"424\",\"435\",\"437\",\"441\",\"443\",\"444\",\"445\",\"446\",\"447\",\"448\",\"450\",\"451\",\"46B\",\"490\",\"492\",\"495\",\"500\",\"502\",\"503\",\"504\",\"505\",\"506\",\"507\",\"508\",\"509\",\"515\",\"520\",\"541\",\"542\",\"543\",\"544\",\"545\",\"546\",\"548\",\"551\",\"552\",\"555\",\"556\",\"557\",\"558\",\"559\",\"590\",\"628\",\"649\",\"654\",\"657\",\"660\",\"663\",\"664\",\"665\",\"669\",\"670\",\"671\",\"700\",\"701\",\"702\",\"705\",\"706\",\"708\",\"709\",\"710\",\"711\",\"714\",\"715\",\"716\",\"718\",\"719\",\"720\",\"721\",\"723\",\"731\",\"762\",\"763\",\"763L\",\"764\",\"765\",\"766\",\"767\",\"769\",\"771\",\"772\",\"773\",\"774\",\"775\",\"777\",\"778\",\"779\",\"780\",\"781\",\"786\",\"787\",\"788\",\"789\",\"791\",\"792\",\"795\",\"808\",\"870\",\"871\",\"881\",\"889\",\"892\",\"904\",\"905\",\"906\",\"907\",\"908\",\"910\",\"911\",\"912\",\"913\",\"913L\",\"916\",\"980\",\"981\",\"982\",\"983\",\"985\",\"990\",\"990L\",\"992\",\"993\",\"998\",\"999\",\"A01\",\"A05\",\"A06\",\"A07\",\"A10\",\"A50\",\"A60\",\"A70\",\"C01\",\"C02\",\"C03\",\"C1\",\"C10\",\"C11\",\"C13\",\"C19\",\"C2\",\"C20\",\"C3\",\"C30\",\"C3L\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"G03\",\"G04\",\"G05\",\"G06\",\"G07\",\"G30\",\"G40\",\"G50\",\"G60\",\"G70\",\"H\",\"L01\",\"L02\",\"L03\",\"L04\",\"L05\",\"L06\",\"L07\",\"L08\",\"L10\",\"L20\",\"L30\",\"L40\",\"L50\",\"L60\",\"L70\",\"L80\",\"M02\",\"M03\",\"M04\",\"M05\",\"M30\",\"M50\",\"MC\",\"MC3\",\"P02\",\"P03\",\"P10\",\"P20\",\"T01\",\"T02\",\"T10\",\"T20\"],[\"N041\",\"N075\",\"N11\",\"N200\",\"N201\",\"N3D\",\"N3S\",\"N409\",\"N46\",\"N5\",\"N500\",\"N543\",\"N551\",\"N66\",\"N70\",\"N705\",\"N716\",\"N719\",\"N74\",\"N781\",\"N8\",\"N90\",\"N904\",\"N913\",\"N92\",\"N98\",\"NMA\",\"NMB\",\"NMB1\",\"NMC\",\"NME\"],[\"ROMA\",\"ROMA GIARDINETTI\",\"ROMA LIDO\"]]";
    }

    @Override
    public int getBinPort() {
        // The Remote Config long is narrowed by a cast, and a key that is not set gives 0.
        return (int) FirebaseRemoteConfig.getInstance().getLong("romeBinPort");
    }

    @Override
    public int getApiPort() {
        // This uses the same narrowing as getBinPort, under its own key.
        return (int) FirebaseRemoteConfig.getInstance().getLong("romeApiPort");
    }

    @Override
    public String getBikesHost() {
        // Rome has no bikes host, so callers receive null.
        return null;
    }

    @Override
    public double getMinLat() {
        // Both minimum coordinates are fixed constants here, not values from Remote Config.
        return 30.0;
    }

    @Override
    public double getMinLon() {
        return -10.0;
    }

    @Override
    public String getSkyCashUri(String line) {
        // Returns null for every line argument, whatever its value.
        return null;
    }
}
