/*
 * Lists saved map presets and lets the user save, delete or apply them. Saving records the camera
 * zoom and centre, the radar position, the target (only while targeting is on), the selected and
 * unselected lines and the map screen's target description. Applying pushes each of these back
 * into settings and the map screen, then closes the activity. Every change goes through Places,
 * followed by a save, and the list is refreshed from getAll.
 */
package com.synetro.gdzieonjest.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.FavAdapter;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.Places;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.models.MyPoint;
import com.synetro.gdzieonjest.models.Place;
import com.synetro.gdzieonjest.settings.SettingsManager;

public class PlacesActivity extends AppCompatActivity implements FavAdapter.PlaceClickHandler {

    Places places = null;
    RecyclerView routesRecycleView;
    FavAdapter adapter;
    /**
     * Number of the place awaiting delete confirmation, held from the delete click until the
     * confirm button runs.
     */
    int placeToDelete = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558436);
        EdgeToEdge.setupWindowInsets(this, R.id.fav_view);

        places = new Places(this);

        routesRecycleView = findViewById(R.id.fav_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout draws the first item at the bottom, so the last entry from getAll appears
        // at the top.
        linearLayoutManager.setReverseLayout(true);
        routesRecycleView.setLayoutManager(linearLayoutManager);
        routesRecycleView.setHasFixedSize(false);

        adapter = new FavAdapter(this, this);
        routesRecycleView.setAdapter(adapter);
        adapter.setData(places.getAll());

    }

    /**
     * Moves the camera to the place's stored centre and zoom. It does nothing without a map, and a
     * place without a position only skips the camera move.
     */
    private void navigate(int number) {

        if (MyMap.map == null)
            return;

        Place place = places.get(number);
        if (place.pos != null) {
            MyMap.map.animateCamera(MyMap.latLongZoom(place.pos, (float) place.zoom));
        }
    }

    /**
     * Asks for a name in a text dialog; cancelling stores nothing.
     */
    private void savePlacesDialog() {
        android.app.AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(2131886559);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        alert.setView(input);
        final SettingsManager settingsManager = SettingsManager.getInstance();
        alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            String value = input.getText().toString();
            MyPoint radar = settingsManager.getRadarPos();
            MyPoint target = null;
            // The target is stored only while targeting is on, otherwise null, which
            // onPlaceSelectClick treats as targeting off.
            if (settingsManager.getTargetState())
                target = settingsManager.getTargetPos();

            // The camera centre and zoom are read when OK is pressed, not when the dialog opens.
            places.add(value,
                    MyMap.map.getCameraPosition().zoom,
                    new MyPoint(MyMap.map.getCameraPosition().target),
                    radar,
                    target,
                    Buslive.selectedLines.getAll(),
                    Buslive.selectedLines.getUnselected(),
                    ActivityMap.instance.targetDescription);

            places.save();
            adapter.setData(places.getAll());
        });

        alert.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.cancel());
        alert.show();

    }

    public void saveClick(View view) {
        savePlacesDialog();
    }

    @Override
    public void onPlaceDeleteClick(int number) {
        placeToDelete = number;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(2131886240);
        builder.setMessage(2131886579);

        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            // continue with delete
            places.delete(placeToDelete);
            adapter.setData(places.getAll());
            places.save();
        });
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel());

        builder.show();
    }

    @Override
    public void onPlaceSelectClick(int number) {

        ActivityMap.instance.hideAllBoxes();
        navigate(number);

        Place place = places.get(number);
        StringBuilder lines = new StringBuilder();
        for (String line : place.lines)
            lines.append(line).append(';');

        ActivitySelectLines.SaveLinesToSettings(lines.toString(), place.unselected, this);
        ActivityMap.instance.readLinesFromSettings();


        SettingsManager settingsManager = SettingsManager.getInstance();

        // A place without a target also clears the stored target and description, so no earlier
        // target stays active.
        if (place.target != null) {
            settingsManager.setTargetPos(place.target);
            ActivityMap.instance.targetDescription = place.targetDescription;
            ActivityMap.instance.turnTarget(true);
        } else {
            settingsManager.setTargetPos(null);
            ActivityMap.instance.targetDescription = "";
            ActivityMap.instance.turnTarget(false);
        }

        // The radar position is replaced by the place's, and the map redraws the radar before this
        // screen closes.
        settingsManager.setRadarPos(place.radar);
        ActivityMap.instance.RefreshRadar();
        finish();
    }
}
