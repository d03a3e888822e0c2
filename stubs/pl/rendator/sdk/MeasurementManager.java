// Stand-in for the measurement SDK's measurement manager (the SDK is not served): start announces itself with the
// NOTIFICATION_INITIALIZED local broadcast once the main thread is free again (the real SDK starts its service
// asynchronously, so the broadcast never comes within the start call); each measurement is read from the system when asked for, so nothing
// runs between start and stop.
package pl.rendator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class MeasurementManager implements IMeasurementManager {
    private final Context context;
    private Activity boundActivity;

    MeasurementManager(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        new Handler(Looper.getMainLooper()).post(() ->
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NOTIFICATION_INITIALIZED)));
    }

    @Override
    public void stop() {
    }

    @Override
    public void bindService(Activity activity) {
        boundActivity = activity;
    }

    @Override
    public void unbindService(Activity activity) {
        if (boundActivity == activity)
            boundActivity = null;
    }

    @Override
    public Measurement getLastMeasurement() {
        return new Measurement(context);
    }
}
