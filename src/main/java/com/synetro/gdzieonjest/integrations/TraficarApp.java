/*
 * Starts an external app through its package launch intent, or offers to install it. launch checks
 * whether appPackage is installed and either starts its launcher activity or shows a dialog whose
 * OK button opens the store listing. Each branch and dialog choice is logged as a Firebase event.
 */
package com.synetro.gdzieonjest.integrations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;

public class TraficarApp {
    /**
     * Used for the installed check, the launch intent lookup and the store URI, so one change here
     * moves all three.
     */
    private static final String appPackage = "pl.express.traficar";
    private static final String TAG = "TRAFICAR";

    public void launch(Activity a){
        Log.i(TAG, "launch traficar");

        boolean exists = AppVersionInfo.packageExists(appPackage);

        if(exists) {
            Log.i(TAG, "traficar found");
            Firebase.event("TraficarExists");
            launchIntent(a);
        }else{
            Firebase.event("TraficarNotExists");
            showPrompt(a);
        }
    }

    private void launchIntent(Activity a) {
        PackageManager manager = a.getPackageManager();
        // Returns null when the package has no launchable activity; then nothing is started and no
        // prompt is shown.
        Intent i = manager.getLaunchIntentForPackage(appPackage);
        if (i == null)
            return;

        a.startActivity(i);
    }

    private void showPrompt(final Activity a) {
        AlertDialog.Builder b = new AlertDialog.Builder(a);
        // OK opens the store listing built from appPackage; cancel only logs an event.
        b.setMessage(R.string.prompt_TRAFICAR)
                .setPositiveButton("OK", (dialog, which) -> {
                    Firebase.event("TraficarInstallOk");

                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + appPackage));
                    a.startActivityForResult(goToMarket, 1234);
                })
                .setNegativeButton(a.getString(2131886082), (dialog, which) -> {
                    Firebase.event("TraficarInstallCancel");
                });
        b.show();
    }
}
