/*
 * Holds a pending band restoration and applies it only once connectivity is confirmed.
 * onIamAliveSuccess does nothing unless restoring is set. Otherwise it cancels the timeout, sends
 * savedBands through radioService, and clears the state when the selection task ends. The timeout
 * task, if it runs while restoring is set, clears the same state without applying anything.
 * finishRestore resets restoring, savedBands and radioService together.
 */
package app.radio;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import pl.rendator.rfcore.scheduler.DelayedExecutor;
import pl.rendator.sdk.v2.radio.RadioBand;
import app.logging.Logger2;

/**
 * Service responsible for safely restoring saved bands after connectivity
 * is established.
 */
@Singleton
public class BandRestorer {
    private static final String TAG = "m";

    private final PreferencesStore bandStore;
    private final DelayedExecutor scheduler;

    /**
     * This flag gates both the confirmation path and the timeout; while it is false, both return
     * without effect.
     */
    private final AtomicBoolean restoring = new AtomicBoolean(false);
    private List<RadioBand> savedBands = null;
    private RadioBandRepository radioService = null;

    @Inject
    public BandRestorer(PreferencesStore bandStore, @Named("BACKGROUND") DelayedExecutor scheduler) {
        this.bandStore = bandStore;
        this.scheduler = scheduler;
    }

    /**
     * Called when iamalive succeeds - connectivity is confirmed.
     * This triggers restoration of saved bands.
     */
    public void onIamAliveSuccess() {
        if (!restoring.get()) {
            return;
        }

        Logger2.info(TAG, "Step 2: iamAlive successful - connectivity confirmed after reset");
        Logger2.info(TAG, "Step 3: Now restoring saved bands: " + savedBands);

        // The timeout is cancelled first so it cannot discard the state while the band selection
        // is still running.
        scheduler.cancel(timeoutTask);

        // The fields are copied into locals so that a concurrent finishRestore cannot null them
        // partway through. If either is missing, nothing is applied and the state is reset.
        RadioBandRepository service = radioService;
        List<RadioBand> bands = savedBands;
        if (service == null || bands == null) {
            finishRestore();
            return;
        }

        service.selectBands(bands).continueWith(task -> {
            if (task.isFaulted()) {
                Logger2.warn(TAG, "Failed to restore saved bands: " + task.getError().getMessage());
            } else {
                Logger2.info(TAG, "Safe restoration completed successfully");
            }
            // The state is reset after both success and failure, so a failed selection is logged
            // and not retried.
            finishRestore();
            return null;
        });
    }

    private final Runnable timeoutTask = () -> {
        if (restoring.get()) {
            Logger2.warn(TAG, "Restoration timeout - no iamAlive confirmation within 3 minutes");
            Logger2.warn(TAG, "Keeping defaults, NOT restoring saved bands for safety");
            finishRestore();
        }
    };

    private void finishRestore() {
        // restoring is cleared first, so a late timeout or confirmation sees it as false and
        // returns.
        restoring.set(false);
        savedBands = null;
        radioService = null;
        scheduler.cancel(timeoutTask);
    }
}
