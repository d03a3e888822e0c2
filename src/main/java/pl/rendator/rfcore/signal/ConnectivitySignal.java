/*
 * Listens for connectivity-change broadcasts while the producer is started. When the active
 * network is a mobile network that is connected or connecting, it posts the broadcast's extra-info
 * string to the APN signal. start() and stop() register and unregister one receiver. That receiver
 * field is shared state guarded by synchronized, created lazily and dropped on unregister. Other
 * network types, and having no active connection, leave the last posted value unchanged.
 */
package pl.rendator.rfcore.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.MutableLiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

import logging.Logger2;

/**
 * Publishes the extra info (APN) of the active mobile connection to the APN signal.
 */
@Singleton
public class ConnectivitySignal extends SignalProducer {

    public static final String TAG = ConnectivitySignal.class.getSimpleName();

    private final Context context;
    private BroadcastReceiver receiver;
    private final MutableLiveData<String> extraInfo;

    @Inject
    public ConnectivitySignal(Context context, SignalStore store) {
        super(store);
        this.context = context;
        // Values are posted to the live data that registerSource returns for store.APN.
        this.extraInfo = registerSource(store.APN);
    }

    private ConnectivityManager getConnectivityManager() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is only logged here and is still returned to the caller.
        if (manager == null) {
            Logger2.error(TAG, "Error obtaining connectivity manager");
        }
        return manager;
    }

    private synchronized void registerReceiver() {
        // The existing receiver instance is reused until unregisterReceiver() clears the field.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo ni = getConnectivityManager().getActiveNetworkInfo();
                    if (ni == null || !ni.isConnectedOrConnecting()) {
                        return;
                    }
                    if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // postValue hands the value to the main thread. If the broadcast carries
                        // no extra info, null is posted.
                        extraInfo.postValue(intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO));
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private synchronized void unregisterReceiver() {
        if (receiver == null) {
            return;
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // That failure is logged at debug level, and the field is cleared either way so the
            // next start() builds a new receiver.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger2.debug(TAG, "Failed to unregister", e);
        }
        receiver = null;
    }

    @Override
    protected void stop() {
        unregisterReceiver();
    }

    @Override
    protected void start() {
        registerReceiver();
    }
}
