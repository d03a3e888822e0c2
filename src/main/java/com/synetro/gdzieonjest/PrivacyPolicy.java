/*
 * Stores the user's privacy-policy acceptance and two consent flags in the "prefs"
 * SharedPreferences file. decide records acceptance of CURRENT_VERSION under a per-version key,
 * and getLastDecision reports the highest accepted version. getRFB uses that version, so a
 * version-1 acceptance implies RFB consent. The setters write with commit, so the value is on disk
 * when they return.
 */
package com.synetro.gdzieonjest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrivacyPolicy {

    public final static int CURRENT_VERSION = 2;

    private final static String JUSTTAG_FLAG = "privacy_policy_justtag";
    private final static String RFB_FLAG = "privacy_policy_rfb";

    public static int getLastDecision(Context con) {
        // Stays 0 when no version was accepted; otherwise the loop leaves the highest accepted i,
        // e.g. keys for 1 and 2 both set gives 2.
        int decisionVersion = 0;
        SharedPreferences prefs = con.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        for (int i = 1; i <= CURRENT_VERSION; i++) {
            if (prefs.getBoolean("privacy_policy_accepted_ver" + i, false)) {
                decisionVersion = i;
            }
        }
        return decisionVersion;
    }

    public static void decide(Context con) {
        Firebase.event("PPAccepted");
        SharedPreferences prefs = con.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("privacy_policy_accepted_ver" + CURRENT_VERSION, true);
        editor.commit();
    }

    public static void setJustTag(Context con, boolean agreed) {
        Log.i("Privacy", "Setting JustTag: "+agreed);
        SharedPreferences prefs = con.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(JUSTTAG_FLAG, agreed);
        editor.commit();
    }

    public static boolean getJustTag(Context con) {
        SharedPreferences prefs = con.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Defaults to false when the user never set the flag.
        return prefs.getBoolean(JUSTTAG_FLAG, false);
    }

    public static void setRFB(Context con, boolean agreed) {
        Log.i("Privacy", "Setting RFB: "+agreed);
        SharedPreferences prefs = con.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RFB_FLAG, agreed);
        editor.commit();
    }

    public static boolean getRFB(Context con) {
        if (getLastDecision(con) == 1) { // a decision under version 1 counts as agreed
            return true;
        }
        SharedPreferences prefs = con.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean(RFB_FLAG, false);
    }
}
