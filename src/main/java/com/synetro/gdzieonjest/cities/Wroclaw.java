/*
 * City settings for Wroclaw: a name from resources, a fixed point with latitude first, and server
 * endpoints. Buslive.HardcodedDomains selects between fixed host and port values, port 443 for
 * each, and Remote Config keys prefixed "wroclaw", read on each call. Unlike the other city
 * classes here, it also overrides visibleCarSharing and visibleTickets and builds a ticket link.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Wroclaw extends City {
    public static String name = "Wroclaw";

    @Override
    public String cityCode() {
        return "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.wroclaw_name);
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(51.107883, 17.038538);
    }

    @Override
    public String domainName() {
        if(Buslive.HardcodedDomains) {
            return "wro.transit.example";
        }
        return FirebaseRemoteConfig.getInstance().getString("wroclawDomain");
    }

    @Override
    public int getBinPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("wroclawBinPort");
    }

    @Override
    public int getApiPort() {
        if(Buslive.HardcodedDomains) {
            return 443;
        }
        return (int) FirebaseRemoteConfig.getInstance().getLong("wroclawApiPort");
    }

    @Override
    public String getMainAdUnit() {
        return "YOUR_WROCLAW_AD_UNIT_ID";
    }

    @Override
    public boolean visibleBikes() {
        // Read from Remote Config whatever HardcodedDomains holds.
        return FirebaseRemoteConfig.getInstance().getBoolean("wroclawBikesVisible");
    }

    @Override
    public boolean visibleLines() {
        return true;
    }

    /**
     * A fixed true here, not read from Remote Config.
     */
    @Override
    public boolean visibleCarSharing() {
        return true;
    }

    @Override
    public boolean visibleTickets() {
        return true;
    }

    /**
     * Only skycashId varies and the rest of the link is fixed; a null id becomes the text "null"
     * through string concatenation.
     */
    @Override
    public String getSkyCashUri(String skycashId) {
        // skycashId is appended without encoding, followed by "_WRO".
        return "http://mars.skycash.com/tags/show?id=transportTickets:pl-wroclaw-mpk:0_0:app:external&cmsg_IDAPP=YOUR_APP_ID&cmsg_IDUSER=" + skycashId + "_WRO";
    }
}
