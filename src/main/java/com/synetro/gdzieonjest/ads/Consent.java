/*
 * Runs the User Messaging Platform consent flow. prepareConsentForm stores the activity in a
 * static field and requests a consent info update. If a form is available, loadForm loads it and
 * shows it only while the status is REQUIRED. Each dismissal loads the form again, so the loop
 * ends once consent is no longer required. Firebase events numbered 1 to 4 record how far the flow
 * got.
 */
package com.synetro.gdzieonjest.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.synetro.gdzieonjest.Firebase;

public class Consent {

    public static ConsentInformation consentInformation;
    private static Activity activity;

    /**
     * Must run before loadForm, because it sets both static fields that loadForm reads.
     */
    public static void prepareConsentForm(Activity a) {
        activity = a;
        Firebase.event("Consent1Start");
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            Firebase.event("Consent2InfoOk");
            if (consentInformation.isConsentFormAvailable()) {
                loadForm();
            }
        }, e -> {
            Firebase.event("Consent2InfoError");
        });
    }

    private static void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                activity, form -> {
                    Firebase.event("Consent3FormLoaded");
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        Firebase.event("Consent4FormRequired");
                        // Reload the form once it has been dismissed
                        form.show(activity, formError -> {
                            loadForm();
                        });
                    }
                },
                formError -> {
                    Firebase.event("Consent3FormLoadError");
                });
    }

    /**
     * Reads the IAB TCF consent string that the consent platform stores in default shared
     * preferences; returns an empty string until one has been stored.
     */
    public static String getConsentString(Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        return p.getString("IABTCF_TCString", "");
    }
}
