/*
 * Starts the GSM service, either as a foreground service or as a plain started service depending
 * on configuration, then binds to it and keeps the bound instance for callers. bind() does nothing
 * once a service reference is held. That reference is filled only by the connection callback, when
 * the binder is a GsmService.LocalBinder, and is cleared on disconnect or by unbind(). unbind()
 * disables the context manager first, then shuts the service down and releases the binding.
 */
package pl.rendator.rfcore.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.injection.AppConfiguration;
import app.injection.ContextManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import logging.Logger2;

/** Holder class for a {@link GsmService} */
@Singleton
public class GsmServiceManager {

    /**
     * Log tag
     */
    public static final String TAG = "GsmServiceManager";

    private final Context context;

    private final AppConfiguration settings;
    /**
     * The service reference is set only from this connection and cleared on disconnect or
     * unbind, so isBound() follows the live binding.
     */
    private final ServiceConnection connection;
    private GsmService service;

    @Inject
    public GsmServiceManager(AppConfiguration appSettings, Context context) {
        this.context = context;
        this.settings = appSettings;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Any other binder type is ignored, so the reference stays null and isBound()
                // stays false.
                if (!(iBinder instanceof GsmService.LocalBinder)) {
                    return;
                }
                GsmService.LocalBinder binder = (GsmService.LocalBinder) iBinder;
                service = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                service = null;
            }
        };
    }

    /**
     * Bound means a service reference is held, and only the connection callback sets it. Between
     * bindService and that callback this still returns false, so a second bind() in that window
     * starts and binds again.
     */
    public boolean isBound() {
        return service != null;
    }

    /**
     * Only this method is synchronized; unbind() and the connection callbacks do not take the
     * lock.
     */
    public synchronized void bind() {
        if (isBound()) {
            return;
        }
        Intent intent = new Intent(context, GsmService.class);
        try {
            if (settings.useForegroundService()) {
                if (GsmService.hasLocationPermission()) {
                    context.startForegroundService(intent);
                } else {
                    Logger2.error(TAG,"Cannot start GsmService as foreground service, missing location permission");
                }
            } else {
                context.startService(intent);
            }
            // Flags 0 leave out BIND_AUTO_CREATE, so binding does not create the service. When the
            // permission check above fails, nothing is started here, and the connection fires only
            // once the service is running.
            context.bindService(intent, connection, 0);
        } catch (Exception e) {
            // A failure to start or bind is only logged; the manager stays unbound.
            Logger2.error(TAG, "Error while starting service " + e);
        }
    }

    public void unbind() {
        // Runs even when nothing is bound. SafeLoopReceiver checks ContextManager.isEnabled()
        // before rebinding, so after this call its loop no longer restarts the service.
        ContextManager.disable();
        if (isBound()) {
            service.shutdown();
            context.unbindService(connection);
            // Cleared here because unbindService does not deliver onServiceDisconnected.
            service = null;
        }
    }

    public GsmService getService() {
        return service;
    }
}
