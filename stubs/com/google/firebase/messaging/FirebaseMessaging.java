// Stand-in for Firebase Cloud Messaging (needs the Play services app and a configured FirebaseApp, not here): the
// token is made once per install (a random UUID) and kept in the app's SharedPreferences; topic subscriptions
// succeed and go to the log, though no message will come.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.synetro.gdzieonjest.Buslive;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.d("FirebaseMessaging", "subscribed to " + topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<String> getToken() {
        SharedPreferences prefs = Buslive.getAppContext().getSharedPreferences("com.google.firebase.messaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
