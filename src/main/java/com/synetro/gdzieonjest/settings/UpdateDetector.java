package com.synetro.gdzieonjest.settings;

import com.synetro.gdzieonjest.AppVersionInfo;

//To detect if update to new version happened
public class UpdateDetector
{
    private boolean detected = false;

    /**
     * The current version is always stored, so a second detector in the same version reports no
     * update. A downgrade is not detected. Example: last 41 and appver 42 gives true.
     */
    public UpdateDetector(SettingsManager sm)
    {
        int appver =  AppVersionInfo.versionNumber();
        int last = sm.getLastVersion();
        if(last > 0 && last<appver) detected = true;
        if(last<=0 && sm.contains(SettingsNames.CITY)) detected = true; // user of version that doesn't set lastVersion
        sm.setLastVersion(appver);
    }

    public boolean updated(){
        return detected;
    }
}
