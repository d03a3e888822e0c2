/*
 * Checks the ad layer of the map screen. An end-to-end run shows consent, banner, failed
 * interstitial, rating and paywall events, then checks that an owned item removes the banner and
 * the remove-ads button and makes the paywall cancelable. A second test walks through each input
 * of AdAlertManager.noAds(): the server feed, whether owned items have been downloaded, static
 * flags, a settings switch, an installed package, forceAds and a missing map instance. Static
 * billing and ad flags persist across tests, so they are reset before each test and the default
 * Locale is restored afterwards.
 */
package com.synetro.gdzieonjest.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.Time;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.billing.billing3;
import com.synetro.gdzieonjest.settings.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Captures the default locale when the test object is built, so the tests can switch to Polish
     * and restore it afterwards.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void reset() {
        billing3.OwnedItems.clear();
        billing3.ownedDownloaded = false;
        FullScreenAd.initialized = false;
        FullScreenAd.presented = false;
        AdAlertManager.adMobVisible = false;
        Buslive.noAds = Buslive.forceAds = false;
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        billing3.OwnedItems.clear();
    }

    /**
     * Analytics events are checked through the log: this returns true if any message under tag
     * "FBEvent" exactly equals the name.
     */
    private static boolean event(String name) {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FBEvent")) if (l.msg.equals(name)) return true;
        return false;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    @Test
    public void bannerInterstitialPaywallRatingAndConsentRunUntilAnItemIsOwned() throws Exception {
        Locale.setDefault(new Locale("pl", "PL"));
        ActivityMap map = AppRun.openMap("Gdansk");
        assertTrue(event("Consent2InfoOk"));
        // Billing setup is reported as finished with OK by hand, so the ad code does not have to
        // wait on a billing connection.
        ActivityMap.billing.onBillingSetupFinished(ok());
        // timeResume is moved 100 units into the past, so checks that depend on time since resume
        // can pass.
        ActivityMap.timeResume = Time.NOW() - 100;
        LinearLayout strip = map.findViewById(R.id.AdLayout);
        // Waits up to 30 s for the interstitial to report failure. After that the banner must be
        // the strip's first child and the rating and paywall steps must have run.
        assertTrue(AppRun.runUntil(30000, () -> event("ad_full_failed")));
        assertTrue(strip.getChildAt(0) instanceof AdView);
        assertTrue(event("RatingFailed"));
        Dialog payWall = ShadowDialog.getLatestDialog();
        assertTrue(payWall.isShowing());

        // A purchase JSON with purchaseState 1 and the adblock_2025 product is fed straight to the
        // purchase listener.
        ActivityMap.billing.onPurchasesUpdated(ok(), List.of(new Purchase("{\"productIds\":[\"adblock_2025\"],\"purchaseState\":1,\"purchaseToken\":\"t\"}", "")));
        View remove = map.findViewById(R.id.AdRemoveButton);
        // The UI update may be posted, so the test waits for the button to hide before asserting
        // on all the ad views.
        AppRun.runUntil(5000, () -> remove.getVisibility() == View.GONE);
        assertEquals(View.GONE, remove.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
        assertFalse(AdAlertManager.adMobVisible);
        assertTrue(shadowOf(payWall).isCancelable());
    }

    @Test
    public void noAdsHoldsForAnyOneReasonAndForceAdsOverridesAll() {
        ActivityMap map = AppRun.openMap("Gdansk");
        AdAlertManager manager = new AdAlertManager(new LinearLayout(map), new TextView(map), new TextView(map));
        billing3.ownedDownloaded = true;
        // A feed with the first flag true and a fourth argument of 0, with owned items downloaded,
        // is the one case where ads show. Each later step changes a single input away from this
        // base and expects noAds() to be true.
        manager.feed(true, true, "", 0, "");
        assertFalse(AdAlertManager.noAds());
        manager.feed(false, true, "", 0, "");
        assertTrue(AdAlertManager.noAds());
        manager.feed(true, true, "", 1, "");
        assertTrue(AdAlertManager.noAds());
        manager.feed(true, true, "", 0, "");
        // Ads also stay off while the owned-items list has not been downloaded yet.
        billing3.ownedDownloaded = false;
        assertTrue(AdAlertManager.noAds());
        billing3.ownedDownloaded = true;
        Buslive.noAds = true;
        assertTrue(AdAlertManager.noAds());
        Buslive.noAds = false;
        SettingsManager.getInstance().setBool("AdsRemovedByPhoneAccess", true);
        assertTrue(AdAlertManager.noAds());
        SettingsManager.getInstance().setBool("AdsRemovedByPhoneAccess", false);
        // Installing a package with this name is enough for noAds() to return true.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "pl.buslive.wroclaw";
        shadowOf(map.getPackageManager()).installPackage(pro);
        assertTrue(AdAlertManager.noAds());
        // forceAds beats every other reason, including the installed package still present here.
        Buslive.forceAds = true;
        assertFalse(AdAlertManager.noAds());
        Buslive.forceAds = false;
        // With no map instance, noAds() also returns true.
        ActivityMap.instance = null;
        assertTrue(AdAlertManager.noAds());
    }
}
