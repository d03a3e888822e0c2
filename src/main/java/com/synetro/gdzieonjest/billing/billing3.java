/*
 * Connects to Google Play Billing, loads product details for a fixed set of product ids plus one
 * from remote config, and tracks which products the user owns in the static OwnedItems set. When
 * the connection is ready, details are requested for both in-app and subscription types, and owned
 * purchases are queried on a new thread. The two purchase query callbacks are counted down, so
 * ownedDownloaded and the stored count change only after both return. buy launches the purchase
 * flow from the cached details, and new purchases arrive in onPurchasesUpdated, where they are
 * recorded and acknowledged.
 */
package com.synetro.gdzieonjest.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Crashlitics;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class billing3 implements PurchasesUpdatedListener, SkuDetailsResponseListener, BillingClientStateListener {

    /**
     * Ids of every owned product, shared by all instances and read through isPremium; it is
     * cleared on a worker thread and filled from billing callbacks.
     */
    public static Set<String> OwnedItems = Collections.synchronizedSet(new TreeSet<String>());
    /**
     * Becomes true once both owned-purchase queries have answered, or as soon as any purchase
     * update arrives.
     */
    public static boolean ownedDownloaded = false;
    private final BillingClient billingClient;
    /**
     * Details from both the in-app and the subscription queries, keyed by product id; buy can only
     * start a purchase for ids found here.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Counts the purchase queries still outstanding in the current owned-items refresh.
     */
    private static final AtomicInteger pendingQueries = new AtomicInteger(0);

    /**
     * Owning any product counts, so either an in-app item or a subscription makes this true.
     */
    public static Boolean isPremium() {
        if (OwnedItems.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * This instance is both the purchase listener and the connection listener, and everything
     * after connecting waits for onBillingSetupFinished.
     */
    public billing3(Context c) {
        billingClient = BillingClient
                .newBuilder(c)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        Log.i("IAP", "IAP Start");
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.i("IAP", "IAP setup finished");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i("IAP", "IAP setup finished result is ok");

            // Both types get the same id list; each call answers separately into
            // onSkuDetailsResponse, which merges both results into skuDetails.
            getDetails(BillingClient.SkuType.INAPP);
            getDetails(BillingClient.SkuType.SUBS);
            new Thread(this::getItemsOwned).start();
        } else {
            String m = "IAP " + billingResult.getDebugMessage();
            // When setup fails no details are loaded, so buy shows the error toast for every
            // product.
            Crashlitics.crashlitics(m);
            }
    }

    private void getDetails(String itemType) {
        Log.i("IAP", "get details of " + itemType);
        Crashlitics.crashlitics("IAP - get details of sku items" + itemType);
        List<String> skuList = new ArrayList<>();
        skuList.add("sub_year");
        skuList.add("sub_month");
        skuList.add("adblock25");
        skuList.add("sub_month_2025");
        skuList.add("sub_halfyear_2025");
        skuList.add("sub_year_2025");
        skuList.add("adblock_2025");
        // The last id comes from remote config, the same key buy uses by default, so its details
        // are queried too.
        skuList.add(Firebase.getConfigString("adblock"));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(itemType);
        billingClient.querySkuDetailsAsync(params.build(), this);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
        Crashlitics.crashlitics("IAP - i got sku details response");
        Log.i("IAP", "IAP - sku details received");
        // A null list adds nothing; entries are keyed by product id, so a later response for the
        // same id replaces the earlier details.
        if (list != null) {
            for (SkuDetails skuInfo : list) {
                String sku = skuInfo.getSku();
                skuDetails.put(sku, skuInfo); //dodajemy informacje o produktacj
                Log.i("IAP", "IAP - got SKU details of " + sku);
                Crashlitics.crashlitics("IAP - got SKU details of " + sku);
            }
        }
    }

    private void getItemsOwned() {
        Log.i("IAP", "IAP - get items owned");
        Crashlitics.crashlitics("IAP - get items owned");
        // Clearing first makes the set show only this refresh; the counter is set to 2 before
        // either query starts, so each callback decrements it exactly once.
        OwnedItems.clear();
        pendingQueries.set(2);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Each of the two queries calls this once, and decrementAndGet reaching 0 marks the last of
     * them. For example, SUBS answering leaves 1 and INAPP then leaves 0, so only the final
     * callback sets ownedDownloaded and saves the count.
     */
    private PurchasesResponseListener listener = (billingResult, list) -> {
        for(Purchase purchase : list){
            for (String sku: purchase.getSkus()) {
                OwnedItems.add(sku);
                Log.i("IAP", "IAP - item owned: " + sku);
            }
          }
          Crashlitics.crashlitics("IAP - Get items owned done");
          if (pendingQueries.decrementAndGet() == 0) {
                  ownedDownloaded = true;
                  Log.i("IAP", "IAP - all purchase queries complete, owned items: " + OwnedItems.size());
              SharedPreferences settings = Buslive.getAppContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = settings.edit();
              // Stores how many products are owned, not which ones.
              editor.putInt("ownedItems", OwnedItems.size());
              editor.apply();
            }
          };

    public void buy(Activity activity) {
         Log.i("IAP", "IAP - buy");
        // The default product id comes from the same remote config key that getDetails adds to its
        // list.
        buy(activity, Firebase.getConfigString("adblock"));

    }

    public void buy(Activity activity, String name) {
        Firebase.event("buy_" + name);
        Firebase.event("buy");
        String m = "IAP - buy clicked with sku name " + name;
        Log.i("IAP", m);
        Crashlitics.crashlitics(m);
        // Details exist only after onSkuDetailsResponse has stored them, so buying before then, or
        // buying an unknown id, ends in the toast.
        SkuDetails sku = skuDetails.get(name);
        if (sku != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
            BillingResult result = billingClient.launchBillingFlow(activity, params);
            // The response code only reports whether the flow launched; the purchase itself comes
            // back later through onPurchasesUpdated.
            Firebase.event("BillingResponseCode" + result.getResponseCode());
        } else {
            Toast.makeText(Buslive.getAppContext(), R.string.oauth2_generic_error, Toast.LENGTH_LONG).show();
            Firebase.event("IAP - no details for sku");
        }
    }

    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            Log.i("IAP", "ack listener: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    };

    void handlePurchase(Purchase purchase) {
        // Only completed purchases are acknowledged; pending ones are skipped, and so are ones
        // already acknowledged, so a repeated update does not acknowledge twice.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        Log.i("IAP", "IAP - purchases updated");
            // This is set before the response is checked, so even a cancelled or failed purchase
            // marks ownership as known.
            ownedDownloaded = true;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null) {
                for (Purchase purchase : list) {
                    for (String sku : purchase.getSkus()) {
                        Log.i("IAP", "IAP - event after bought: " + sku);
                        Firebase.event("bought");
                        // Ids are added for every purchase in the list, whatever its state;
                        // handlePurchase then acknowledges only the completed ones.
                        OwnedItems.add(sku);
                    }
                    handlePurchase(purchase);
                }
            }

    }



    @Override
    public void onBillingServiceDisconnected() {

    }
}
