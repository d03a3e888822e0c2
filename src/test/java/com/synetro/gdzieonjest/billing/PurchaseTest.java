/*
 * Checks the purchase path from the map's remove-ads control to billing. Opening the offer screen
 * and clicking every button must log the four product ids in screen order. A purchase of
 * adblock_2025 must make the user premium and turn ads off, after which the control shows an
 * "already bought" toast instead of opening the offer. The second test feeds purchase results
 * straight to ActivityMap.billing and checks that a fresh billing setup queries owned items again
 * and replaces the earlier state. Static billing state and the locale are reset around each test.
 */
package com.synetro.gdzieonjest.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.activities.AdRemoveActivity;
import com.synetro.gdzieonjest.ads.AdAlertManager;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void reset() {
        billing3.OwnedItems.clear();
        billing3.ownedDownloaded = false;
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        billing3.OwnedItems.clear();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Builds a Purchase from JSON with purchaseState 1 and acknowledged true for a single product
     * id.
     */
    private static Purchase purchase(String sku) throws JSONException {
        return new Purchase("{\"orderId\":\"o1\",\"packageName\":\"com.synetro.gdzieonjest\",\"productIds\":[\"" + sku
                + "\"],\"purchaseState\":1,\"purchaseToken\":\"t1\",\"acknowledged\":true}", "");
    }

    @Test
    public void theFourOffersAndTheMapControlReachBillingAndAnOwnedItemStopsAds() throws JSONException {
        Locale.setDefault(new Locale("pl", "PL"));
        ActivityMap map = AppRun.openMap("Gdansk");
        map.findViewById(R.id.AdRemoveButton).performClick();
        Activity offer = AppRun.follow();
        assertTrue(offer instanceof AdRemoveActivity);
        List<Button> buttons = new ArrayList<>();
        // Walks the whole decor view tree, so every offer button is clicked whatever layout nests
        // it.
        collect(offer.getWindow().getDecorView(), buttons);
        for (Button b : buttons) b.performClick();
        List<String> skus = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("IAP"))
            if (l.msg.startsWith("IAP - buy clicked with sku name ")) skus.add(l.msg.substring(32));
        assertEquals(List.of("sub_month_2025", "sub_halfyear_2025", "sub_year_2025", "adblock_2025"), skus);
        // After the clicks the latest toast must be the generic error string, and no premium state
        // may have been granted.
        assertEquals(map.getString(R.string.oauth2_generic_error), ShadowToast.getTextOfLatestToast());
        assertFalse(billing3.isPremium());

        ActivityMap.billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(purchase("adblock_2025")));
        assertTrue(billing3.isPremium());
        assertTrue(AdAlertManager.noAds());
        map.findViewById(R.id.AdRemoveButton).performClick();
        assertEquals(map.getString(R.string.alreadyBought), ShadowToast.getTextOfLatestToast());
        // follow() returning null shows that no activity was started for an owner.
        assertEquals(null, AppRun.follow());
    }

    @Test
    public void ownedItemsAreQueriedAnewAndCountedOnlyWhenBothQueriesAnswer() throws JSONException {
        ActivityMap map = AppRun.openMap("Gdansk");
        assertFalse(billing3.ownedDownloaded);
        assertFalse(billing3.isPremium());
        // A cancelled result with a null purchase list must leave the user non-premium.
        ActivityMap.billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertFalse(billing3.isPremium());
        ActivityMap.billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(purchase("sub_year_2025")));
        assertTrue(billing3.isPremium());
        // Clearing ownedDownloaded and reporting setup finished starts a fresh owned-items query.
        // The test waits until "ownedItems" is written, then expects 0 items. The earlier
        // sub_year_2025 purchase therefore does not carry over.
        billing3.ownedDownloaded = false;
        ActivityMap.billing.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
        SharedPreferences prefs = map.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        AppRun.runUntil(5000, () -> prefs.contains("ownedItems"));
        assertTrue(billing3.ownedDownloaded);
        assertFalse(billing3.isPremium());
        assertEquals(0, prefs.getInt("ownedItems", -1));
    }

    /**
     * Recursively adds the view itself if it is a Button, then does the same for every child of a
     * ViewGroup, depth first.
     */
    private static void collect(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
