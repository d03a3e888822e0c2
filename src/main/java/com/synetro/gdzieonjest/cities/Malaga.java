/*
 * Supplies the Malaga settings for the shared City base. Unlike Lodz, the domain and both ports
 * are always read from Firebase Remote Config, with no hard-coded branch. It also overrides the
 * minimum latitude and longitude bounds and hides stops and layers.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Malaga extends City {

	public static String name = "Malaga";

	@Override
	public String getName() {
		return name;
	}

	
    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.malagaFineName);
    }

	@Override
    public MyPoint getPos() {
        return new MyPoint(36.721261,-4.4212655);
    }

	@Override
	public boolean visibleBikes() {
		return FirebaseRemoteConfig.getInstance().getBoolean("malagaBikesVisible");
	}	
	
	@Override
	public boolean nightBus(String lineName) {
		// Empty or null names throw; category still returns '0' for a line this reports as night.
		return (lineName.charAt(0)=='N');
	}

	@Override
	public String cityCode() {
		return "MAL";
	}
	
	@Override
	public String domainName(){
		return FirebaseRemoteConfig.getInstance().getString("malagaDomain");
	}
	
	@Override
	public String getMainAdUnit() {
		return "ca-app-pub-0000000000000000/0000000003";
	}

	@Override
	public double getMinLat() {
		// The city position from getPos, 36.721261 and -4.4212655, lies above this bound and the
		// one below.
		return 30.0;
	}
	
	@Override
	public double getMinLon() {
		return -10.0;
	}

	@Override
	public char category(String lineName) {
		return '0';
	}


	@Override
	public String getDefaultLines() {
        // Four bracketed groups, of which only the second lists lines.
        return "[[],[\"A\",\"C1\",\"C2\",\"C3\",\"L\",\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\",\"11\",\"14\",\"15\",\"17\",\"18\",\"19\",\"20\",\"21\",\"22\",\"23\",\"25\",\"27\",\"28\",\"30\",\"31\",\"32\",\"33\",\"34\",\"35\",\"36\",\"37\",\"38\",\"40\",\"62\"],[],[]]";

	}
	
	@Override
	public String getBikesHost() {
		// No bikes URL for Malaga; code reading it must cope with null.
		return null;
	}
	
	@Override
	public int getBinPort() {
		// If the key is unset, Remote Config's default 0 is returned.
		return (int) FirebaseRemoteConfig.getInstance().getLong("malagaBinPort");
	}
	
	@Override
	public int getApiPort() {
		return (int) FirebaseRemoteConfig.getInstance().getLong("malagaApiPort");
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
		return true;
	}

	@Override
	public boolean visibleLayers(){
		return false;
	}
}
