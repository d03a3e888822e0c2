package com.synetro.gdzieonjest.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.OnceXHours;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.communication.CentralReports;

/**
 * Holds a single interstitial in a static field. init loads it and show presents it, and show does
 * nothing once presented is set, which nothing here clears.
 */
public class FullScreenAd {

    private static InterstitialAd interstitialAd;

    public static boolean initialized = false;
    public static int strategy = 0;
    public static boolean presented = false;

    public static void init(Activity activity) {
        init(activity, false);
    }

    /**
     * Without force, strategy 0 or a no-ads state skips loading, and force bypasses both.
     * initialized is set before any load result, so it means a load was started, not finished.
     */
    public static void init(Activity activity, boolean force) {

        if (!force)
            if (strategy == 0) return;

        if (!force)
            if (AdAlertManager.noAds()) return;

        initialized = true;
        Log.i("ADS_TAG", "init full screen ads");
        // Create the InterstitialAdLoadCallback that is notified when the ad is loaded.
        // This callback will keep a reference to the InterstitialAd that's returned by onAdLoaded().
        // This reference will be used to display the InterstitialAd.

        // Create the default show callback that is passed to the interstitial ad when it's loaded
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Cleared after dismissal so the same ad is never shown twice. No new ad
                        // is loaded here.
                        interstitialAd = null;
                    }
                };

        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedInterstitialAd) {
                // Store a reference to the loaded interstitial ad.
                interstitialAd = loadedInterstitialAd;

                // Set the full screen callback to the one we defined above.
                interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                Firebase.event("ad_full_loaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Code to handle load error
                Log.d("ads", "full screen ad load fail:" + loadAdError.toString());
                Firebase.event("ad_full_failed");
            }
        };
        // Create an ad request and load the ad.
        AdRequest adRequest = new BusLiveAdRequest().getAdRequest();

        String adUnit = Firebase.getConfigString("fullScreenUnit");

        Log.d("ads", "full screen unit id: " + adUnit);
        InterstitialAd.load(activity, adUnit, adRequest, adLoadCallback);

    }


    /**
     * Each guard returns silently: already presented, HMS-only device, no-ads state, or an active
     * alert. An interstitial never covers an alert.
     */
    public static void show(Activity activity) {
        if (presented)
            return;

        if(AppVersionInfo.HMSonly(ActivityMap.instance))
            return;

        if (AdAlertManager.noAds()) return;
        if (!AdAlertManager.ITS_OK) return;
        if (AdAlertManager.alertMessage != null && !AdAlertManager.alertMessage.isEmpty()) return;
        // interstitialAd is null until a load succeeds and again after dismissal, and OnceXHours
        // is consulted only when an ad is ready.
        if (interstitialAd != null && new OnceXHours("fullScreenAd", activity,3).get()) {
            presented = true;
            Log.d("ADS_TAG", "Full screen ad shown");
            CentralReports.reportFullScreen(activity);
            Firebase.event("ad_full_shown");
            interstitialAd.show(activity);
        } else {
            Log.d("ADS_TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Skips every show() guard except having a loaded ad. It still sets presented, so later show()
     * calls do nothing.
     */
    public static void showUnderNoConditions(Activity activity) {
        if (interstitialAd != null) {
            presented = true;
            interstitialAd.show(activity);
        }
    }
}
