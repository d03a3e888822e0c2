/*
 * Wraps the app's SharedPreferences for typed access to target and radar positions, target state
 * and description, boolean toggles, strings and the last recorded app version. init must run
 * before getInstance, which otherwise returns null. Position, target state and description keys
 * pass through PrefKeys.get, which appends the city code. Boolean, string and version keys are
 * used as given.
 */
package com.synetro.gdzieonjest.settings;

import android.content.SharedPreferences;

import com.synetro.gdzieonjest.models.MyPoint;

public class SettingsManager
{
    private SharedPreferences prefs;

    private static SettingsManager instance;
    public SettingsManager(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    public static SettingsManager getInstance()
    {
        return instance;
    }

    public static void init(SharedPreferences prefs)
    {
        instance = new SettingsManager(prefs);
    }

    /**
     * Coordinates are stored as floats, so a double position loses precision. A zero in either
     * coordinate, which setTargetPos(null) writes, reads back as null.
     */
    public MyPoint getTargetPos()  {
        float lat = prefs.getFloat(PrefKeys.get("TargetLat"),0);
        float lng = prefs.getFloat(PrefKeys.get("TargetLng"),0);
        if (lat != 0 && lng != 0) return new MyPoint(lat,lng);
        else return null;
    }
    public void setTargetPos(MyPoint pos) {
        SharedPreferences.Editor editor = prefs.edit();
        if(pos !=null) {
            editor.putFloat(PrefKeys.get("TargetLat"), (float) pos.x);
            editor.putFloat(PrefKeys.get("TargetLng"), (float)pos.y);
        }else
        {
            editor.putFloat(PrefKeys.get("TargetLat"), 0);
            editor.putFloat(PrefKeys.get("TargetLng"), 0);
        }
        editor.apply();
    }

    public MyPoint getRadarPos()
    {
        float lat = prefs.getFloat(PrefKeys.get("NewRadarLat"),0);
        float lng = prefs.getFloat(PrefKeys.get("NewRadarLng"),0);
        if (lat != 0 && lng != 0) return new MyPoint(lat,lng);
        else return null;
    }
    /**
     * Clearing removes the keys instead of writing zeros. getRadarPos then falls back to the
     * default 0 and returns null as well.
     */
    public void setRadarPos(MyPoint pos)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if(pos !=null) {
            editor.putFloat(PrefKeys.get("NewRadarLat"), (float) pos.x);
            editor.putFloat(PrefKeys.get("NewRadarLng"), (float)pos.y);
        }else
        {
            editor.remove(PrefKeys.get("NewRadarLat"));
            editor.remove(PrefKeys.get("NewRadarLng"));
        }
        editor.apply();
    }

    /**
     * Supplies getBool's value for a key never written. Any key not listed gives false, as do
     * those explicitly listed as false.
     */
    private boolean getDefault(String key)
    {
        if(key.equals(SettingsNames.ZOOM_CONTROLS)) return true;
        if(key.equals(SettingsNames.SUBURBS)) return true;
        if(key.equals(SettingsNames.STOPS_VISIBLE)) return true;
        if(key.equals(SettingsNames.LAYER_PUBLIC_TRANSPORT)) return true;
        if(key.equals(SettingsNames.TICKET_ICON_VISIBILITY)) return true;
        if(key.equals(SettingsNames.NEAREST_STOPS)) return false;
        if(key.equals(SettingsNames.TRIP_PLAN_CONNECTORS)) return true;
        if(key.equals(SettingsNames.CARSHARING_VISIBLE)) return false;
        if(key.equals(SettingsNames.TRAFICAR)) return false;

        return false;
    }
    public boolean getBool(String n) { return prefs.getBoolean(n, getDefault(n));}
    /**
     * commit writes synchronously, unlike the apply used by the position and string setters.
     */
    public void setBool(String n,boolean init) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(n,init);
        editor.commit();
    }
    /**
     * Toggles from the effective value, so an unset key whose default is true becomes false on the
     * first switch.
     */
    public void switchBool(String n) {
       boolean inv = !getBool(n);
       setBool(n,inv);
    }

    public boolean getTargetState() {
        String t = PrefKeys.get("Target");
        return prefs.getBoolean(t,false);
    }
    public String getTargetDescription() {
        return prefs.getString(PrefKeys.get("TargetDescription"),"");
    }

    /**
     * Null is stored as an empty string, matching the empty default that getTargetDescription
     * returns.
     */
    public void setTargetDescription(String desc) {
        SharedPreferences.Editor editor = prefs.edit();
        if(desc == null) desc = "";
        editor.putString(PrefKeys.get("TargetDescription"),desc);
        editor.apply();
    }

    public void  setTargetState(boolean vis)
    {
        String t = PrefKeys.get("Target");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(t,vis);
        editor.commit();
    }
    boolean contains(String n){return prefs.contains(n);}

    /**
     * Package-private for UpdateDetector; 0 means no version was ever recorded.
     */
    int getLastVersion()
    {
       return  prefs.getInt("LastVersion", 0);
    }
    void setLastVersion(int version)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LastVersion",version);
        editor.commit();
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public String getString(String key) {
        return  prefs.getString(key, "");
    }
}
