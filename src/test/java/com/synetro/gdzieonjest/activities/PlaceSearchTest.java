/*
 * Covers both search providers from the map. With photon, typing "North" yields a local row and a
 * remote Gdansk row. Picking the remote row sets the target, camera, TVTarget text and history
 * slot 1. Reopening the sheet from TVTarget then lists that single history row, which can be
 * deleted. With google, TVTarget starts an Autocomplete request, and the returned Place becomes
 * the target and a history entry. The history box then offers quick picks. With forceAds on, the
 * search entry shows the payment dialog instead of Autocomplete.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.PlacesHistory;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    /**
     * Returns only the rows currently laid out as children, not every adapter item.
     */
    private static List<View> rows(DialogFragment sheet) {
        RecyclerView list = sheet.getDialog().findViewById(R.id.photon_results);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Scrolls to each adapter position in turn and idles the main looper so its view holder is
     * bound. It returns the first row whose address starts with the given text, or null;
     * off-screen rows have no view until scrolled to.
     */
    private static View row(DialogFragment sheet, String address) {
        RecyclerView list = sheet.getDialog().findViewById(R.id.photon_results);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View r = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(r, R.id.photon_item_address).startsWith(address)) return r;
        }
        return null;
    }

    /**
     * Drains Robolectric's queue of activities started for a result and returns the first
     * Autocomplete intent, or null. Intents polled before it are discarded, so a second call will
     * not see them again.
     */
    private static ShadowActivity.IntentForResult autocomplete(Activity a) {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (Autocomplete.ACTION.equals(i.intent.getAction())) return i;
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.photon_item_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photonSearchPickSetsTargetAndHistory() {
        AppRun.app().getSharedPreferences("prefs", 0).edit().putString("searchProvider", "photon").commit();
        ActivityMap map = AppRun.openMap("Gdansk");
        map.findViewById(R.id.searchButton).performClick();
        AppRun.runUntil(500, () -> false);
        DialogFragment sheet = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("photon_search");
        ((EditText) sheet.getDialog().findViewById(R.id.photon_input)).setText("North");
        // The remote row is found by an address starting with Gdansk and the local row by one
        // starting with "linie".
        assertTrue(AppRun.runUntil(5000, () -> row(sheet, "Gdansk") != null));
        View local = row(sheet, "linie"), remote = row(sheet, "Gdansk");
        assertTrue(text(local, R.id.photon_item_name).startsWith("North"));
        assertEquals(2131231083, icon(local));
        String name = text(remote, R.id.photon_item_name);
        assertEquals(2131231083, icon(remote));
        remote.performClick();
        AppRun.runUntil(300, () -> false);

        SettingsManager s = SettingsManager.getInstance();
        assertTrue(s.getTargetState());
        assertEquals(name, ((TextView) map.findViewById(R.id.TVTarget)).getText().toString());
        LatLng camera = AppRun.map().getCameraPosition().target;
        // The stored target uses x for latitude and y for longitude, and the camera must have
        // moved onto it.
        assertEquals(s.getTargetPos().x, camera.latitude, 1e-4);
        assertEquals(s.getTargetPos().y, camera.longitude, 1e-4);
        assertEquals(name, PlacesHistory.getName(1, map));
        assertEquals(2131231083, PlacesHistory.getIcon(1, map));

        // With photon chosen, tapping TVTarget reopens the sheet, which lists the history entry
        // just written.
        map.findViewById(R.id.TVTarget).performClick();
        AppRun.runUntil(500, () -> false);
        DialogFragment again = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("photon_search");
        View history = rows(again).get(0);
        assertEquals(1, rows(again).size());
        assertEquals(name, text(history, R.id.photon_item_name));
        assertEquals(View.VISIBLE, history.findViewById(R.id.photon_item_delete).getVisibility());
        history.findViewById(R.id.photon_item_delete).performClick();
        AppRun.runUntil(300, () -> false);
        assertEquals(0, rows(again).size());
        // After deletion, history slot 1 reports an empty name.
        assertEquals("", PlacesHistory.getName(1, map));
    }

    @Test
    public void googleResultTargetsAndGoesToHistoryQuickPicksAndPremiumDialog() {
        // Both preferences are stored before the map opens.
        AppRun.app().getSharedPreferences("prefs", 0).edit().putString("searchProvider", "google")
                .putInt("countown_freeAutoComplete", 1).commit();
        ActivityMap map = AppRun.openMap("Gdansk");
        map.findViewById(R.id.TVTarget).performClick();
        ShadowActivity.IntentForResult asked = autocomplete(map);
        assertEquals(2123, asked.requestCode);
        // receiveResult delivers the Autocomplete result with RESULT_OK and a Place extra, as a
        // real return from that screen would.
        shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(Autocomplete.EXTRA_PLACE, new Place("Dworzec", new LatLng(54.356, 18.644))));
        AppRun.runUntil(300, () -> false);
        TextView target = map.findViewById(R.id.TVTarget);
        assertEquals("Dworzec", target.getText().toString());
        assertEquals(54.356, SettingsManager.getInstance().getTargetPos().x, 1e-4);
        assertEquals("Dworzec", PlacesHistory.getName(1, map));

        // A new entry takes slot 1, so Oliwa shows first and Dworzec moves to slot 2, which the
        // quick pick below relies on.
        PlacesHistory.add(new MyPoint(54.41, 18.57), "Oliwa", map);
        map.findViewById(R.id.searchButton).performClick();
        // The search button turns the target off, so the next TVTarget tap shows the history box.
        assertFalse(SettingsManager.getInstance().getTargetState());
        target.performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.PlacesHistoryBox).getVisibility());
        assertEquals("Oliwa", ((TextView) map.findViewById(R.id.tvPlacesHistory1)).getText().toString());
        map.findViewById(R.id.tvPlacesHistory2).performClick();
        AppRun.runUntil(300, () -> false);
        assertEquals(View.GONE, map.findViewById(R.id.PlacesHistoryBox).getVisibility());
        assertEquals("Dworzec", target.getText().toString());
        assertEquals(54.356, AppRun.map().getCameraPosition().target.latitude, 1e-4);

        // forceAds is static, so it is reset in finally to keep later tests unaffected even if a
        // click throws.
        Buslive.forceAds = true;
        try {
            map.findViewById(R.id.searchButton).performClick();
            target.performClick();
            map.findViewById(R.id.tvPlacesHistorySearch).performClick();
        } finally {
            Buslive.forceAds = false;
        }
        // No Autocomplete was started; the latest dialog must carry the payment text instead.
        assertNull(autocomplete(map));
        assertEquals(map.getString(R.string.Autocomplete_payment_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
