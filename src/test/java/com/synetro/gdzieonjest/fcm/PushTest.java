/*
 * Opens the Wroclaw map and uses Robolectric's captured log to check the Firebase Cloud Messaging
 * setup. The app must subscribe to a city topic and a device-language topic, and store the current
 * token under the FCMToken setting. A messaging event of type news must reach FCMServiceReceiver
 * and be logged as ignored.
 */
package com.synetro.gdzieonjest.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * True when any captured line for the tag equals msg exactly, so a missing trailing space in
     * the expected text fails the match.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void theMapSubscribesCityAndLanguageStoresTheTokenAndAMessageIsHandled() {
        AppRun.openMap("Wroclaw");
        assertTrue(logged("FirebaseMessaging", "subscribed to Wroclaw"));
        // The language topic follows the JVM default locale, so the expected name depends on the
        // machine that runs the test.
        assertTrue(logged("FirebaseMessaging", "subscribed to lang_" + Locale.getDefault().getLanguage()));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), SettingsManager.getInstance().getString("FCMToken"));
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "news");
        Robolectric.buildService(FCMServiceReceiver.class, message).create().startCommand(0, 1);
        assertTrue(logged("FCM", "FCM received, type: news IGNORE "));
    }
}
