/*
 * Checks that starting SplashActivity with an FCM_url extra leads first to ActivityMap and then to
 * NotificationActivity, which loads that same URL in its WebView. The city and the privacy
 * acceptance are stored first so the splash can go straight on to the map. The map is expected to
 * leave Buslive.MessageToShow null once it is open.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void aLaunchWithAMessageUrlShowsThatPageOverTheMap() {
        String url = "https://localhost:18200/message.html";
        AppRun.server();
        AppRun.app().getSharedPreferences("prefs", 0).edit().putString("City", "Gdansk")
                .putBoolean("privacy_policy_accepted_ver2", true).commit();
        Intent launch = new Intent(AppRun.app(), SplashActivity.class).putExtra("FCM_url", url);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash starts its successor later, so the test waits until Robolectric records a
        // started activity before following it.
        AppRun.runUntil(5000, () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity map = AppRun.follow();
        assertEquals(ActivityMap.class, map.getClass());
        assertNull(Buslive.MessageToShow);
        Activity message = AppRun.follow();
        if (message == null) message = AppRun.follow(); // the map asks for location first
        assertEquals(NotificationActivity.class, message.getClass());
        // The comparison uses the last URL that Robolectric's WebView shadow recorded as loaded.
        assertEquals(url, shadowOf((WebView) message.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
