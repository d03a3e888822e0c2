/*
 * Runs a watchdog alarm loop for the GSM service. Each firing checks whether the service is
 * running. If it is not and the context manager is enabled, it asks the service manager to start
 * and bind it, then re-arms the alarm 15 seconds ahead. scheduleSafeLoop() arms the alarm and
 * onReceive re-arms it, so the loop keeps going until a firing finds the service stopped and the
 * context manager disabled.
 */
package pl.rendator.rfcore.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bootstrap.AppComponent;
import app.bootstrap.FileSources;
import app.injection.ContextManager;

import logging.Logger2;

import permission.PermissionType;

public class SafeLoopReceiver extends BroadcastReceiver {

    public static final String TAG = "SafeLoopReceiver";

    public static void scheduleSafeLoop() {
        Logger2.debug(TAG, "Tick... safe loop");

        Context c = AppComponent.component.getContext();
        // The fixed request code 15 and FLAG_UPDATE_CURRENT make every call reuse the same
        // PendingIntent, so scheduling again replaces the pending alarm instead of adding another.
        PendingIntent pending = PendingIntent.getBroadcast(c, 15, new Intent(c, SafeLoopReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        if (AppComponent.component.permissions().isGranted(PermissionType.ALARM)) {
            // An exact alarm is tried only when the ALARM permission is granted. If setting it
            // throws, the code falls back to an inexact set(), which the system may defer.
            try {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 1000, pending);
            } catch (Exception e) {
                Logger2.warn(TAG,"Error setting exact alarm: " + e);
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 1000, pending);
            }
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 1000, pending);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context c = AppComponent.component.getContext();
        FileSources.initialize(c);

        if (!isServiceRunning(c, GsmService.class)) {
            if (!ContextManager.isEnabled()) {
                // Returning here skips scheduleSafeLoop(), which ends the loop until something
                // schedules it again.
                return;
            }
            AppComponent.component.serviceManager().bind();
        }
        scheduleSafeLoop();
    }

    private boolean isServiceRunning(Context c, Class<?> serviceClazz) {
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // The service is looked up by matching its fully qualified class name against each running
        // service's component class name.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
