/*
 * Reaches the About screen the way a user does (map, then settings, then the about preference) and
 * checks the version and device id labels, the share intent, and the hidden tap counters on logo,
 * name and app name. Those counters toggle Buslive's static developer and ads flags. tearDown
 * clears the flags, because statics outlive each test in the same JVM.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.ads.AdAlertManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @After
    public void tearDown() {
        // The chained assignment sets all four flags to false, so a flag left on cannot change a
        // later test.
        Buslive.DevServer = Buslive.DevMode = Buslive.noAds = Buslive.forceAds = false;
    }

    private ActivityAbout openAbout() {
        ActivityMap map = AppRun.openMap("Wroclaw");
        // The settings activity is only started here. follow() builds it from the intent this
        // click sent.
        map.settingsClick(null);
        FragmentActivity settings = (FragmentActivity) AppRun.follow();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment))
                .findPreference("about").performClick();
        // The about preference starts ActivityAbout, and follow() creates and resumes it from that
        // intent.
        return (ActivityAbout) AppRun.follow();
    }

    private static void tap(Runnable click, int times) {
        for (int i = 0; i < times; i++) click.run();
    }

    @Test
    public void aboutFromSettingsShowsVersionAndDeviceIdAndShares() throws Exception {
        ActivityAbout about = openAbout();
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        assertEquals(info.versionName + " (" + info.versionCode + ")", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // ANDROID_ID may be null, and the screen is then expected to show "?".
        String id = Settings.Secure.getString(about.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(id == null ? "?" : id, ((TextView) about.findViewById(R.id.about_lbl_device_id_val)).getText().toString());
        about.shareClick(null);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // The started activity is a chooser, and the share intent itself travels in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + about.getPackageName()));
    }

    @Test
    public void tenTapsFlipEachHiddenToggleAndTenMoreFlipItBack() {
        ActivityAbout about = openAbout();
        // Before any tap the dev server is off and the protocol is https.
        assertEquals("https://", Buslive.protocol());
        // Five taps leave the flag off. The toast reports the count so far, here "dev server WRO
        // 5".
        tap(() -> about.logoClick(null), 5);
        assertFalse(Buslive.DevServer);
        assertEquals("dev server WRO 5", ShadowToast.getTextOfLatestToast());
        // The tenth tap turns DevServer on, which switches the protocol to plain http.
        tap(() -> about.logoClick(null), 5);
        assertTrue(Buslive.DevServer);
        assertEquals("http://", Buslive.protocol());
        // Ten more taps turn it off again, so each further ten taps flip the flag once more.
        tap(() -> about.logoClick(null), 10);
        assertFalse(Buslive.DevServer);

        tap(() -> about.nameClick(null), 10);
        assertTrue(Buslive.DevMode);
        tap(() -> about.nameClick(null), 10);
        assertFalse(Buslive.DevMode);

        tap(() -> about.appNameClick(null), 10);
        // Ten taps on the app name set noAds, clear forceAds, and make AdAlertManager.noAds()
        // agree.
        assertTrue(Buslive.noAds && !Buslive.forceAds && AdAlertManager.noAds());
        tap(() -> about.appNameClick(null), 10);
        // The next ten taps do not return to all off. They clear noAds and set forceAds.
        assertTrue(!Buslive.noAds && Buslive.forceAds);
        assertFalse(AdAlertManager.noAds());
    }
}
