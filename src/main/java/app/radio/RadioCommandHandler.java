/*
 * Applies remote radio commands and guards against a command that cuts connectivity. handleCommand
 * marks a command active and applies its RATs, then its bands. On failure it resets to defaults.
 * On success it passes the new bands to the verifier, which saves them, and arms a 15-minute
 * watchdog. An iamAlive success or a user cancel clears active and stops the watchdog. If the
 * watchdog fires first, it resets to defaults and clears the saved bands. The continuations of
 * handleCommand and of the watchdog check active, so a cancelled command skips its remaining
 * steps.
 */
package app.radio;

import bolts.Task;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import app.bootstrap.AppComponent;
import app.condition.Condition;
import pl.rendator.rfcore.parse.live.Command;
import pl.rendator.rfcore.scheduler.DelayedExecutor;
import pl.rendator.sdk.v2.radio.RadioAccessTechnology;
import pl.rendator.sdk.v2.radio.RadioBand;
import app.logging.Logger2;

@Singleton
public class RadioCommandHandler {
    private static final String TAG = "i";

    private final RadioBandRepository radioService;
    private final DelayedExecutor scheduler;
    private final PreferencesStore bandStore;
    private final BandVerifier bandVerifier;

    /**
     * The watchdog is built once in the constructor, so startWatchdog and stopWatchdog post and
     * cancel the same Runnable instance.
     */
    private final Runnable watchdog;
    /**
     * active is true from handleCommand until an iamAlive confirmation, a watchdog or failure
     * recovery, or a user cancel clears it. A successful apply leaves it set.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);

    @Inject
    public RadioCommandHandler(RadioBandRepository radioService,
                               @Named("BACKGROUND") DelayedExecutor scheduler,
                               PreferencesStore bandStore,
                               BandVerifier bandVerifier) {
        this.radioService = radioService;
        this.scheduler = scheduler;
        this.bandStore = bandStore;
        this.bandVerifier = bandVerifier;
        this.watchdog = () -> {
            // This check covers a cancel that happens just as the timer fires, when the scheduled
            // run can no longer be withdrawn.
            if (!active.get()) {
                Logger2.info(TAG, "Watchdog fired but command no longer active");
                return;
            }

            Logger2.warn(TAG, "Connectivity watchdog timeout - no iamalive success within 15 minutes");
            Logger2.info(TAG, "Triggering recovery: resetting to defaults");

            radioService.resetToDefaults().continueWith(task -> {
                // A cancel during the reset skips clearing the saved bands and reporting status,
                // but the reset itself is not undone.
                if (!active.get()) {
                    Logger2.info(TAG, "Command cancelled during watchdog recovery");
                    return null;
                }
                if (task.isFaulted()) {
                    Logger2.warn(TAG, "Watchdog recovery reset failed: " + task.getError().getMessage());
                } else {
                    Logger2.info(TAG, "Watchdog recovery reset successful");
                    // Saved bands are cleared only after a successful reset; a failed reset leaves
                    // them in place.
                    bandStore.clearSavedBands();
                }

                // The command ends here after either outcome, and status is reported so the new
                // state is sent.
                active.set(false);
                AppComponent.component.statusReporter().report();
                return null;
            });
        };
    }

    private void startWatchdog() {
        // Cancelling before posting means a new command restarts the window instead of adding a
        // second pending run.
        stopWatchdog();
        // 15 * 60 * 1000 = 900000 ms.
        scheduler.postDelayed(15 * 60 * 1000, watchdog); // 15min protection
    }

    public void handleCommand(Command command) {
        // The flag is set before applying, so the completion logic runs unless cancelByUser clears
        // it in the meantime. A second command shares the same flag.
        active.set(true);
        applyCommand(command).continueWith(task -> {
            if (!active.get()) {
                Logger2.info(TAG, "Remote command was cancelled, skipping completion logic");
                return null;
            }

            // A fault from either the RAT step or the band step arrives here. A command skipped
            // for an unmet condition completes successfully and goes to the else branch.
            if (task.isFaulted()) {
                Logger2.warn(TAG, "Radio command failed: " + task.getError().getMessage());
                radioService.resetToDefaults().continueWith(recoveryTask -> {
                    if (!active.get()) {
                        Logger2.info(TAG, "Remote command cancelled during recovery");
                        return null;
                    }

                    if (recoveryTask.isFaulted()) {
                        Logger2.warn(TAG, "Recovery reset failed: " + recoveryTask.getError().getMessage());
                    } else {
                        Logger2.info(TAG, "Recovery reset successful");
                        bandStore.clearSavedBands();
                    }
                    active.set(false);
                    AppComponent.component.statusReporter().report();

                    return null;
                });
            } else {
                Logger2.info(TAG, "Radio command applied successfully - starting verification");

                if (command.hasRadioBands()) {
                    // Verify before saving - ensures we only save working bands
                    final List<RadioBand> commandBands = Arrays.asList(command.getRadioBands());
                    Logger2.info(TAG, "Remote band command succeeded, starting verification for: " + commandBands);
                    // Saving is done in the callback given to bandVerifier rather than here, and
                    // startWatchdog below does not wait for verification.
                    bandVerifier.verifyBands(commandBands, () -> {
                        bandStore.saveBands(commandBands);
                        Logger2.info(TAG, "Saved verified bands (remote operation): " + commandBands);
                    });
                }

                startWatchdog();
            }

            return null;
        });
    }

    public void onIamAliveSuccess() {
        // Ignored when no command is pending, so routine iamAlive successes leave the watchdog
        // alone.
        if (!active.get()) return;
        Logger2.info(TAG, "IAMAlive successful - connectivity confirmed after band change");
        stopWatchdog();
        active.set(false);
    }

    /**
     * Unlike the recovery paths, this neither checks nor clears active and does not report status.
     * A failure is logged and swallowed, so the returned task completes normally.
     */
    public Task<Void> resetToDefaults() {
        Logger2.info(TAG, "Resetting bands and RATs to defaults");
        return radioService.resetToDefaults().continueWith(task -> {
            if (task.isFaulted()) {
                Logger2.warn(TAG, "Error resetting to defaults: " + task.getError().getMessage());
            } else {
                Logger2.info(TAG, "Reset to defaults successful");
                bandStore.clearSavedBands();
            }
            return null;
        });
    }

