package com.synetro.gdzieonjest.settings;

import com.synetro.gdzieonjest.Buslive;

//add suffix to key to make it city-specific
public class PrefKeys {

    /**
     * With city code "abc", "Target" becomes "Target_abc". An empty code leaves the name
     * unchanged.
     */
    public static String get(String name)
    {
        String  addition = Buslive.city.cityCode();
        return name + (addition.length()>0? "_" + addition : "");
    }
}
