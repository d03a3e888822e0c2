/*
 * Lets the user choose a city and then opens or updates the map for it. onCreate hides some city
 * entries unless a remote config flag or dev mode allows them. onResume either requests location
 * permission or fetches the last known location into Buslive.initlocation, and granting location
 * then chains a phone-state permission request. Each city button calls selectCity, which either
 * hands the choice to the running ActivityMap or sets Buslive.city, stores it and starts
 * ActivityMap, and in both cases closes this screen.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Debug;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.LinesMetadata;
import com.synetro.gdzieonjest.Perms;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.cities.Bialystok;
import com.synetro.gdzieonjest.cities.City;
import com.synetro.gdzieonjest.cities.GOP;
import com.synetro.gdzieonjest.cities.Gdansk;
import com.synetro.gdzieonjest.cities.Krakow;
import com.synetro.gdzieonjest.cities.Lizbona;
import com.synetro.gdzieonjest.cities.Lodz;
import com.synetro.gdzieonjest.cities.Malaga;
import com.synetro.gdzieonjest.cities.Pila;
import com.synetro.gdzieonjest.cities.Poznan;
import com.synetro.gdzieonjest.cities.Praga;
import com.synetro.gdzieonjest.cities.Rome;
import com.synetro.gdzieonjest.cities.Szczecin;
import com.synetro.gdzieonjest.cities.Torino;
import com.synetro.gdzieonjest.cities.Warszawa;
import com.synetro.gdzieonjest.cities.Wroclaw;
import com.synetro.gdzieonjest.cities.ZGora;
import com.synetro.gdzieonjest.cities.Zagrzeb;
import com.synetro.gdzieonjest.settings.OnceADay;

public class CityActivity extends AppCompatActivity
{

    /**
     * Shown once a city is chosen; it is looked up in onCreate and is null before then.
     */
    private View progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        
        // Apply window insets for edge-to-edge display
        EdgeToEdge.setupWindowInsets(this, R.id.city_root_layout);

        progressBar = findViewById(R.id.progress_bar);
        setCityVisibility(R.id.poznan, "poznanVisible");
        setCityVisibility(R.id.rome, "romeVisible2");
        setCityVisibility(R.id.torino, "torinoVisible");
        setCityVisibility(R.id.lodz, "lodzVisible");
        setCityVisibility(R.id.bialystok, "bialystokVisible");
        
    }

    /**
     * Helper method to set city visibility based on remote config flags
     * @param cityViewId The ID of the city TextView
     * @param configFlag The name of the remote config boolean flag
     */
    private void setCityVisibility(int cityViewId, String configFlag) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        TextView city = findViewById(cityViewId);
        // getBoolean gives false for a flag with no value, so a city stays hidden unless its flag
        // is set or DevMode is on.
        var visibility = (remoteConfig.getBoolean(configFlag) || Buslive.DevMode) 
                ? View.VISIBLE 
                : View.GONE;
        city.setVisibility(visibility);
    }

    @Override
    public void onResume()  // After a pause OR at startup
    {
        super.onResume();
        
        // Permission is requested only when missing and the OnceADay check for "locAsk" returns
        // true. In every other case the last location is fetched, even without permission, which
        // is why getInitLocation catches SecurityException.
        if( ! Perms.hasLocationPermission(this) &&
                new OnceADay("locAsk", this).get())
        {
            Perms.askForLocationPermission(this);
        }
        else
            getInitLocation();

    }

    /**
     * Handle permission request results
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
    {
        // An empty grantResults, as on a cancelled dialog, counts as denied. The phone request is
        // made only after location is granted, so its dialog follows the location one.
        switch (requestCode)
        {

            case Perms.REQUEST_LOCATION: // location permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Firebase.event("LocationAcceptedCity");
                    getInitLocation();
                    Perms.askForPhonePermission(this);
                }
                else // User denied location
                    Firebase.event("LocationDeniedCity");
                break;
            case Perms.REQUEST_PHONE: // phone permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Firebase.event("PhoneAcceptedCity");
                else
                    Firebase.event("PhoneDeniedCity");
                break;
        }
    }

    /**
     * Attempts to get the last known location quickly upon startup
     * Uses try-catch for security exception handling
     */
    private void getInitLocation()
    {
        // The listener is bound to this activity and is dropped if the activity stops before the
        // result arrives; a null location leaves any earlier Buslive.initlocation in place.
        FusedLocationProviderClient provider = LocationServices.getFusedLocationProviderClient(this);
        try
        {
            Task<Location> getter= provider.getLastLocation();
            getter.addOnSuccessListener(this, (Location initlocation) ->
            {
                Debug.log("returned last known location");
                if (initlocation != null)
                    Buslive.initlocation = initlocation;
            });
        }
        catch (SecurityException ignored)
        {

        }

    }

    private void selectCity(String cityName)
    {
        Debug.log("CITY", "selected: " + cityName);
        progressBar.setVisibility(View.VISIBLE);

        // Log city user property for Firebase analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserProperty("city", cityName);

        // When a map screen already exists, the choice goes to it and LinesMetadata is rebuilt
        // after the switch; finishActivity(555) ends an activity this one started with request
        // code 555.
        if (ActivityMap.instance != null)
        {
            ActivityMap.instance.selectCity(cityName);
            LinesMetadata.init();
            finishActivity(555);

        }
        else
        {

            // Buslive.city is set before LinesMetadata.init runs, then the name is saved under the
            // plain key "City" with commit, which writes synchronously before the map is started.
            Buslive.city = City.factory(cityName);
            LinesMetadata.init();
            SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("City", cityName);
            editor.commit();

            Intent intent = new Intent(this, ActivityMap.class);
            // CLEAR_TOP reuses an ActivityMap already in the task and closes the activities above
            // it instead of stacking a second map.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
        // Both branches close the picker.
        finish();
    }

    // Individual city click handlers
    public void ZGoraClick(View view)
    {
        // Each handler only forwards its city class's name constant, which is the string passed on
        // to ActivityMap.selectCity or City.factory and stored in preferences.
        selectCity(ZGora.name);
    }

    public void MalagaClick(View view)
    {
        selectCity(Malaga.name);
    }

    public void PoznanClick(View view)
    {
        selectCity(Poznan.name);
    }

    public void LodzClick(View view)
    {
        selectCity(Lodz.name);
    }

    public void PilaClick(View view)
    {
        selectCity(Pila.name);
    }

    public void GdanskClick(View view)
    {
        selectCity(Gdansk.name);
    }

    public void WroclawClick(View view)
    {
        selectCity(Wroclaw.name);
    }

    public void WarszawaClick(View view)
    {
        selectCity(Warszawa.name);
    }

    public void SzczecinClick(View view)
    {
        selectCity(Szczecin.name);
    }

    public void GOPClick(View view)
    {
        selectCity(GOP.name);
    }

    public void KrakowClick(View view)
    {
        selectCity(Krakow.name);
    }

    public void PragaClick(View view)
    {
        selectCity(Praga.name);
    }

    public void RomeClick(View view)
    {
        selectCity(Rome.name);
    }

    public void TorinoClick(View view)
    {
        selectCity(Torino.name);
    }

    public void LizbonaClick(View view)
    {
        selectCity(Lizbona.name);
    }

    public void ZagrzebClick(View view)
    {
        selectCity(Zagrzeb.name);
    }

    public void BialystokClick(View view)
    {
        selectCity(Bialystok.name);
    }
}
