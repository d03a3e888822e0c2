/*
 * Lets the user choose which map layers and which map type to show, backed by SettingsManager
 * booleans. onCreate loads each checkbox from its setting and hides the bike, stop and car-sharing
 * boxes the current city does not offer. onPause writes the boxes back, but only for those the
 * city shows, so a hidden layer keeps whatever value was stored before. The car-sharing and
 * traficar boxes are kept in step by their click handlers. The map type is read from the "prefs"
 * SharedPreferences as "0", "1" or "2" and written through SettingsManager.setString.
 */
package com.synetro.gdzieonjest.activities;

import static com.synetro.gdzieonjest.Buslive.city;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.settings.SettingsManager;

public class LayersActivity extends AppCompatActivity {
    CheckBox bikes, stops, carSharing, traficar, traffic, publicTransport;
    RadioButton zIndexStopsAbove, zIndexVehiclesAbove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layers);
        EdgeToEdge.setupWindowInsets(this, R.id.layersRoot);

        final SettingsManager settingsManager = SettingsManager.getInstance();

        bikes = findViewById(R.id.bikes);
        if (city.visibleBikes()) {
            bikes.setChecked(settingsManager.getBool("bikesOn"));
        } else {
            bikes.setVisibility(View.GONE);
        }
        stops = findViewById(R.id.stops);
        if (city.visibleStops()) {
            stops.setChecked(settingsManager.getBool("busStopsOn"));
        } else {
            stops.setVisibility(View.GONE);
        }
        carSharing = findViewById(R.id.car_sharing);
        traficar = findViewById(R.id.traficar);

        carSharing.setVisibility(city.visibleCarSharing() ? View.VISIBLE : View.GONE);
        // Traficar is shown only when car sharing is shown too, so it can never appear on its own.
        traficar.setVisibility(city.visibleCarSharing() && city.visibleTraficar() ? View.VISIBLE : View.GONE);


        // When car sharing is hidden neither box is loaded, and onPause then skips both, so their
        // stored values are left as they were.
        if (city.visibleCarSharing()) {
            carSharing.setChecked(settingsManager.getBool("CarSharing"));
            traficar.setChecked(settingsManager.getBool("traficar"));
        }

        traffic = findViewById(R.id.traffic);
        traffic.setChecked(settingsManager.getBool("Traffic"));

        publicTransport = findViewById(R.id.public_transport);
        publicTransport.setChecked(settingsManager.getBool("publicTransport"));

        zIndexStopsAbove = findViewById(R.id.stops_above);
        zIndexVehiclesAbove = findViewById(R.id.vehicles_above);

        // Load saved z-index preference
        if(settingsManager.getBool("vehiclesAboveStops")) {
            zIndexVehiclesAbove.setChecked(true);
        } else {
            zIndexStopsAbove.setChecked(true);
        }

        // Each change of the z-order choice only shows a short toast; the chosen button is still
        // saved in onPause through zIndexVehiclesAbove.
        RadioGroup zIndexRadioGroup = findViewById(R.id.z_index_radio_group);
        zIndexRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Toast.makeText(this, R.string.notImplemented, Toast.LENGTH_SHORT).show();
        });

        final SharedPreferences sharedPref = getSharedPreferences("prefs", MODE_PRIVATE);
        // With no saved value the default "0" applies; 1 picks hybrid, 2 picks terrain, and 0 or
        // any other number falls to the normal map.
        final String mapType = sharedPref.getString("MapType", "0");
        RadioButton radioButton;
        switch (Integer.parseInt(mapType)) {
            case 1 -> radioButton = findViewById(R.id.hybridMapRadio);
            case 2 -> radioButton = findViewById(R.id.terrainMapRadio);
            default -> radioButton = findViewById(R.id.normalMapRadio);
        }

        // Guards against a layout that has no view with the chosen id.
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Save settings
        SettingsManager settingsManager = SettingsManager.getInstance();

        // These guards match the ones in onCreate, so hidden boxes, which were never loaded, do
        // not overwrite the stored values.
        if (city.visibleBikes()) {
            settingsManager.setBool("bikesOn", bikes.isChecked());
        }
        if (city.visibleStops()) {
            settingsManager.setBool("busStopsOn", stops.isChecked());
        }
        if (city.visibleCarSharing()) {
            settingsManager.setBool("CarSharing", carSharing.isChecked());
        }
        if (city.visibleCarSharing() && city.visibleTraficar()) {
            settingsManager.setBool("traficar", traficar.isChecked());
        }

        settingsManager.setBool("Traffic", traffic.isChecked());
        settingsManager.setBool("publicTransport", publicTransport.isChecked());

        // Only the vehicles-above button is stored; false stands for stops above.
        settingsManager.setBool("vehiclesAboveStops", zIndexVehiclesAbove.isChecked());

        // Each button is checked in turn and a later match overwrites an earlier one; if none is
        // checked, MapType is left unchanged.
        RadioButton radioButton = findViewById(R.id.hybridMapRadio);
        if (radioButton.isChecked()) {
            settingsManager.setString("MapType", "1");
        }
        radioButton = findViewById(R.id.terrainMapRadio);
        if (radioButton.isChecked()) {
            settingsManager.setString("MapType", "2");
        }
        radioButton = findViewById(R.id.normalMapRadio);
        if (radioButton.isChecked()) {
            settingsManager.setString("MapType", "0");
        }
    }

    public void carSharingClicked(View v) {
        // Copies the car-sharing state onto traficar, so unchecking car sharing also unchecks
        // traficar.
        traficar.setChecked(carSharing.isChecked());
    }

    public void traficarClicked(View v) {
        // Copies traficar's state onto car sharing, so together with carSharingClicked the two
        // boxes end up sharing one state after either is clicked.
        if (traficar.isChecked()) {
            carSharing.setChecked(true);
        }
        if (!traficar.isChecked()) {
            carSharing.setChecked(false);
        }
    }

    public void bikesClick(View v) {
    }

    public void stopsClick(View v) {
    }

    public void trafficClick(View v) {
    }

    public void publicTransportClick(View v) {
    }
}
