/*
 * Describes Stockholm to City in the same shape as the other cities: fixed identity and centre
 * point, a domain and three ports read from Firebase Remote Config on each call, and flags for
 * which map features to show. Its category rule is the most detailed of the three, using the first
 * character and, for numeric names, the length. It is the only one of the three whose default line
 * list fills all four JSON arrays.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Stockholm extends City {
    public static String name = "Stockholm";

    /**
     * super() runs first, so these two zoom thresholds replace City's. initialZoom is left as City
     * sets it.
     */
    Stockholm () {
        super();
        zoomForStops = 15D;
        zoomForPlaces = 16.2D;
    }

    @Override public String cityCode() {return "STO"; }
    @Override public String getName () { return name; }
    @Override public String getFineName(Context context) {return context.getString(R.string.cityNameStockholm);}
    @Override public MyPoint getPos () { return new MyPoint(59.334591,18.06324);}
    @Override public String domainName() { return FirebaseRemoteConfig.getInstance().getString("stockholmDomain");}
    @Override public int getBinPort () { return (int)FirebaseRemoteConfig.getInstance().getLong("stockholmBinPort"); }
    /**
     * Like Edinburgh, this reads a separate radar port key, which Budapest does not override.
     */
    @Override public int getRadarPort () { return (int)FirebaseRemoteConfig.getInstance().getLong("stockholmPort"); }
    @Override public int getApiPort() { return (int) FirebaseRemoteConfig.getInstance().getLong("stockholmApiPort"); }
    @Override public String getBikesHost() { return null; }
    @Override public String getSkyCashUri(String deviceId) { return null; }

    @Override public String getMainAdUnit () { return "ca-app-pub-0000000000000000/0000000003"; }
    /**
     * Of the three cities, only Stockholm returns true here.
     */
    @Override public boolean its2() { return true; }
    @Override public boolean timeSchedule() { return true; }
    /**
     * Uppercases the whole name before testing, so "n5" and "N5" both count as night buses.
     * category does not uppercase, so "n5" yields 'n'.
     */
    @Override public boolean nightBus(String line) { return line.toUpperCase().charAt(0)=='N'; }
    /**
     * An empty line makes charAt(0) throw, so names must be non-empty.
     */
    @Override public char category (String line) {
        // A name that does not start with a digit is grouped under its own first character. For
        // example, "C1" and "C30" both give 'C', "N041" gives 'N', and "H" gives 'H'.
        if (!Character.isDigit(line.charAt(0))) return line.charAt(0);
        // Digit-led names split by length. "14" and "01" give '-', while "011", "04B" and "763L"
        // give '+'. Leading zeros count toward the length, so "01" and "011" fall into different
        // groups.
        if (line.length()<=2) return '-';
        return '+';
    }
    @Override public boolean visibleTarget() {return true;}
    @Override public boolean visibleBikes() { return false; }

    @Override public boolean visibleStops() { return true; }
    @Override public boolean visibleLines() {return true; }
    @Override public double getMinLon() { return -10D; }
    @Override public double getMinLat () { return 30D; }
    @Override public String getDefaultLines() {
        // All four arrays are filled. The first is a short numeric list. The second is the bulk of
        // numeric and letter-prefixed lines. The third holds names starting with N. The fourth
        // holds three multi-word names. Names must stay quoted strings, because leading zeros such
        // as in "01" versus "011" distinguish lines, and category relies on that length.
        return "[[\"2\",\"3\",\"5\",\"8\",\"14\",\"19\"],[\"01\",\"03\",\"04\",\"05\",\"06\",\"08\",\"09\",\"16\",\"20\",\"23\",\"30\",\"31\",\"32\"," +
                "\"33\",\"38\",\"40\",\"44\",\"46\",\"49\",\"50\",\"51\",\"52\",\"53\",\"60\",\"61\",\"62\",\"63\",\"64\",\"66\",\"69\",\"70\"," +
                "\"71\",\"72\",\"73\",\"74\",\"75\",\"77\",\"80\",\"81\",\"82\",\"83\",\"85\",\"86\",\"87\",\"88\",\"89\",\"90\",\"92\",\"93\",\"98\"," +
                "\"011\",\"012\",\"013\",\"013D\",\"014\",\"015\",\"016\",\"017\",\"018\",\"020\",\"021\",\"022\",\"023\",\"024\",\"025\",\"027\"," +
                "\"028\",\"029\",\"030\",\"031\",\"032\",\"033\",\"035\",\"036\",\"037\",\"039\",\"040\",\"041\",\"042\",\"043\",\"045\",\"046\"," +
                "\"047\",\"048\",\"049\",\"04B\",\"051\",\"052\",\"053\",\"054\",\"055\",\"056\",\"057\",\"058\",\"059\",\"05B\",\"061\",\"063\"," +
                "\"064\",\"065\",\"066\",\"070\",\"071\",\"073\",\"074\",\"075\",\"078\",\"081\",\"086\",\"087\",\"088\",\"089\",\"100\",\"105\"," +
                "\"106\",\"107\",\"111\",\"113\",\"115\",\"117\",\"118\",\"119\",\"128\",\"135\",\"146\",\"160\",\"163\",\"168\",\"170\",\"188\"," +
                "\"200\",\"201\",\"20L\",\"211\",\"213\",\"218\",\"223\",\"226\",\"228\",\"230\",\"235\",\"246\",\"246P\",\"247\",\"280\",\"301\"," +
                "\"303\",\"309\",\"310\",\"311\",\"313\",\"314\",\"319\",\"334\",\"336\",\"337\",\"338\",\"339\",\"340\",\"341\",\"343\",\"344\"," +
                "\"349\",\"350\",\"351\",\"360\",\"404\",\"409\",\"412\",\"424\",\"435\",\"437\",\"441\",\"443\",\"444\",\"445\",\"446\",\"447\"," +
                "\"448\",\"450\",\"451\",\"46B\",\"490\",\"492\",\"495\",\"500\",\"502\",\"503\",\"504\",\"505\",\"506\",\"507\",\"508\",\"509\"," +
                "\"515\",\"520\",\"541\",\"542\",\"543\",\"544\",\"545\",\"546\",\"548\",\"551\",\"552\",\"555\",\"556\",\"557\",\"558\",\"559\"," +
                "\"590\",\"628\",\"649\",\"654\",\"657\",\"660\",\"663\",\"664\",\"665\",\"669\",\"670\",\"671\",\"700\",\"701\",\"702\",\"705\"," +
                "\"706\",\"708\",\"709\",\"710\",\"711\",\"714\",\"715\",\"716\",\"718\",\"719\",\"720\",\"721\",\"723\",\"731\",\"762\",\"763\"," +
                "\"763L\",\"764\",\"765\",\"766\",\"767\",\"769\",\"771\",\"772\",\"773\",\"774\",\"775\",\"777\",\"778\",\"779\",\"780\",\"781\"," +
                "\"786\",\"787\",\"788\",\"789\",\"791\",\"792\",\"795\",\"808\",\"870\",\"871\",\"881\",\"889\",\"892\",\"904\",\"905\",\"906\"," +
                "\"907\",\"908\",\"910\",\"911\",\"912\",\"913\",\"913L\",\"916\",\"980\",\"981\",\"982\",\"983\",\"985\",\"990\",\"990L\",\"992\"," +
                "\"993\",\"998\",\"999\",\"A01\",\"A05\",\"A06\",\"A07\",\"A10\",\"A50\",\"A60\",\"A70\",\"C01\",\"C02\",\"C03\",\"C1\",\"C10\"," +
                "\"C11\",\"C13\",\"C19\",\"C2\",\"C20\",\"C3\",\"C30\",\"C3L\",\"C5\",\"C6\",\"C7\",\"C8\",\"C9\",\"G03\",\"G04\",\"G05\",\"G06\"," +
                "\"G07\",\"G30\",\"G40\",\"G50\",\"G60\",\"G70\",\"H\",\"L01\",\"L02\",\"L03\",\"L04\",\"L05\",\"L06\",\"L07\",\"L08\",\"L10\",\"L20\"," +
                "\"L30\",\"L40\",\"L50\",\"L60\",\"L70\",\"L80\",\"M02\",\"M03\",\"M04\",\"M05\",\"M30\",\"M50\",\"MC\",\"MC3\",\"P02\",\"P03\"," +
                "\"P10\",\"P20\",\"T01\",\"T02\",\"T10\",\"T20\"],[\"N041\",\"N075\",\"N11\",\"N200\",\"N201\",\"N3D\",\"N3S\",\"N409\",\"N46\"," +
                "\"N5\",\"N500\",\"N543\",\"N551\",\"N66\",\"N70\",\"N705\",\"N716\",\"N719\",\"N74\",\"N781\",\"N8\",\"N90\",\"N904\",\"N913\"," +
                "\"N92\",\"N98\",\"NMA\",\"NMB\",\"NMB1\",\"NMC\",\"NME\"]," +
                "[\"ROMA\",\"ROMA GIARDINETTI\",\"ROMA LIDO\"]]";
    }

}
