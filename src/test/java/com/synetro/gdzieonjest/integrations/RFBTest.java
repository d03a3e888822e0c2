/*
 * Checks when the RFB measurement runs and how it follows the map activity lifecycle. The code
 * reports its state as "key = value" lines in the FirebaseCrashlytics log, and key reads the
 * newest line for a key, so later changes override earlier ones. Setup starts AppRun.server,
 * records a privacy decision, gives RFB consent, grants phone-state and fine-location permissions
 * and selects Gdansk. Lifecycle steps, permission changes, remote-config defaults and local
 * broadcasts then drive the transitions.
 */
package com.synetro.gdzieonjest.integrations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.MyMap;
import com.synetro.gdzieonjest.PrivacyPolicy;
import com.synetro.gdzieonjest.activities.ActivityMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import pl.rendator.sdk.TestType;

@RunWith(RobolectricTestRunner.class)
public class RFBTest {
    private final Application app = (Application) AppRun.app();

    /**
     * Runs before each test, so every test starts with all conditions for RFB met.
     */
    @Before
    public void consent() {
        AppRun.server();
        PrivacyPolicy.decide(app);
        PrivacyPolicy.setRFB(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("prefs", 0).edit().putString("City", "Gdansk").commit();
    }

    /**
     * Takes the text before '=' (with its trailing space) as the key and walks the log backwards,
     * comparing only the newest line that starts with it. For example, key("binded = false") is
     * false if "binded = true" was logged last. A line with no '=' makes indexOf return -1 and
     * substring throw.
     */
    private static boolean key(String line) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        for (int i = logs.size() - 1; i >= 0; i--)
            if (logs.get(i).msg.startsWith(line.substring(0, line.indexOf('=')))) return logs.get(i).msg.equals(line);
        return false;
    }

    /**
     * True once any RFB-tagged line starts with a Measurement record, i.e. at least one
     * measurement was produced.
     */
    private static boolean measured() {
        return ShadowLog.getLogsForTag("RFB").stream().anyMatch(l -> l.msg.startsWith("Measurement{"));
    }

    @Test
    public void withConsentTheMeasurementStartsBindsListensAndStopsWhenAConditionGoes() {
        ActivityController<ActivityMap> c = Robolectric.buildActivity(ActivityMap.class).setup();
        AppRun.runUntil(10000, () -> MyMap.map != null);
        assertTrue(key("serviceStarted = true"));
        assertTrue(key("binded = true"));
        assertTrue(key("listeerRegistered = true"));
        assertTrue(measured());
        c.pause().stop();
        assertTrue(key("binded = false"));
        assertTrue(key("listeerRegistered = false"));
        // Withdrawing phone-state permission while the activity is stopped means the next start
        // finds a condition missing and reports the service stopped.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        c.start().resume();
        assertTrue(key("serviceStarted = false"));
        c.pause().stop().destroy();
    }

    @Test
    public void activeOnlyWithAllConditionsAndATestInProgressKeepsTheReceiversInAggressiveMode() {
        assertTrue(RFB.isActive(app));
        PrivacyPolicy.setRFB(app, false);
        assertFalse(RFB.isActive(app));
        // With only the older policy version accepted, isActive still holds, so either accepted
        // version counts as consent.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("privacy_policy_accepted_ver2", false)
                .putBoolean("privacy_policy_accepted_ver1", true).commit();
        assertTrue(RFB.isActive(app));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(RFB.isActive(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(RFB.isActive(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A remote-config default of false for RFB turns the feature off even with consent and
        // both permissions.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("RFB", false));
        assertFalse(RFB.isActive(app));

        AppRun.server();
        // The second part turns on aggresiveRFB and points the gdansk domain and ports at
        // localhost.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("RFB", true, "aggresiveRFB", true,
                "gdanskDomain", "localhost", "gdanskBinPort", 18008, "gdanskApiPort", 18108));
        ActivityController<ActivityMap> c = Robolectric.buildActivity(ActivityMap.class).setup();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.sendBroadcastSync(new Intent("pl.rendator.sdk.test.START").putExtra(TestType.EXTRA, TestType.COMPOSITE));
        assertTrue(key("testInProgress = true"));
        // While a test is in progress in aggresiveRFB mode, stopping the activity keeps the
        // binding and listener. They are released only when the DONE broadcast ends the test.
        c.pause().stop();
        assertTrue(key("binded = true"));
        assertTrue(key("listeerRegistered = true"));
        broadcasts.sendBroadcastSync(new Intent("pl.rendator.sdk.tests.DONE").putExtra(TestType.EXTRA, TestType.COMPOSITE));
        assertTrue(key("testInProgress = false"));
        assertTrue(key("binded = false"));
        assertTrue(key("listeerRegistered = false"));
        c.destroy();
        assertTrue(key("serviceStarted = false"));
    }
}
