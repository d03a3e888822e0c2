/*
 * Waits for the modem to report that it is running on a requested set of bands, then runs a
 * callback. verifyBands first checks the current band value. If that does not match, it observes
 * the current-bands signal and posts a five-minute timeout on the background scheduler. Whichever
 * finishes first calls stopVerification, which removes the observer, cancels the timeout and
 * clears pendingBands. Only one verification is live at a time, because each new request first
 * tears down the previous one.
 */
package app.radio;

import androidx.lifecycle.Observer;

import app.livedata.MainThreadDispatcher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import logging.Logger2;
import pl.rendator.rfcore.scheduler.DelayedExecutor;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.v2.radio.RadioBand;

@Singleton
public class BandVerifier {

    private static final String TAG = "c";

    // Verification timeout: 5 minutes (300,000ms)
    private static final long VERIFICATION_TIMEOUT_MS = 5 * 60 * 1000;

    private final SignalStore signalStore;

    private final PreferencesStore preferences;

    private final DelayedExecutor scheduler;

    private final MainThreadDispatcher observerRegistry;

    // Bands we're waiting for verification of - null if not currently verifying
    private final AtomicReference<List<RadioBand>> pendingBands = new AtomicReference<>(null);

    // Observer instance to remove on cleanup - null if no active observer
    private Observer<List<RadioBand>> bandObserver = null;

    // Timeout handler reference for cancellation
    private final Runnable timeoutRunnable = () -> {
        // A null value means verification has already ended, so only the cleanup runs; onVerified
        // is never run on timeout.
        List<RadioBand> expected = pendingBands.get();
        if (expected != null) {
            Logger2.warn(TAG, "Verification timeout - modem did not switch to requested bands: " + expected);
            Logger2.warn(TAG, "NOT persisting unverified bands");
        }
        stopVerification();
    };

    @Inject
    public BandVerifier(SignalStore signalStore, PreferencesStore preferences, @Named("BACKGROUND") DelayedExecutor scheduler, MainThreadDispatcher observerRegistry) {
        this.signalStore = signalStore;
        this.preferences = preferences;
        this.scheduler = scheduler;
        this.observerRegistry = observerRegistry;
    }

    /**
     * The observer removal is skipped when bandObserver is null; the timeout cancel and the
     * pendingBands reset run on every call.
     */
    private void stopVerification() {
        if (bandObserver != null) {
            observerRegistry.removeObserver(signalStore.RADIO_BANDS_CURRENT.getValue(), bandObserver);
            bandObserver = null;
        }
        scheduler.cancel(timeoutRunnable);
        pendingBands.set(null);
    }

    public void verifyBands(List<RadioBand> bands, Runnable onVerified) {
        // Ends any earlier verification first, so its observer and timeout are dropped and its
        // callback will not run.
        stopVerification();

        // Null or empty input returns without running onVerified.
        if (bands == null || bands.isEmpty()) {
            Logger2.warn(TAG, "Cannot verify null or empty bands");
            return;
        }

        pendingBands.set(bands);
        Logger2.debug(TAG, "Starting verification for bands: " + bands);

        // Check if already matching
        List<RadioBand> currentBands = signalStore.RADIO_BANDS_CURRENT.getValue().getValue();
        // When the modem already matches, no observer or timeout is set up and the callback runs
        // at once on the caller's thread.
        if (bandsMatch(bands, currentBands)) {
            Logger2.debug(TAG, "Band verification immediate - modem already on: " + currentBands);
            pendingBands.set(null); // Clean up
            onVerified.run();
            return;
        }

        // Compares against the captured bands argument, not pendingBands. On the first matching
        // update it tears itself down before running the callback.
        bandObserver = new Observer<List<RadioBand>>() {

            @Override
            public void onChanged(final List<RadioBand> actualBands) {
                if (bandsMatch(bands, actualBands)) {
                    Logger2.debug(TAG, "Band verification successful - modem switched to: " + actualBands);
                    stopVerification();
                    onVerified.run();
                }
            }

        };

        observerRegistry.observeForever(signalStore.RADIO_BANDS_CURRENT.getValue(), bandObserver);

        scheduler.postDelayed(VERIFICATION_TIMEOUT_MS, timeoutRunnable);
    }

    /**
     * Matches when actual is non-empty and every band in it appears in expected; order and
     * duplicates are ignored, and expected bands the modem is not using are allowed. Example:
     * expected {A, B} matches actual {A} but not actual {A, C}, and an empty actual never matches.
     */
    private boolean bandsMatch(List<RadioBand> expected, List<RadioBand> actual) {
        if (expected == null || actual == null) {
            return false;
        }
        if (actual.isEmpty()) {
            return false;
        }
        Set<RadioBand> expectedSet = new HashSet<>(expected);
        for (RadioBand band : actual) {
            if (!expectedSet.contains(band)) {
                return false;
            }
        }
        return true;
    }

}
