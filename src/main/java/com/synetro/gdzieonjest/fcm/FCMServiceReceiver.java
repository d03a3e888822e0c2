/*
 * Handles Firebase Cloud Messaging callbacks by logging them; no received message is acted on
 * beyond its log line.
 */
package com.synetro.gdzieonjest.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMServiceReceiver extends FirebaseMessagingService {
	final String CHANNEL_ID = "General";

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
		Log.d("FCM", "deleted message");
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
	    Map<String, String> extras = message.getData();
		// Yields null when the data payload has no "type" key, and the log then shows null.
		String type = extras.get("type");
		Log.i("FCM", "FCM received, type: " + type + " IGNORE ");
	}
}
