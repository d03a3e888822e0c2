/*
 * Requests the Firebase Cloud Messaging token asynchronously. The completion listener logs the
 * token and saves it through SettingsManager, or on failure logs and saves nothing.
 */
package com.synetro.gdzieonjest.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.synetro.gdzieonjest.settings.SettingsManager;

/**
 * Fetches the messaging token and stores it under "FCMToken", which CentralReports sends.
 */
public class FCMToken {
	/**
	 * Returns before the token arrives, so callers cannot read the stored value right after this
	 * call.
	 */
	public void getToken() {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				Log.d("FCM", "token failed");
				return;
			}
			String token = task.getResult();
			Log.d("FCM", "token: " + token);
			SettingsManager.getInstance().setString("FCMToken", token);
		});
	}
}
