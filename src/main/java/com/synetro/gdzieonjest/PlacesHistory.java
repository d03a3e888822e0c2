/*
 * Keeps a per-city, newest-first list of up to MAX_ITEMS named places in the "prefs"
 * SharedPreferences file. Each slot n is stored as four keys (Lat, Lng, Name, Icon), built from
 * the current city's name, "placesHistory", the field and n. The getters read one slot and return
 * 0, 0, an empty name or icon 0 when it is unset. add first removes any slot with the same name
 * through remove, then shifts the slots down and writes the new place to slot 1.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.content.SharedPreferences;

import com.synetro.gdzieonjest.models.MyPoint;

public class PlacesHistory {
	public static final int MAX_ITEMS = 3;

	public static MyPoint getPos(int nr, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Coordinates are stored as floats, so values read back carry float precision, not the
		// double passed to add.
		double lat = prefs.getFloat(Buslive.city.getName() + "placesHistoryLat" + nr, 0);
		double lng = prefs.getFloat(Buslive.city.getName() + "placesHistoryLng" + nr, 0);
		return new MyPoint(lat, lng);
	}

	public static String getName(int nr, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return prefs.getString(Buslive.city.getName() + "placesHistoryName" + nr, "");
	}

	public static int getIcon(int nr, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return prefs.getInt(Buslive.city.getName() + "placesHistoryIcon" + nr, 0);
	}

	public static void add(MyPoint pos, String name, int icon,  Context context) {	


		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		String key = Buslive.city.getName() + "placesHistory";

		//jesli jest juz taka pozycja - usun ja
		for (int i=1; i <= MAX_ITEMS; i++) {
			// Matching is on name only; e.g. with slots A, B, C, adding B calls remove(2), which
			// leaves A, C before the shift.
			if (prefs.getString(key + "Name" + i, "").equals(name)) {
				remove(i, context);
				break;
			}
		}

		//przesun wszystkie pozycje w dol
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		// Reads come from prefs and writes go to the editor, so each slot i is copied to i+1 from
		// its old value and the old last slot is dropped, e.g. A, B, C plus D gives D, A, B.
		for (int i = MAX_ITEMS-1; i>= 1; i--) {
			float lat = prefs.getFloat(key + "Lat" + i, 0);
			float lng = prefs.getFloat(key + "Lng" + i, 0);
			String oldName = prefs.getString(key + "Name" + i, "");
			int oldIcon = prefs.getInt(key + "Icon" + i, 0);
			prefEditor.putFloat(key + "Lat" + (i+1), lat);
			prefEditor.putFloat(key + "Lng" + (i+1), lng);
			prefEditor.putString(key + "Name" + (i+1), oldName);
			prefEditor.putInt(key + "Icon" + (i+1), oldIcon);
		}

		//wpisz na pierwsze
		prefEditor.putFloat(key + "Lat1", (float) pos.x);
		prefEditor.putFloat(key + "Lng1", (float) pos.y);
		prefEditor.putString(key + "Name1", name);
		prefEditor.putInt(key + "Icon1", icon);
		prefEditor.apply();
	}

	public static void add(MyPoint pos, String name,  Context context) {	
		add(pos,name,0,context);
	}


	public static void remove(int nr,  Context context) {	

		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();

		String key = Buslive.city.getName() + "placesHistory";

		//przesun wszystkie pozycje w gore
		for (int i = nr; i < MAX_ITEMS; i++) {
			float lat = prefs.getFloat(key + "Lat" + (i+1), 0);
			float lng = prefs.getFloat(key + "Lng" + (i+1), 0);
			String name = prefs.getString(key + "Name" + (i+1), "");
			int icon = prefs.getInt(key + "Icon" + (i+1), 0);
			prefEditor.putFloat(key + "Lat" + (i), lat);
			prefEditor.putFloat(key + "Lng" + (i), lng);
			prefEditor.putString(key + "Name" + (i), name);
			prefEditor.putInt(key + "Icon" + (i), icon);
		}

		prefEditor.remove(key + "Lat" + (MAX_ITEMS));
		prefEditor.remove(key + "Lng" + (MAX_ITEMS));
		prefEditor.remove(key + "Name" + (MAX_ITEMS));
		prefEditor.remove(key + "Icon" + (MAX_ITEMS));
		prefEditor.apply();

	}

}
