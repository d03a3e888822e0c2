/*
 * Drives PhotonSearchBottomSheet, opened from the map's search button. Typing a query lists local
 * line matches first. Photon replies fed into ServerReponseReceived are appended after those
 * matches with duplicates dropped. Picking a row sets the target position and the icon in history
 * slot 1. A second test checks that clearing the query while a reply is still on its way leaves
 * the history list in place.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.PlacesHistory;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotonSearchTest {
    /**
     * Four features: two identical Bar entries, a town and a bare street. Coordinates are GeoJSON
     * [longitude, latitude], so picking Sopot yields target x 54.44 and y 18.56.
     */
    private static final String REPLY = "{\"features\":["
            + "{\"geometry\":{\"coordinates\":[18.65,54.35]},\"properties\":{\"name\":\"Bar\",\"street\":\"Dluga\",\"housenumber\":\"5\","
            + "\"city\":\"Gdansk\",\"district\":\"Srodmiescie\",\"osm_key\":\"amenity\",\"osm_value\":\"restaurant\",\"type\":\"house\"}},"
            + "{\"geometry\":{\"coordinates\":[18.65,54.35]},\"properties\":{\"name\":\"Bar\",\"street\":\"Dluga\",\"housenumber\":\"5\","
            + "\"city\":\"Gdansk\",\"district\":\"Srodmiescie\",\"osm_key\":\"amenity\",\"osm_value\":\"restaurant\",\"type\":\"house\"}},"
            + "{\"geometry\":{\"coordinates\":[18.56,54.44]},\"properties\":{\"name\":\"Sopot\",\"osm_key\":\"place\",\"osm_value\":\"town\",\"type\":\"city\"}},"
            + "{\"geometry\":{\"coordinates\":[18.6,54.38]},\"properties\":{\"street\":\"Grunwaldzka\",\"osm_key\":\"highway\",\"type\":\"street\"}}]}";

    /**
     * Renders each laid-out row as "name / address / icon resource id", with the id taken from the
     * one Robolectric recorded for the drawable.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            rows.add(((TextView) r.findViewById(R.id.photon_item_name)).getText() + " / " + ((TextView) r.findViewById(R.id.photon_item_address)).getText()
                    + " / " + shadowOf(((ImageView) r.findViewById(R.id.photon_item_icon)).getDrawable()).getCreatedFromResId());
        }
        return rows;
    }

    @Test
    public void photonRepliesAreParsedAfterTheLocalMatchesWithoutRepeats() {
        ActivityMap map = AppRun.openMap("Gdansk");
        map.findViewById(R.id.searchButton).performClick();
        // A condition that never holds makes this a plain wait that lets the sheet open.
        AppRun.runUntil(500, () -> false);
        PhotonSearchBottomSheet sheet = (PhotonSearchBottomSheet) map.getSupportFragmentManager().findFragmentByTag("photon_search");
        EditText input = sheet.getDialog().findViewById(R.id.photon_input);
        RecyclerView list = sheet.getDialog().findViewById(R.id.photon_results);
        input.setText("north-west 2");
        // The wait gives the sheet time to match "north-west 2" against local data and bind the
        // rows.
        AppRun.runUntil(3000, () -> false);
        assertEquals(List.of("North-West 2 / linie: 130 / 2131231083"), rows(list));

        // A reply for id 1 is followed by an empty one for id 0; the expected list shows the
        // Photon rows kept, so the empty reply must not clear them.
        sheet.ServerReponseReceived(REPLY, 1);
        sheet.ServerReponseReceived("{\"features\":[]}", 0);
        AppRun.runUntil(300, () -> false);
        // The duplicate Bar appears once. Its name is joined with street and house number, and its
        // address is city and district. Sopot and Grunwaldzka get type words instead of an
        // address.
        assertEquals(List.of("North-West 2 / linie: 130 / 2131231083",
                "Bar, Dluga 5 / Gdansk, Srodmiescie / 2131231085",
                "Sopot / miasto / 2131231084",
                "Grunwaldzka / ulica / 2131231089"), rows(list));
        // Child 2 is Sopot: the local row sits at 0 and Bar at 1.
        list.getChildAt(2).performClick();
        AppRun.runUntil(300, () -> false);
        assertEquals(54.44, SettingsManager.getInstance().getTargetPos().x, 1e-4);
        assertEquals(18.56, SettingsManager.getInstance().getTargetPos().y, 1e-4);
        assertEquals(2131231084, PlacesHistory.getIcon(1, map));
    }

    @Test
    public void aReplyToAQueryClearedWhileItWasOnItsWayLeavesTheHistory() {
        ActivityMap map = AppRun.openMap("Gdansk");
        // History is seeded with Sopot so an empty query has something to list.
        PlacesHistory.add(new MyPoint(54.44, 18.56), "Sopot", 2131231084, map);
        map.findViewById(R.id.searchButton).performClick();
        AppRun.runUntil(500, () -> false);
        PhotonSearchBottomSheet sheet = (PhotonSearchBottomSheet) map.getSupportFragmentManager().findFragmentByTag("photon_search");
        EditText input = sheet.getDialog().findViewById(R.id.photon_input);
        input.setText("centre");
        // Idling for 300 ms gives the sheet time to act on "centre" before the text is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        input.setText("");
        AppRun.runUntil(3000, () -> false);
        // With empty input only the history row shows; its address is blank, hence the empty
        // middle field.
        assertEquals(List.of("Sopot /  / 2131231084"), rows(sheet.getDialog().findViewById(R.id.photon_results)));
    }
}
