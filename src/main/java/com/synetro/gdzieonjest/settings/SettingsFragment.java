/*
 * Builds the settings screen from R.xml.pref_general over the "prefs" SharedPreferences file and
 * trims it to what the current city, the HMS check and remote config flags allow. super.onCreate
 * triggers onCreatePreferences, which loads the XML and fills list summaries. The rest of onCreate
 * then removes unsupported entries and wires the city and ad-removal buttons. Between onCreate and
 * onDestroy the fragment listens for preference changes, and each change refreshes that key's list
 * summary through findAndSet. Picking a city starts an activity whose return closes the host
 * activity.
 */
package com.synetro.gdzieonjest.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.ads.AdAlertManager;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Any result for request code 1234, which is the city chooser started below, finishes the host
     * activity whatever resultCode it carries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This call must come first, because PreferenceFragmentCompat's onCreate calls
        // onCreatePreferences, which builds the screen used below.
        super.onCreate(savedInstanceState);
        Log.i("lifecycle", "OnCreate");

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        PreferenceManager prefManager = getPreferenceManager();
        PreferenceCategory adCategory = (PreferenceCategory) findPreference("category_other");
        // Registered here and unregistered in onDestroy, so summary updates stop with the
        // fragment.
        preferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        //Check HMS
        if(AppVersionInfo.HMSonly(Buslive.getAppContext()))
        {
            //Hide Map type
            Preference mapType = prefManager.findPreference(SettingsNames.MAP_TYPE);
            // The null check tolerates a key that is absent from the screen.
            if (mapType != null)
                preferenceScreen.removePreference(mapType);
        }

        // Vehicle details are hidden where the city has none, the ticket icon where it has no tickets.
        if(!Buslive.city.visibleVehicleInfo())
        {
            Preference btnToHide = prefManager.findPreference(SettingsNames.VEHICLE_DETAILS);
            if (btnToHide != null)
                preferenceScreen.removePreference(btnToHide);
        }
        if(!Buslive.city.visibleTickets())
        {
            Preference btnToHide = prefManager.findPreference(SettingsNames.TICKET_ICON_VISIBILITY);
            if (btnToHide != null)
                preferenceScreen.removePreference(btnToHide);
        }
        // Remote config flags decide whether the search provider and trip-plan entries are shown;
        // a false flag hides them.
        if(!Firebase.getConfigBool("ShowSearchProviderSetting"))
        {
            Preference searchProvider = prefManager.findPreference(SettingsNames.SEARCH_PROVIDER);
            if (searchProvider != null)
                preferenceScreen.removePreference(searchProvider);
        }
        // The nearest-stops and connectors switches are hidden together under the single
        // showTripPlan flag.
        if(!Firebase.getConfigBool("showTripPlan"))
        {
            Preference stopsSwitch =prefManager.findPreference(SettingsNames.NEAREST_STOPS);
            if (stopsSwitch != null)
                preferenceScreen.removePreference(stopsSwitch);
            Preference changeLines = prefManager.findPreference(SettingsNames.TRIP_PLAN_CONNECTORS);
            if (changeLines != null)
                preferenceScreen.removePreference(changeLines);
        }



        // Request code 1234 ties this launch to the finish in onActivityResult. The intent is the
        // one attached to the preference itself.
        Preference btnChooseCity = findPreference("city");
            btnChooseCity.setOnPreferenceClickListener(arg ->
            {
                startActivityForResult(arg.getIntent(), 1234);
                return true;
            }
            );

        // The listener is attached before the visibility check. When AdAlertManager.noAds is true,
        // the button is removed from category_other, but only if that category was found.
        Preference btnRemoveAd = prefManager.findPreference("removeAds");
        btnRemoveAd.setOnPreferenceClickListener(arg->{
                ActivityMap.billing.buy(ActivityMap.instance);
                Firebase.event("adRemoveFromSettings");
                return true;});
        if(AdAlertManager.noAds()) {
            if(adCategory!=null) adCategory.removePreference(btnRemoveAd);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Pairs with the registration in onCreate; without it, the SharedPreferences would keep
        // calling this fragment after it is destroyed.
        preferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.i("lifecycle", "OnCreatePrefs");
        // Must precede addPreferencesFromResource so the XML preferences read and write the
        // "prefs" file, the same one OnceADay and OnceAMonth use.
        getPreferenceManager().setSharedPreferencesName("prefs");
        // Load the Preferences from the XML file
        addPreferencesFromResource(R.xml.pref_general);



        // Get the preference screen
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Get the shared preferences
        SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();

        // Go through the preference screen, find all applicable Preferences, and set their summaries
        findAndSet(sharedPreferences, SettingsNames.MAP_TYPE);
        findAndSet(sharedPreferences, SettingsNames.RADAR_RADIUS);
        findAndSet(sharedPreferences, SettingsNames.TARGET_RADIUS);
        findAndSet(sharedPreferences, SettingsNames.SEARCH_PROVIDER);

        // The city entry's summary is set by hand to the current city's display name rather than
        // through findAndSet.
        Preference cityPref = getPreferenceManager().findPreference("city");
        if(cityPref != null)
        {
            cityPref.setSummary(Buslive.city.getFineName(Buslive.getAppContext()));
        }


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Called for every changed key; findAndSet ignores keys that are not ListPreferences
            // on this screen.
            findAndSet(sharedPreferences, key);
    }

    private void findAndSet(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        // Only ListPreferences get summaries. Other types and keys missing from the screen are
        // skipped, and a missing stored value reads as empty.
        if (preference != null && preference instanceof ListPreference) {
            String value = sharedPreferences.getString(key, "");
            setPreferenceSummary(preference, value);
        }
    }

    private void setPreferenceSummary(Preference preference, String value) {
        ListPreference listPreference = (ListPreference) preference;
        // Maps the stored value to its visible label. For example, if entryValues are [a, b] and
        // the value is b, the index is 1 and the summary becomes entries[1]. An unknown or empty
        // value gives -1 and leaves the summary unchanged.
        int index = listPreference.findIndexOfValue(value);
        // Set the summary to reflect the new value.
        if (index >= 0) listPreference.setSummary(listPreference.getEntries()[index]);
    }
}
