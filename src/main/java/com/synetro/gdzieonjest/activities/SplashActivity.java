/*
 * Shows a splash screen with the app's version code, then decides which screen opens next. An
 * "FCM_url" extra on the launching intent or on a later intent is stored in Buslive.MessageToShow.
 * Each onResume starts a background Preparation task that reads the saved city from the "prefs"
 * preferences, tags analytics with it and sets remote-config options and defaults. Its
 * onPostExecute, on the main thread, opens city selection when no city is saved, otherwise the
 * privacy-policy screen or the map, and then finishes the splash.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.PrivacyPolicy;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.settings.OnceADay;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        EdgeToEdge.setupWindowInsets(this, R.id.splash_container);

        Log.i("Splash","create");

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pinfo.versionCode;
            ((TextView)findViewById(R.id.version_label)).setText(String.valueOf(versionNumber));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The launch intent is passed through onNewIntent so the FCM extra is handled on a cold
        // start too, not only when a running instance receives a new intent.
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        Log.i("FCM","newIntent");
        Bundle bundle = intent.getExtras();
        if(bundle != null && bundle.containsKey("FCM_url")) {
            String fcm_url= bundle.getString("FCM_url");
            Log.i("FCM",fcm_url);
            Buslive.MessageToShow = fcm_url;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Splash","resume");
        // A new task object is created each time because an AsyncTask instance can be executed
        // only once.
        new Preparation().execute();
    }

    private class Preparation extends AsyncTask<Void,Void,Void> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        boolean citySelected=false;
        @Override
        protected Void doInBackground(Void... params) {
            SharedPreferences settings = getSharedPreferences("prefs", Context.MODE_PRIVATE);

            String cityStr = settings.getString("City", "");
            // A missing "City" key yields the empty default, so it counts the same as no city
            // chosen.
            citySelected = (cityStr !=null && ! cityStr.isEmpty());
            if(citySelected) {
                FirebaseAnalytics.getInstance(SplashActivity.this).setUserProperty("city",cityStr);
            }
            FirebaseRemoteConfig fbRC = FirebaseRemoteConfig.getInstance();
            // Remote config may fetch at most once per 3600 seconds, with defaults from an XML
            // resource; both setters are asynchronous and are not waited on here.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            fbRC.setConfigSettingsAsync(configSettings);
            fbRC.setDefaultsAsync(R.xml.remote_config_defaults);

            Log.i("Splash","loading");
            // Keeps the background step at least 100 ms long before navigation happens.
            SystemClock.sleep(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Intent intent;
            if(citySelected){
                SharedPreferences prefs=getSharedPreferences("prefs", Context.MODE_PRIVATE);

                // A decision below 2 counts as missing; freeware means "ownedItems" is exactly 0,
                // so an absent key, read as -1, does not count.
                boolean PPMissing = PrivacyPolicy.getLastDecision(SplashActivity.this) < 2;
                Firebase.report("PPMissing",PPMissing);
                boolean PPFreeware = prefs.getInt("ownedItems",-1) == 0;
                Firebase.report("PPFreeware",PPFreeware);
                OnceADay onceADay = new OnceADay("PPQuestion",SplashActivity.this);
                boolean PPQuestion=onceADay.get();

                // The privacy screen opens only when all three hold; for example decision 1,
                // ownedItems 0 and get() true leads there, while ownedItems -1 leads to the map.
                boolean showPP = PPMissing && PPFreeware && PPQuestion;

                if (showPP){
                    Firebase.event("PPAsked");
                    intent = new Intent(SplashActivity.this,ActivityPrivacyPolicyGeneral.class);
                    intent.putExtra("fromSplash",true);
                }
                else
                    intent = new Intent(SplashActivity.this,ActivityMap.class);
            }
            else
                intent = new Intent(SplashActivity.this,CityActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    }
}
