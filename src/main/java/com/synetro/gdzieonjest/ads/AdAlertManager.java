/*
 * Decides whether the map screen shows a banner ad, a service alert, or nothing. feed stores the
 * latest service state, most of it in static fields that the static noAds checks and FullScreenAd
 * also read. refresh then reads that state and the network status. It either shows alert text in
 * place of the banner, or, when ads are allowed, creates an AdGenerator on GMS devices and an
 * AdGeneratorHMS otherwise. refresh reads providerFailedName, which is set only by feed.
 */
package com.synetro.gdzieonjest.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.DayZero;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.billing.billing3;
import com.synetro.gdzieonjest.settings.SettingsManager;

public class AdAlertManager {
    /**
     * While false and no explicit message is set, refresh shows an air-alert message, and
     * FullScreenAd.show skips interstitials.
     */
    static Boolean ITS_OK = true;
    /**
     * Set once a banner generator has been created, so later refresh calls do not rebuild it;
     * hideAdMob clears it so the next refresh without an alert creates a fresh banner.
     */
    public static Boolean adMobVisible = false;
    @NonNull
    private final LinearLayout adMobLayout;
    @NonNull
    private final TextView alert;
    @NonNull
    private final TextView removeAd;
    /**
     * A non-empty value takes priority over ITS_OK in refresh and also blocks interstitials in
     * FullScreenAd.show.
     */
    static String alertMessage = "";
    private static Boolean adMob = false;
    /**
     * Length, in days counted from DayZero, of the ad-free period checked by inFreePeriod.
     */
    private static long adFreePeriod = 0;
    private String providerFailedName;

    public AdAlertManager(@NonNull LinearLayout adMobLayout, @NonNull TextView alert, @NonNull TextView removeAd) {
        this.adMobLayout = adMobLayout;
        this.alert = alert;
        this.removeAd = removeAd;
    }

    public static void init(Context context) {
        // The callback sets the app volume from remote config and then mutes the app, so banner
        // audio stays muted.
        MobileAds.initialize(context, status -> {
            Log.d("ad", "MobileAds initialized");
            float volume = Firebase.getConfigDouble("adsVolume").floatValue();
            Log.d("ad", "volume: " + volume);
            MobileAds.setAppVolume(volume);
            MobileAds.setAppMuted(true);
        });
    }

    /**
     * Every value except providerFailedName is static, so it is shared by all instances and by the
     * static checks.
     */
    public void feed(Boolean adMob, Boolean its_ok, String AlertMessage, long adFreePeriod, String providerFailedName) {
        AdAlertManager.adMob = adMob;
        AdAlertManager.alertMessage = AlertMessage;
        AdAlertManager.ITS_OK = its_ok;
        AdAlertManager.adFreePeriod = adFreePeriod;
        this.providerFailedName = providerFailedName;
    }

    /**
     * Returns false only when a ConnectivityManager exists and reports no connected active
     * network; a missing manager or any exception counts as connected, so no connection alert
     * appears in those cases.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ActivityMap.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean ads() {
        return !noAds();
    }

    public static boolean noAds() {
        return noAds(false);
    }

    /**
     * Checks run in order: forceAds always allows ads, a missing map activity blocks them, and an
     * HMS-only device allows them. After that, any one blocking factor is enough. When report is
     * true, each factor is sent to Firebase.
     */
    public static boolean noAds(boolean report) {
        if (Buslive.forceAds) {
            return false;
        }
        if (ActivityMap.instance == null) {
            return true;
        }

        if (AppVersionInfo.HMSonly(ActivityMap.instance)) {
            return false;
        }

        boolean freePeriod = inFreePeriod();

        boolean pro = AppVersionInfo.packageExists("pl.buslive.wroclaw");
        boolean ad_block = billing3.isPremium();

        // Kept only for the report; the condition below reads billing3.ownedDownloaded directly,
        // so ads stay off until purchases have been downloaded.
        boolean ad_block2 = !billing3.ownedDownloaded;
        boolean phoneAds = SettingsManager.getInstance().getBool("AdsRemovedByPhoneAccess");

        boolean result = false;
        if (Buslive.noAds || pro || ad_block || !billing3.ownedDownloaded || freePeriod || !adMob || phoneAds)
            result = true;

        if (report) {
            Firebase.report("NoAdsBLNoAds", Buslive.noAds);
            Firebase.report("NoAdsPro", pro);
            Firebase.report("NoAdsAdBlock", ad_block);
            Firebase.report("NoAdsWaitForSku", ad_block2);
            Firebase.report("NoAdsFreePeriod", freePeriod);
            Firebase.report("NoAdsNoAdMob", !adMob);
            Firebase.report("NoAdsPhoneAccess", phoneAds);
            Firebase.report("NoAdsResult", result);
            Firebase.report("HMS", AppVersionInfo.checkHMS(ActivityMap.instance));
            Firebase.report("HMSOnly", AppVersionInfo.HMSonly(ActivityMap.instance));
        }

        return result;
    }

    /**
     * Example: with adFreePeriod 7, day 3 gives true and day 7 gives false. Any count above 10000
     * is treated as day 0, so it falls inside any positive free period.
     */
    public static boolean inFreePeriod() {
        long daysFromZero = DayZero.daysFromZero();

        Debug.log("days from day0 in ads:: " + daysFromZero);

        if (daysFromZero > 10000L)
            daysFromZero = 0;

        return daysFromZero < adFreePeriod;

    }

    public void refresh() {

        if (noAds()) {
            hideAdMob();
        }

        String alertMessage2 = "";
        // Alert priority runs as follows: no connection, then an explicit message, then nothing
        // when ITS_OK is true, then a generic air alert, or a specific one naming the failed
        // provider.
        if (!isNetworkAvailable())
            alertMessage2 = ActivityMap.instance.getString(R.string.error_no_connection);
        else if (AdAlertManager.alertMessage.length() > 0)
            alertMessage2 = AdAlertManager.alertMessage;
        else if (AdAlertManager.ITS_OK) alertMessage2 = "";
        else if (providerFailedName.isEmpty()) {
            alertMessage2 = ActivityMap.instance.getString(R.string.alert_generic_air_alert);
        } else {
            alertMessage2 = ActivityMap.instance.getString(R.string.alert_specific_air_alert, providerFailedName);
        }
        // Text of two characters or fewer counts as no alert.
        if (alertMessage2.length() > 2) {
            hideAdMob();
            showAlert(alertMessage2);
        } else {
            alert.setVisibility(View.GONE);

            if (noAds()) {
                return;
            }

            if (!adMobVisible) {
                if (AppVersionInfo.checkGMS(ActivityMap.instance))
                    new AdGenerator(ActivityMap.instance, adMobLayout, removeAd, Buslive.city.getMainAdUnit());
                else
                    new AdGeneratorHMS(ActivityMap.instance, adMobLayout);
                // Set as soon as the generator is created, whether or not the ad later loads; the
                // generator's listener controls the layout's visibility.
                adMobVisible = true;
            }
        }
    }

    private void hideAdMob() {
        adMobVisible = false;
        adMobLayout.setVisibility(View.GONE);
        removeAd.setVisibility(View.GONE);
    }

    private void showAlert(@NonNull String s) {
        alert.setText(s);
        alert.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the message last passed to feed, not the text refresh actually showed.
     */
    public String getAlert() {
        return alertMessage;
    }
}
