/*
 * Exercises a saved view end to end. Gdansk preferences are seeded so the map starts with a
 * target, a radar and chosen lines, and the current view is saved under a name from
 * PlacesActivity. The map state is then changed, and tapping the saved entry is expected to
 * restore camera, radar, target and lines. Finally the entry is deleted through a confirm dialog.
 */
package com.synetro.gdzieonjest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Places;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private static AlertDialog dialog(int title) {
        // Reads the latest dialog Robolectric recorded and checks its title against the resource,
        // so a different dialog fails here and not later.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getContext().getString(title), shadowOf(d).getTitle().toString());
        return d;
    }

    @Test
    public void savedViewIsListedRestoredOnTheMapAndDeleted() {
        AppRun.app().getSharedPreferences("prefs", 0).edit()
                .putBoolean("Target_GDA", true).putFloat("TargetLat_GDA", 54.37f).putFloat("TargetLng_GDA", 18.61f)
                .putString("TargetDescription_GDA", "Dom").putFloat("NewRadarLat_GDA", 54.34f).putFloat("NewRadarLng_GDA", 18.66f)
                .putString("selectedLines_GDA", "2;106;").putStringSet("unselectedLines_GDA", Set.of("106")).commit();
        ActivityMap map = AppRun.openMap("Gdansk");
        AppRun.map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.36, 18.63), 15f));
        // Lets the camera animation finish, so the saved view has zoom 15 at 54.36, 18.63.
        AppRun.runUntil(300, () -> false);
        map.findViewById(R.id.favButton).performClick();
        PlacesActivity places = (PlacesActivity) AppRun.follow();
        ((ViewGroup) places.findViewById(R.id.fav_view)).getChildAt(1).performClick();
        AlertDialog save = dialog(2131886559);
        // TYPE_MASK_CLASS keeps only the class bits, so extra flags do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) shadowOf(save).getView()).getInputType() & InputType.TYPE_MASK_CLASS);
        ((EditText) shadowOf(save).getView()).setText("Praca");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the list time to lay out the new row before its children are read.
        AppRun.runUntil(300, () -> false);
        RecyclerView list = places.findViewById(R.id.fav_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Praca", ((TextView) list.getChildAt(0).findViewById(R.id.tvPlaceName)).getText().toString());
        assertEquals("2   | Dom | " + places.getString(R.string.tracing).toLowerCase(),
                ((TextView) list.getChildAt(0).findViewById(R.id.tvPlaceDescription)).getText().toString());

        // These calls change target, radar, lines and camera away from the saved view, so the
        // restore below can be observed.
        map.targetClick(null);
        map.radarClick(null);
        // Saves an empty line selection and reloads it into the map.
        ActivitySelectLines.SaveLinesToSettings("", null, map);
        map.readLinesFromSettings();
        AppRun.map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(54.40, 18.50), 12f));
        // Tapping the saved row is expected to apply it and finish PlacesActivity.
        list.getChildAt(0).performClick();
        AppRun.runUntil(300, () -> false);
        assertTrue(places.isFinishing());
        CameraPosition camera = AppRun.map().getCameraPosition();
        assertEquals(54.36, camera.target.latitude, 1e-4);
        assertEquals(15f, camera.zoom, 0.01);
        SettingsManager s = SettingsManager.getInstance();
        assertEquals(54.34, s.getRadarPos().x, 1e-4);
        boolean radarCircle = false;
        // Any circle centred on the saved radar latitude counts, so other circles on the map do
        // not matter.
        for (Circle c : AppRun.map().getCircles()) radarCircle |= Math.abs(c.getCenter().latitude - 54.34) < 1e-4;
        assertTrue(radarCircle);
        assertTrue(s.getTargetState());
        assertEquals(18.61, s.getTargetPos().y, 1e-4);
        assertEquals("Dom", ((TextView) map.findViewById(R.id.TVTarget)).getText().toString());
        // Both lines return in their saved order, with 106 listed but unselected.
        assertEquals(List.of("2", "106"), Buslive.selectedLines.getAll());
        assertFalse(Buslive.selectedLines.selected("106"));

        map.findViewById(R.id.favButton).performClick();
        places = (PlacesActivity) AppRun.follow();
        list = places.findViewById(R.id.fav_list);
        list.getChildAt(0).findViewById(R.id.btDelete).performClick();
        // The delete button only opens a confirm dialog, and the entry is removed when its
        // positive button is clicked.
        dialog(2131886240).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.runUntil(300, () -> false);
        assertEquals(0, list.getChildCount());
        // A new Places reads storage, so this proves the delete was saved and not just taken off
        // the list.
        assertTrue(new Places(places).getAll().isEmpty());
    }
}
