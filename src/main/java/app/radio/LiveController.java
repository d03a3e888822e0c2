/*
 * Sends a periodic status heartbeat to the cloud and carries out the command returned in each
 * reply. sendAlive fetches an id, builds a StatusReport from connectivity, scheduler, signal and
 * device state, calls the iamAlive function, then hands the reply's command to handleCommand. That
 * command may change the report interval, start tests or schedules, pass band and RAT settings to
 * RadioCommandHandler, or toggle high accuracy. A single runnable is posted on the scheduler and
 * cancelled before each repost, and the running flag decides whether any tick is posted.
 * Broadcasts, a newly granted minimal permission and a finished band reset all force an immediate
 * report through restart().
 */
package app.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bootstrap.AppComponent;
import app.injection.ContextManager;
import app.installation.ParseIdFetcher;
import app.livedata.LiveDataTransforms;
import app.livedata.MainThreadDispatcher;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import cloud.CellFileUploader;
import cloud.ParseParams;
import connectivity.ConnectivityController;
import logging.Logger2;
import tests.CellFileFactory;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.live.Command;
import pl.rendator.rfcore.scheduler.DelayedExecutor;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.SignalSource;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class LiveController {

    public static final String TAG = "e";

    private String sessionId;

    private String lastSessionId;

    // id fetched before each live update
    private String aliveToken;

    // object id of the last received command
    private String objectId;

    /**
     * Report interval in milliseconds. A command's live interval replaces it after clamping to
     * between 10 s and 24 h, and the report sends it in seconds.
     */
    private int liveIntervalMs = 60000;

    /**
     * Gates only the posting of ticks; sendAlive itself still runs when this is false.
     */
    private boolean running = false;

    /**
     * One fixed instance, so postDelayed and cancelTick always refer to the same runnable.
     */
    private final Runnable liveTickRunnable = this::sendAlive;

    private final ContextManager deviceInfoProvider;

    private final ParseIdFetcher idProvider;

    private final ConnectivityController connectivityController;

    private final TestScheduler testScheduler;

    private final SignalSource signalSource;

    private final CellFileFactory commandFactory;

    private final CellFileUploader parseClient;

    private final GsmServiceManager serviceHelper;

    private final DelayedExecutor scheduler;

    private final SignalStore signalStore;

    private final RadioCommandHandler bandController;

    private final BandRestorer bandRestorer;

    private final SignalStore.Signal<?>[] liveSignals;

    @Inject
    public LiveController(ContextManager deviceInfoProvider, LocalBroadcastManager broadcastManager, ParseIdFetcher idProvider, ConnectivityController connectivityController, TestScheduler testScheduler, SignalSource signalSource, CellFileFactory commandFactory, CellFileUploader parseClient, GsmServiceManager serviceHelper, MainThreadDispatcher observerRegistry, @Named("SLEEPLESS") DelayedExecutor scheduler, LiveDataTransforms signalMapper, SignalStore signalStore, RadioCommandHandler bandController, BandRestorer bandRestorer) {
        this.deviceInfoProvider = deviceInfoProvider;
        this.idProvider = idProvider;
        this.connectivityController = connectivityController;
        this.testScheduler = testScheduler;
        this.signalSource = signalSource;
        this.commandFactory = commandFactory;
        this.parseClient = parseClient;
        this.serviceHelper = serviceHelper;
        this.scheduler = scheduler;
        this.signalStore = signalStore;
        this.bandController = bandController;
        this.bandRestorer = bandRestorer;
        liveSignals = new SignalStore.Signal<?>[]{signalStore.IS_CHARGING, signalStore.BATTERY_PERCENTAGE, signalStore.TEST_SCHEDULER_STATE, signalStore.RADIO_BANDS_CURRENT, signalStore.RADIO_BANDS_SELECTED, signalStore.RADIO_BANDS_SUPPORTED};

        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.rendator.sdk.scheduler.START");
        filter.addAction("pl.rendator.sdk.scheduler.STOP");
        filter.addAction("pl.rendator.rfcore.live.REFRESH");

        // All three actions lead to the same restart: drop the pending tick and report now.
        broadcastManager.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                restart();
            }

        }, filter);

        // distinctUntilChanged keeps repeated true values from restarting again. Only a change to
        // true triggers a report, and false does nothing.
        observerRegistry.observeForever(signalMapper.distinctUntilChanged(signalStore.PERMISSION_MINIMAL.getValue()), hasMinimalPermissions -> {
            if (Boolean.TRUE.equals(hasMinimalPermissions)) {
                restart();
            }
        });

        // The group observer only logs; it does not trigger a report.
        observerRegistry.observeForever(SignalStore.toLiveDataGroup(liveSignals), element -> {
            Logger2.debug(TAG, "Live extra info signal updated");
        });
    }

    private synchronized void rescheduleAlive() {
        cancelTick();
        scheduleNext();
    }

    /**
     * The normal delay is liveIntervalMs, or 30000 ms while no alive token has been fetched yet.
     */
    private synchronized void scheduleNext() {
        scheduleTick(aliveToken == null ? 30000L : liveIntervalMs);
    }

    /**
     * Fallback delay used while a report is in flight: 30000 ms with no token, otherwise the
     * interval plus 300000 ms, so an interval of 60000 gives 360000 ms.
     */
    private synchronized void scheduleBackoff() {
        scheduleTick(aliveToken == null ? 30000L : liveIntervalMs + 300000);
    }

    private void sendAlive() {
        Logger2.debug(TAG, "Updating live");
        // Posted before any network work, so a tick still comes if the id fetch or the cloud call
        // never finishes. A normal reschedule replaces it once either step completes.
        scheduleBackoff();
        idProvider.fetchId().onSuccessTask(idTask -> {
            // If fetchId fails, this block is skipped, aliveToken keeps its old value, and the
            // fault passes on to the continuation below.
            aliveToken = idTask.getResult();
            // Moves to the normal delay as soon as a token is held, before the cloud call is made.
            rescheduleAlive();
            ContextManager.DeviceStateSnapshot deviceState = deviceInfoProvider.getDeviceState();
            ParseParams liveData = new StatusReport(aliveToken, sessionId, liveIntervalMs / 1000, objectId, connectivityController.getStatus(), testScheduler, signalSource.getSnapshot(), deviceState.getSummary(), signalStore, liveSignals);
            return parseClient.callFunction("iamAlive", liveData.toParams());
        }).continueWith(task -> {
            Logger2.debug(TAG, "Live response " + !task.isFaulted());
            if (!task.isFaulted()) {
                // Both band components are told about a successful reply before its command is
                // read. A faulted reply skips them and the command entirely.
                bandController.onIamAliveSuccess();
                bandRestorer.onIamAliveSuccess();
                CommandMessage commandMessage = new CommandMessage(task.getResult());
                if (commandMessage.hasEmail()) {
                    updateSessionId(commandMessage.getEmail());
                }
                handleCommand(commandMessage.getCommand());
            }
            // Runs on success and failure alike, so heartbeats continue after a faulted call.
            rescheduleAlive();
            return null;
        });
    }

    /**
     * Sends one report right away even when stopped, but scheduleTick then posts nothing, so no
     * further ticks follow until start().
     */
    public synchronized void restart() {
        cancelTick();
        sendAlive();
    }

    public String getAliveId() {
        return aliveToken;
    }

    /**
     * Later calls are ignored while running. The first call reports at once, and the tick chain
     * starts from there.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        sendAlive();
    }

    /**
     * Cancels the pending tick, and through the running flag keeps a report already in flight from
     * posting a new one.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        cancelTick();
    }

    private synchronized void scheduleTick(long delayMs) {
        if (running) {
            scheduler.postDelayed(delayMs, liveTickRunnable);
        }
    }

    private synchronized void cancelTick() {
        scheduler.cancel(liveTickRunnable);
    }

    private void applyHighAccuracy(boolean enabled) {
        serviceHelper.getService().setHighAccuracy(enabled);
    }

    /**
     * A null command leaves all state untouched. Otherwise the steps run in this order: record the
     * object id for the next report, apply the interval, dispatch the action, schedule or test,
     * pass on band and RAT settings, then set high accuracy.
     */
    private void handleCommand(Command command) {
        if (command == null) {
            return;
        }
        objectId = command.getObjectId();
        if (command.hasLiveInterval()) {
            // Seconds become milliseconds, then the value is clamped; 5 s gives 5000, which is
            // raised to 10000.
            liveIntervalMs = clampInterval(command.getLiveInterval() * 1000);
        }
        dispatchCommand(command);
        if (command.hasRadioBands() || command.hasRadioRats()) {
            bandController.handleCommand(command);
        }
        if (command.hasHighAccuracy()) {
            applyHighAccuracy(command.getHighAccuracy());
        }
    }

    /**
     * At most one branch acts: an action wins, then a schedule, then a test, then a script. Each
     * earlier branch returns before the later ones are checked.
     */
    private void dispatchCommand(Command command) {
        if (command.hasAction()) {
            switch (command.getAction()) {
                case STOP:
                    testScheduler.stop();
                    connectivityController.stopTests();
                    break;
                case RESET_BANDS:
                    // continueWith runs restart whether the reset succeeded or failed, so the new
                    // band state is reported straight away.
                    bandController.resetToDefaults().continueWith(task -> {
                        restart();
                        return null;
                    });
                    break;
            }
            return;
        }
        if (command.hasSchedule()) {
            TestSchedule.Builder builder = new TestSchedule.Builder();
            if (command.hasScheduleInterval()) {
                // The schedule interval arrives in seconds and is stored in milliseconds. Absent
                // fields keep the builder's defaults, while test params are always set.
                builder.setInterval(command.getScheduleInterval() * 1000);
            }
            if (command.hasScheduleMinDistance()) {
                builder.setMinDistance(command.getScheduleMinDistance());
            }
            if (command.hasScheduleMaxCount()) {
                builder.setMaxCount(command.getScheduleMaxCount());
            }
            if (command.hasTest()) {
                builder.setTestType(command.getTest());
            }
            builder.setTestParams(command.getTestParams());
            testScheduler.start(builder.build());
            return;
        }
        // A test whose condition is not met falls through to the script check, which needs the
        // same condition, so nothing runs.
        if (command.hasTest() && command.getCondition().isMet()) {
            // Test types not listed here match no case, yet the branch still returns, so a script
            // in the same command is skipped.
            switch (command.getTest()) {
                case FULL:
                case FULL_AND_VKONTAKTE:
                case FULL_AND_VKONTAKTE_PRO:
                case FULL_AND_YOUTUBE:
                case FULL_AND_YOUTUBE_PRO:
                case FULL_AND_VIDEO:
                case FULL_AND_VIDEO_PRO:
                case PING:
                case VKONTAKTE:
                case VKONTAKTE_PRO:
                case YOUTUBE:
                case YOUTUBE_PRO:
                    connectivityController.runTest((BaseParseTest) commandFactory.createTest(command.getTest(), command.getTestParams(), command.getTestLoop()));
                    break;
                case FEEDBACK:
                    AppComponent.component.getFeedbackManager().requestFeedback("live " + command.getObjectId());
                    break;
            }
            return;
        }
        if (command.hasScript() && command.getCondition().isMet()) {
            connectivityController.runTest(commandFactory.createScriptTest(command.getScript().getScript(), command.getTestParams(), command.getTestLoop()));
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Only a new email replaces sessionId. A value set through setSessionId stays until the server
     * sends an email different from the last one it sent.
     */
    private void updateSessionId(String sessionId) {
        if (Objects.equals(lastSessionId, sessionId)) {
            return;
        }
        this.sessionId = sessionId;
        lastSessionId = sessionId;
    }

    /**
     * Keeps the interval between 10000 ms and 86400000 ms (24 hours); 5000 becomes 10000 and
     * 100000000 becomes 86400000.
     */
    private int clampInterval(int intervalMs) {
        if (intervalMs < 10000) {
            return 10000;
        }
        if (intervalMs > 86400000) {
            return 86400000;
        }
        return intervalMs;
    }

}
