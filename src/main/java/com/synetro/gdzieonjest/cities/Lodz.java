/*
 * Supplies the Lodz settings that the shared City base asks each city for: code, positions, server
 * domain and ports, line groups and visible features. Domain and both ports take fixed values when
 * Buslive.HardcodedDomains is set, and otherwise are read from Firebase Remote Config on every
 * call. Lines are classified by their first character only, so an "N" prefix marks a night line
 * for both nightBus and category.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Lodz extends City {

	/**
	 * Static and non-final, so getName returns a value shared by all instances.
	 */
	public static String name = "Lodz";

	@Override
    public String cityCode() {
        return "LOD";
    }
    
	@Override
	public String getBikesHost(){
		return "https://tools.transit.example/bikes_lodz.xml";
	}

    @Override
    public String getName() {
		return name;
	}

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.lodzFineName);
    }

	@Override
    public MyPoint getPos() {
        return new MyPoint(51.776667, 19.454722);
    }

	@Override
	public MyPoint getAirportPos() { return new MyPoint(51.727042, 19.401222);}

	@Override
	public String getSkyCashUri(String userPhone) {
		// The phone number is appended unencoded, followed by "_LOD", the same code cityCode
		// returns.
		return "http://mars.skycash.com/tags/show?id=transportTickets:pl-lodz-mpk:0_0:app:external&cmsg_IDAPP=APP_ID_PLACEHOLDER&cmsg_IDUSER=" + userPhone + "_LOD";
	}

	@Override
	public boolean visibleBikes() {
		// If the key is absent, Remote Config's default false hides bikes.
		return FirebaseRemoteConfig.getInstance().getBoolean("lodzBikesVisible");
	}	
	
	@Override
	public String domainName(){
		if(Buslive.HardcodedDomains){
			return "lod.transit.example";
		} else {
			return FirebaseRemoteConfig.getInstance().getString("lodzDomain");
		}
	}

	@Override
	public boolean nightBus(String lineName) {
		// An empty name throws StringIndexOutOfBoundsException and null throws
		// NullPointerException; "N12" gives true, "12" false.
		return (lineName.charAt(0)=='N');
	}

	@Override
	public char category(String lineName) {
		// Same first-letter test as nightBus: "N3" yields 'N', while "43A" or "Z13" yields '0'.
		if(lineName.charAt(0) == 'N'){
			return 'N';
		}
		return '0';
	}

	@Override
	public String getDefaultLines() {
        // Three bracketed groups of line names; the third holds exactly the N lines that nightBus
        // and category treat as night lines.
        return "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9A\",\"9B\",\"10A\",\"10B\",\"11A\",\"11B\",\"12\",\"13\",\"14\",\"15\",\"16\",\"17\",\"18\",\"41\",\"43A\",\"43B\"],[\"B\",\"G1\",\"G2\",\"H\",\"K\",\"P1\",\"P2\",\"P4\",\"P6\",\"P7\",\"R11\",\"R16\",\"R24\",\"R26\",\"W\",\"Z13\",\"Z2\",\"Z45\",\"Z46\",\"Z6\",\"50A\",\"50B\",\"50C\",\"51A\",\"51B\",\"52\",\"53A\",\"53B\",\"53C\",\"53D\",\"53E\",\"54A\",\"54B\",\"54C\",\"54D\",\"55\",\"56\",\"57\",\"58A\",\"58B\",\"59\",\"60A\",\"60B\",\"60C\",\"60D\",\"62\",\"63\",\"64A\",\"64B\",\"65A\",\"65B\",\"66\",\"68A\",\"68B\",\"69A\",\"69B\",\"70\",\"71A\",\"71B\",\"72A\",\"72B\",\"73\",\"74A\",\"74B\",\"75A\",\"75B\",\"75C\",\"76\",\"77\",\"78\",\"80\",\"81\",\"82A\",\"82B\",\"83\",\"84A\",\"84B\",\"85A\",\"85B\",\"86A\",\"86B\",\"87A\",\"87B\",\"89\",\"90A\",\"90B\",\"90C\",\"91A\",\"91B\",\"91C\",\"92\",\"93\",\"94\",\"96\",\"97A\",\"97B\",\"99\"],[\"N1A\",\"N1B\",\"N2A\",\"N2B\",\"N3\",\"N4A\",\"N4B\",\"N5A\",\"N5B\",\"N6\",\"N7A\",\"N7B\",\"N8\"]";
	}
	
	@Override
	public String getMainAdUnit() {
		return "ca-app-pub-0000000000000000/0000000002";
	}

	@Override
	public int getBinPort() {
		if(Buslive.HardcodedDomains){
			return 443;
		} else {
			// Remote Config returns a long; the cast to int keeps any valid port unchanged.
			return (int) FirebaseRemoteConfig.getInstance().getLong("lodzBinPort");
		}
	}

	@Override
	public int getApiPort() {
		if(Buslive.HardcodedDomains){
			return 443;
		} else {
			return (int) FirebaseRemoteConfig.getInstance().getLong("lodzApiPort");
		}
	}

	@Override
	public boolean visibleTickets(){
		return false;
	}	

	@Override
	public boolean newLinesParser() {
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
	public boolean timeSchedule() {
		return true;
	}
}
