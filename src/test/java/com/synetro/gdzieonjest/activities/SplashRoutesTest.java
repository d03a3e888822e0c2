/*
 * Checks where SplashActivity sends the user, depending on the saved preferences. With no saved
 * city it goes to city choice. With a saved city it goes to the privacy policy question, asked at
 * most once a day unless a version 2 decision exists, and otherwise to the map. Each route() call
 * builds a fresh splash against the same preferences, so a test can change preferences between
 * calls and read each new decision.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {
    private SharedPreferences prefs;
    private SplashActivity splash;

    /**
     * AppRun.server() is called before the preferences are opened, so every route in this class
     * runs with it in place.
     */
    @Before
    public void setUp() {
        AppRun.server();
        prefs = AppRun.app().getSharedPreferences("prefs", 0);
    }

    /**
     * Builds and fully sets up a new SplashActivity, then waits up to 5 s for it to start another
     * activity. getNextStartedActivity consumes that intent, so the next call sees only the next
     * launch.
     */
    private Intent route() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.runUntil(5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private String target() {
        return route().getComponent().getClassName();
    }

    @Test
    public void firstRunGoesToCityChoice() {
        // With empty preferences the splash must choose CityActivity, show "1" as its version
        // label and finish itself.
        assertEquals(CityActivity.class.getName(), target());
        assertEquals("1", ((TextView) splash.findViewById(R.id.version_label)).getText().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedCityWithoutDecisionAsksPrivacyOnceADayThenOpensMap() {
        prefs.edit().putString("City", "Gdansk").putInt("ownedItems", 0).commit();
        // With a saved city, a free user (ownedItems 0) and no policy decision, the first launch
        // asks for privacy and marks the intent as coming from the splash.
        Intent privacy = route();
        assertEquals(ActivityPrivacyPolicyGeneral.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("fromSplash", false));
        // The second launch the same day goes straight to the map, because the question is limited
        // to once a day.
        assertEquals(ActivityMap.class.getName(), target());
    }

    @Test
    public void mapWhenPolicyVersionTwoDecidedOrNotFreeware() {
        prefs.edit().putString("City", "Gdansk").putInt("ownedItems", 0)
                .putBoolean("privacy_policy_accepted_ver1", true).commit();
        // Only a version 2 decision counts, so a version 1 acceptance still leads to the question.
        assertEquals("a decision under version 1 is asked again", ActivityPrivacyPolicyGeneral.class.getName(), target());
        // The once-a-day marker is removed before each later route, so none of the map results
        // below can come from that limit.
        prefs.edit().putBoolean("privacy_policy_accepted_ver2", true).remove("onceADay_PPQuestion").commit();
        assertEquals(ActivityMap.class.getName(), target());
        prefs.edit().remove("privacy_policy_accepted_ver1").remove("privacy_policy_accepted_ver2")
                .remove("ownedItems").remove("onceADay_PPQuestion").commit();
        // With no ownedItems value and no decision the map opens, and the same holds when
        // ownedItems is 1.
        assertEquals("unknown owned items", ActivityMap.class.getName(), target());
        prefs.edit().putInt("ownedItems", 1).remove("onceADay_PPQuestion").commit();
        assertEquals("a buyer", ActivityMap.class.getName(), target());
    }
}
