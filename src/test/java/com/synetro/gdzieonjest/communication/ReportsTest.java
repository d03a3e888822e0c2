/*
 * Checks that CentralReports.send delivers a JSON report to TransitServer. The report must carry
 * the city, the "android" os tag, the stored FCM token and a device id.
 */
package com.synetro.gdzieonjest.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synetro.gdzieonjest.AppRun;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.settings.SettingsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void theCentralReportCarriesDeviceCityAndTokenToTheServer() throws Exception {
        AppRun.server();
        TransitServer.reports.clear();
        ActivityMap map = AppRun.openMap("Gdansk");
        // Opening the map already produces a report, so the test waits for it and then clears the
        // list. That way, index 0 below can only be the report from the explicit send.
        assertTrue(AppRun.runUntil(10000, () -> !TransitServer.reports.isEmpty()));
        TransitServer.reports.clear();
        CentralReports.send(map);
        assertTrue(AppRun.runUntil(10000, () -> !TransitServer.reports.isEmpty()));
        JSONObject report = new JSONObject(TransitServer.reports.get(0));
        assertEquals("Gdansk", report.getString("city"));
        assertEquals("android", report.getString("os"));
        // The token in the report must match the FCMToken value held by SettingsManager.
        assertEquals(SettingsManager.getInstance().getString("FCMToken"), report.getString("token"));
        assertTrue(report.has("deviceId"));
    }
}
