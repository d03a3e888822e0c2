/*
 * Opens an external payment app at a URI built for the current city, or offers to install it.
 * launch checks whether the package is installed and either starts it with a custom action
 * carrying that URI or shows a dialog whose OK button opens the store listing. Each branch and
 * each dialog choice is logged as a Firebase event.
 */
package com.synetro.gdzieonjest.integrations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;

public class SkyCash {

    private static final String TAG="SKYCASH";

    /**
     * Depends on Buslive.city and Buslive.androidId being set; the city object builds the URI from
     * the device id.
     */
    private String getUri(){
        String id = Buslive.androidId;
        return Buslive.city.getSkyCashUri(id);
    }

    /** 
     * Launch skycash, if exists; otherwise prompt to install it
     */
    public void launch(Activity a) {
        Log.i(TAG,"launch skycash");

		// The installed-package check decides between launching directly and prompting.
		boolean skycashExists = AppVersionInfo.packageExists("com.skycash.beta");

        if (skycashExists) {
            Log.i(TAG, "skycash found");
            Firebase.event("SkycashExists");
            launchIntent(a);
        } else {
            Firebase.event("SkycashNotExists");
            showSkycashPrompt(a);
        }
    }

    private void launchIntent(Activity a) {
        String url = getUri();

 Log.i(TAG, url);
        // The app is addressed by its custom action with the city URI as data, not by a launch
        // intent.
        Intent skycash = new Intent("com.skycash.beta.SHOW_DISPLAYABLE_ACTIVITY_ACTION", Uri.parse(url));

        a.startActivity(skycash);
    }

    /**
     * OK opens the store page via the market: scheme; cancel only logs an event.
     */
    private void showSkycashPrompt(final Activity a) {
        AlertDialog.Builder b = new AlertDialog.Builder(a);
        b.setMessage(R.string.prompt_SKYCASH)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Firebase.event("SkycashInstallOk");

                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=com.skycash.beta"));
                    // Request code 1234 is also used by the other app's install prompt.
                    a.startActivityForResult(goToMarket, 1234);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    Firebase.event("SkycashInstallCancel");
                });
        b.show();
    }
}
