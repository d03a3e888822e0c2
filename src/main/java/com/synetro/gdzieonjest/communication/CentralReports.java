/*
 * Sends device reports as JSON posts that get no reply handling, each built on an HttpRequest with
 * no receiver. reportFullScreen posts the device id, a Firebase config string, a stored random id,
 * the app version and the session id to a fixed URL. send posts the device id, an optional
 * position, the saved city, language, SDK level, version and FCM token to a URL read from Firebase
 * Remote Config. The session id lives in a static field for the life of the process, while the
 * random id persists in shared preferences across launches.
 */
package com.synetro.gdzieonjest.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.GeoTools;
import com.synetro.gdzieonjest.settings.SettingsManager;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;

// Central Reports
public class CentralReports {
    private static String sessionId;
    static public void reportFullScreen(Context context){
        // With a null receiver and id 0 the reply is discarded, and call(String) posts these
        // fields at the top level instead of nesting them under "params".
        HttpRequest msg = new HttpRequest(null,0);
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID can come back null, so "?" keeps the deviceId field present.
            if ( androidId == null ){
                androidId = "?";
            }
            String fullScreenUnit = Firebase.getConfigString("fullScreenUnit");
            String randomId = getRandomId(context);

            msg.put("deviceId", androidId);
            msg.put("unit",fullScreenUnit);
            msg.put("randomId", randomId);
            msg.put("version", AppVersionInfo.versionNumber());
            msg.put("session", getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a failed put, sending whatever fields were added before the exception.
        msg.call("https://tools.app-reports.example/api/fullAd.php");
    }

    public static String getSessionId(){
        // Created lazily on first use; a UUID with its dashes removed leaves 32 hex characters.
        if ( sessionId == null ) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }

    private static String getRandomId(Context context){
        // The idea is to generate random id once during app's first launch and
        // save it inside your shared preference.
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("random_id",null);
        // Only on first use is an id generated: ten digits each from 0 to 9, such as "0384712956",
        // kept as a string so leading zeros survive.
        if ( id == null){
            Random rand = new Random();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append(rand.nextInt(10));
            }
            id = sb.toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("random_id", id);
            // apply writes in the background, and the id is returned at once without waiting for
            // the write.
            editor.apply();
        }
        return id;
    }

    public static void send(Context context){
        String url = FirebaseRemoteConfig.getInstance().getString("CentralReportURL");
        HttpRequest msg = new HttpRequest(null,0);
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ( androidId == null ){
                androidId = "?";
            }
            msg.put("deviceId", androidId );
            // x carries latitude and y carries longitude; both are left out when no position is
            // known.
            LatLng pos = GeoTools.myPos();
            if ( pos != null ) {
                msg.put("x", pos.latitude);
                msg.put("y", pos.longitude);
            }
            SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // Reads the "prefs" file, not "app_prefs", and sends an empty string when no city is
            // saved.
            msg.put("city",settings.getString("City", ""));
            msg.put("lang",Locale.getDefault().getLanguage() );
            msg.put("os","android");
            msg.put("sdk", Build.VERSION.SDK_INT);
            msg.put("version",AppVersionInfo.versionNumber());
            String token = SettingsManager.getInstance().getString("FCMToken");
            Log.d("FCM", "Sending token: "+token );
            msg.put("token", token );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The target is whatever string Remote Config currently holds under CentralReportURL.
        msg.call(url);
    }
}
