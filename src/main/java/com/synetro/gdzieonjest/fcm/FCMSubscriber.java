/*
 * Subscribes the device to a caller-given FCM topic plus a topic built from the default locale's
 * language, logging the outcome only for the language subscription.
 */
package com.synetro.gdzieonjest.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public class FCMSubscriber {
	public static void subscribe(String topic) {
		FirebaseMessaging.getInstance().subscribeToTopic(topic);
		// With an English default locale this gives "lang_en".
		String language = "lang_" + Locale.getDefault().getLanguage();
		Log.i("FCM", "subscribing to " + topic + " and " + language);
		FirebaseMessaging.getInstance().subscribeToTopic(language).addOnCompleteListener(task -> {
			Log.d("FCM", "subscribed");
			if (!task.isSuccessful())
				Log.d("FCM", "subscribe failed");
		});
	}

}
