/*
 * Opens the settings screen from a city map and checks three things: preference changes reach the
 * map, the defaults shown match what SettingsManager reads, and items are removed according to
 * city and ad rules. openSettings keeps the map and the settings activity in fields and returns
 * its SettingsFragment. Changes the map applies on resume are made visible by calling onResume by
 * hand. tearDown resets the static Buslive.forceAds so ads cannot leak into the next test.
 */
package com.synetro.gdzieonjest.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.libraries.places.widget.Autocomplete;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.activities.CityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityMap map;
    private Activity screen;

    @After
    public void tearDown() {
        Buslive.forceAds = false;
    }

    private SettingsFragment openSettings(String city) {
        map = AppRun.openMap(city);
        // The map is paused the way leaving it would pause it, so the later callActivityOnResume
        // calls follow a real pause.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        map.settingsClick(null);
        screen = AppRun.follow();
        return (SettingsFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    /**
     * performClick flips a switch or checkbox preference the way a user tap does.
     */
    private static void toggle(SettingsFragment f, String key) {
        ((TwoStatePreference) f.findPreference(key)).performClick();
    }

    @Test
    public void preferencesChangeWhatTheMapShowsAndSends() {
        SettingsFragment f = openSettings("Gdansk");
        ((ListPreference) f.findPreference("MapType")).setValue("2");
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, AppRun.map().getMapType());
        toggle(f, "zoomControls");
        assertEquals(View.GONE, map.findViewById(R.id.fab_zoom_in).getVisibility());
        ((ListPreference) f.findPreference("RadarRadius")).setValue("30");
        // Radius value 30 shows as 3 km and later draws a 3000 m radar circle, i.e. a hundred
        // metres per unit.
        assertEquals("3 km", f.findPreference("RadarRadius").getSummary().toString());
        ((ListPreference) f.findPreference("searchProvider")).setValue("google");
        // The new radius and the google search provider are checked only after this resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);

        map.radarClick(null);
        assertEquals(3000, AppRun.map().getCircles().get(0).getRadius(), 0.1);
        map.placesHistorySearchClick(null);
        assertEquals(Autocomplete.ACTION, shadowOf(map).getNextStartedActivityForResult().intent.getAction());
        // Changing the provider while the map is running takes effect on the next search click
        // without a resume. The 300 ms wait lets the photon_search fragment commit.
        SettingsManager.getInstance().setString("searchProvider", "photon");
        map.placesHistorySearchClick(null);
        AppRun.runUntil(300, () -> false);
        assertNotNull(map.getSupportFragmentManager().findFragmentByTag("photon_search"));
    }

    /**
     * The night qualifier puts the device in night mode. The map keeps the day style until
     * allowMapDarkMode is on, and returns to it when the switch is turned off.
     */
    @Test
    @Config(qualifiers = "night")
    public void darkMapOnlyWhenAllowedAndTheDeviceIsInNightMode() {
        SettingsFragment f = openSettings("Gdansk");
        MapStyleOptions night = MapStyleOptions.loadRawResourceStyle(map, R.raw.map_style_night);
        MapStyleOptions day = MapStyleOptions.loadRawResourceStyle(map, R.raw.map_style_day);
        assertEquals(day.getJson(), AppRun.map().getMapStyle().getJson());
        toggle(f, "allowMapDarkMode");
        assertEquals(night.getJson(), AppRun.map().getMapStyle().getJson());
        toggle(f, "allowMapDarkMode");
        assertEquals(day.getJson(), AppRun.map().getMapStyle().getJson());
    }

    @Test
    public void theScreenShowsTheDefaultsTheCodeReads() {
        SettingsFragment f = openSettings("Gdansk");
        SettingsManager sm = SettingsManager.getInstance();
        PreferenceScreen all = f.getPreferenceScreen();
        // Every top-level switch must show the value SettingsManager returns for its key, with the
        // key as the failure message.
        for (int i = 0; i < all.getPreferenceCount(); i++)
            if (all.getPreference(i) instanceof TwoStatePreference p)
                assertEquals(p.getKey(), sm.getBool(p.getKey()), p.isChecked());
        assertEquals("0", ((ListPreference) f.findPreference("MapType")).getValue());
        assertEquals("15", ((ListPreference) f.findPreference("RadarRadius")).getValue());
        assertEquals("8", ((ListPreference) f.findPreference("TargetRadius")).getValue());
        assertEquals("auto", ((ListPreference) f.findPreference("searchProvider")).getValue());
        assertTrue(sm.getBool("busStopsOn") && sm.getBool("publicTransport") && sm.getBool("suburbs"));
        assertFalse(sm.getBool("bikesOn") || sm.getBool("CarSharing") || sm.getBool("traficar") || sm.getBool("Traffic"));
        // switchBool inverts the stored value, so the true default of zoomControls becomes false.
        sm.switchBool("zoomControls");
        assertFalse(sm.getBool("zoomControls"));
    }

    @Test
    public void itemsTheCityOrThePurchaseRuleOutAreRemovedAndTheCityItemOpensThePicker() {
        SettingsFragment gdansk = openSettings("Gdansk");
        assertNotNull(gdansk.findPreference("vehicleDetails"));
        assertNull("Gdansk has no tickets", gdansk.findPreference("ticketIcon"));
        SettingsFragment wroclaw = openSettings("Wroclaw");
        assertNull(wroclaw.findPreference("vehicleDetails"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.fab_ticket).getVisibility());
        // Turning ticketIcon off hides the ticket button only once the map resumes.
        toggle(wroclaw, "ticketIcon");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
        assertEquals(View.GONE, map.findViewById(R.id.fab_ticket).getVisibility());
        assertNull("ads are off in the free period", openSettings("Gdansk").findPreference("removeAds"));
        // forceAds makes removeAds appear despite the free period. Krakow then has neither
        // vehicleDetails nor ticketIcon.
        Buslive.forceAds = true;
        SettingsFragment f = openSettings("Krakow");
        assertNull(f.findPreference("vehicleDetails"));
        assertNull(f.findPreference("ticketIcon"));
        assertNotNull(f.findPreference("removeAds"));
        assertEquals(Buslive.city.getFineName(screen), f.findPreference("city").getSummary().toString());

        Preference city = f.findPreference("city");
        city.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), picker.getComponent().getClassName());
        // A cancelled picker result with request code 1234 finishes the settings screen.
        f.onActivityResult(1234, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
