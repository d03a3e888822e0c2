/*
 * Supplies one city's settings to the shared City base: a fixed code, name and map position;
 * feature flags that show lines, stops, target and ITS timetables while hiding bikes; and rules
 * that sort line ids by their prefix. The server domain and both ports are not built in. They are
 * read from Firebase Remote Config on every call, so they follow whatever values the config holds
 * at that moment.
 */
package com.synetro.gdzieonjest.cities;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;

public class Lwow extends City {

    /**
     * getName returns this value. Because it is public, static and non-final, reassigning it
     * changes the name for every instance.
     */
    public static String name = "Lwow";

    @Override
    public String cityCode() {
        return "LWO";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFineName(Context context) {
        return context.getString(R.string.cityNameLwow);
    }

    @Override
    public boolean visibleLines() {
        return true;
    }

    @Override
    public boolean visibleBikes() {
        return false;
    }

    @Override
    public boolean visibleStops() {
        return true;
    }

    @Override
    public MyPoint getPos() {
        return new MyPoint(49.842, 24.031997);
    }

    @Override
    public boolean visibleTarget() {
        return true;
    }

    @Override
    public boolean timeSchedule() {
        return true;
    }

    @Override
    public boolean timeScheduleITS() {
        return true;
    }

    @Override
    public String domainName() {
        return FirebaseRemoteConfig.getInstance().getString("lwowDomain");
    }

    /**
     * Matches by prefix only, so both "Н-А0" and "Н-А01" from the default list count as night
     * buses.
     */
    @Override
    public boolean nightBus(String lineId) {
        return lineId.startsWith("Н-А");
    }

    /**
     * Ids starting with "Тр" all map to 'X', and every other id maps to its first character. For
     * example, "Тр02" gives 'X', "А01" gives 'А' and "Т01" gives 'Т'. An empty id makes charAt
     * throw.
     */
    @Override
    public char category(String lineId) {
        if (lineId.startsWith("Тр"))
            return 'X';
        else
            return lineId.charAt(0);
    }

    /**
     * A JSON array of four lists: the first three are empty and the fourth holds every default
     * line id.
     */
    @Override
    public String getDefaultLines() {
        return "[[],[],[]," +
                "[\"А01\",\"А02\",\"А03\",\"А05\",\"А06\",\"А07\",\"А08\",\"А09\",\"А10\",\"А11\",\"А13\",\"А14\",\"А15\",\"А16\",\"А17\",\"А18\",\"А19\",\"А20\",\"А21\",\"А22\",\"А23\",\"А24\",\"А25\"," +
                "\"А26\",\"А27\",\"А28\",\"А29\",\"А31\",\"А32\",\"А33\",\"А34\",\"А36\",\"А37\",\"А38\",\"А39\",\"А40\",\"А41\",\"А42\",\"А43\",\"А44\",\"А45\",\"А46\",\"А47\",\"А48\"," +
                "\"А50\",\"А51\",\"А53\",\"А55\",\"А56\",\"Експрес\"," +
                "\"Н-А0\",\"Н-А01\",\"Н-А02\",\"Н-А03\",\"Н-А04\",\"Н-А05\",\"Н-А06\",\"Н-А07\"," +
                "\"Т01\",\"Т02\",\"Т03\",\"Т06\",\"Т07\",\"Т08\",\"Т09\"," +
                "\"Тр02\",\"Тр03\",\"Тр07\",\"Тр09\",\"Тр11-ремонт\",\"Тр12\",\"Тр13\",\"Тр24\",\"Тр24-ремонт\"]]";
    }

    @Override
    public String getMainAdUnit() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * The remote value is a long narrowed to int, so values outside the int range wrap around.
     */
    @Override
    public int getBinPort() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("lwowBinPort");
    }

    @Override
    public int getApiPort() {
        return (int) FirebaseRemoteConfig.getInstance().getLong("lwowApiPort");
    }

    @Override
    public boolean its2() {
        return true;
    }
}