    public void cancelByUser() {
        // getAndSet checks and clears the flag in one atomic step, so concurrent cancels log and
        // stop the watchdog only once.
        if (active.getAndSet(false)) {
            Logger2.info(TAG, "Remote command cancelled by manual operation");
            stopWatchdog();
        }
    }

    public Task<Void> applyCommand(Command command) {
        // A null condition means the command always applies. An unmet condition still reports
        // status and returns a completed task, so no radio change is made.
        final Condition condition = command.getCondition();
        if (condition != null && !condition.isMet()) {
            Logger2.info(TAG, "Radio command condition not met, skipping");
            AppComponent.component.statusReporter().report();
            return Task.forResult(null);
        }

        // RATs go first, and onSuccessTask runs the band step only if the RAT step succeeded. A
        // RAT fault skips the bands and is passed on.
        Task<Void> operation = command.hasRadioRats() ? applyRats(command.getRadioRats()) : Task.forResult(null);

        operation = operation.onSuccessTask(task -> command.hasRadioBands() ? applyBands(command.getRadioBands()) : Task.forResult(null));

        // Status is reported after both steps whatever their outcome; a failure is passed on.
        return operation.continueWithTask(task -> {
            AppComponent.component.statusReporter().report();
            return task;
        });
    }

    private Task<Void> applyRats(RadioAccessTechnology[] rats) {
        // An empty array is treated like an absent one, and nothing is sent to the radio service.
        if (rats.length == 0) {
            return Task.forResult(null);
        }

        final List<RadioAccessTechnology> ratsList = Arrays.asList(rats);
        Logger2.info(TAG, "Selecting RATs: " + ratsList);
        return radioService.setRatSelectionPreference(ratsList);
    }

    private Task<Void> applyBands(RadioBand[] bands) {
        // An empty band array likewise completes at once without a selectBands call.
        if (bands.length == 0) {
            return Task.forResult(null);
        }

        final List<RadioBand> bandList = Arrays.asList(bands);
        Logger2.info(TAG, "Selecting bands: " + bandList);
        return radioService.selectBands(bandList);
    }

    private void stopWatchdog() {
        this.scheduler.cancel(watchdog);
    }
}
