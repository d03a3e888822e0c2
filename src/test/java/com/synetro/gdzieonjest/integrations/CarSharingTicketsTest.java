/*
 * Covers two Wroclaw map integrations: car-sharing markers whose card button leads to the vendor
 * app, and the ticket button that opens a payment app. When the target app is not installed, the
 * map first asks in a dialog. confirm accepts that dialog and returns the store intent it starts.
 * Once the package is installed, the ticket button launches the app directly with no prompt.
 */
package com.synetro.gdzieonjest.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.MarkersManager;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class CarSharingTicketsTest {

    /**
     * Needs the latest dialog to be showing. The positive click posts work to the main looper, so
     * the looper is idled before reading the next started activity, which would otherwise still be
     * null.
     */
    private static Intent confirm(ActivityMap map) {
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void wroclawCarsBecomeMarkersAndTheCardOpensTraficarOrItsStorePage() {
        // Car sharing reads false by default (SettingsTest checks this), so the flag is committed
        // before the map opens and reads it.
        AppRun.app().getSharedPreferences("prefs", 0).edit().putBoolean("CarSharing", true).commit();
        ActivityMap map = AppRun.openMap("Wroclaw");
        assertTrue(AppRun.runUntil(15000, () -> AppRun.markers(MarkersManager.TRAFICAR_TAG).size() == 4));
        AppRun.map().clickMarker(AppRun.markers(MarkersManager.TRAFICAR_TAG).get(0));
        View button = map.findViewById(R.id.Traficar_but);
        // The button sits two levels inside the card container, and that container's visibility is
        // what shows the card is open.
        assertEquals(View.VISIBLE, ((View) button.getParent().getParent()).getVisibility());
        button.performClick();
        assertEquals("market://details?id=pl.express.traficar", confirm(map).getDataString());
    }

    @Test
    public void wroclawTicketButtonOpensSkyCashOrItsStorePage() {
        ActivityMap map = AppRun.openMap("Wroclaw");
        View fab = map.findViewById(R.id.fab_ticket);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals("market://details?id=com.skycash.beta", confirm(map).getDataString());
        PackageInfo skycash = new PackageInfo();
        skycash.packageName = "com.skycash.beta";
        // After the package is registered with the shadow package manager, the same click starts
        // the app with an intent whose data ends with the device id and _WRO.
        shadowOf(map.getPackageManager()).installPackage(skycash);
        fab.performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals("com.skycash.beta.SHOW_DISPLAYABLE_ACTIVITY_ACTION", open.getAction());
        assertTrue(open.getDataString().endsWith(Buslive.androidId + "_WRO"));
    }
}
