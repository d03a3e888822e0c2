/*
 * Shows the About screen with the app version and the device's Android ID, and offers share,
 * support and data-policy links that open outside the app. Three tap counters act as hidden
 * switches on global Buslive flags: the fifth tap shows a notice, and the tenth flips the flag and
 * starts the count again. The logo toggles the dev server, the app name toggles the ads mode, and
 * the name label toggles dev mode. Toggled flags persist only in those static fields.
 */
package com.synetro.gdzieonjest.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.EdgeToEdge;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;

import java.util.Locale;

public class ActivityAbout extends ActivityHomeUp {

    int logoClicks = 0;
    int appNameClickCount = 0;
    int nameClicks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        EdgeToEdge.setupWindowInsets(this, R.id.aboutMainView);
        Firebase.event("AboutScreen");

        String versionString;

        // The version is shown as name and number, e.g. "2.1 (57)" for name "2.1" and number 57.
        versionString = AppVersionInfo.versionName() + " (" + AppVersionInfo.versionNumber() + ")";
        ((TextView) findViewById(R.id.version)).setText(versionString);

        TextView lblDeviceId = findViewById(R.id.about_lbl_device_id_val);
        // The ID is read through the map activity's content resolver. A null result is shown as
        // "?".
        String androidId = Settings.Secure.getString(ActivityMap.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        lblDeviceId.setText(androidId != null ? androidId : "?");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaving the screen and coming back discards partial tap sequences for the logo and name
        // counters.
        logoClicks = 0;

        nameClicks=0;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Taps six to nine give no feedback. The tenth toggles Buslive.DevServer, shows its new value,
     * and resets the count, so another ten taps toggle it back.
     */
    public void logoClick(View v) {
        logoClicks++;
        if (logoClicks == 5) {
            Toast.makeText(getApplicationContext(), "dev server WRO 5", Toast.LENGTH_SHORT).show();
            return;
        }
        if (logoClicks == 10) {
            Buslive.DevServer = !Buslive.DevServer;
            Toast.makeText(getApplicationContext(), "dev server WRO: " + Buslive.DevServer, Toast.LENGTH_SHORT).show();
            logoClicks = 0;
            return;
        }
    }

    public void appNameClick(View v) {
        appNameClickCount++;
        if (appNameClickCount == 5) {
            Toast.makeText(getApplicationContext(), "ads mode 5", Toast.LENGTH_SHORT).show();
            return;
        }
        // The two ad flags are always set to opposite values: turning noAds off forces ads on, and
        // turning it on clears forceAds. The toast shows the new noAds value.
        if (appNameClickCount == 10) {
            if (Buslive.noAds) {
                Buslive.noAds = false;
                Buslive.forceAds = true;
            } else {
                Buslive.noAds = true;
                Buslive.forceAds = false;
            }
            Toast.makeText(getApplicationContext(), "ads mode: " + Buslive.noAds, Toast.LENGTH_SHORT).show();
            appNameClickCount = 0;
            return;
        }
    }

    public void nameClick(View v) {
        nameClicks++;
        if (nameClicks == 5) {
            Toast.makeText(getApplicationContext(), "dev mode 5", Toast.LENGTH_SHORT).show();
            return;
        }
        if (nameClicks == 10) {
            // Same five-then-ten pattern as the logo, here flipping Buslive.DevMode.
            Buslive.DevMode = !Buslive.DevMode;
            Toast.makeText(getApplicationContext(), "dev mode: " + Buslive.DevMode, Toast.LENGTH_SHORT).show();
            nameClicks = 0;
            return;
        }
    }

    public void shareClick(View v) {
        Firebase.event("MenuShare");
        // The store link is built from this app's package name and handed to the system share
        // chooser as plain text.
        String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(appLink)
                .startChooser();
    }

    public void buyCoffeeClick(View v) {
        String url = "https://buycoffee.to/example";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void dataCredentialsClick(View v) {
        String lang = Locale.getDefault().getLanguage();
        String url;
        // Only a Polish device language gets the Polish page. Every other language gets the
        // English one.
        if (lang.equals("pl")) {

            url = "https://app.example/dane.html";
        } else {

            url = "https://app.example/en/data.html";
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
