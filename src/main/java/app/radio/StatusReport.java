/*
 * Builds the key/value status payload for one report: the fixed version 5 and the current date, an
 * optional id, email and lastCommandId, the push interval, telemetry fields read from a
 * SignalData, coded test and scheduler states, and a JSON string of selected signals. Nullable
 * inputs other than signalStore are either skipped or sent as code 0.
 */
package app.radio;

import java.util.Date;

import app.parse.ParseParams;
import app.telemetry.TelemetryField;
import app.telemetry.TelemetrySink;
import net.dalvetix.ResultListener;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.signal.SignalData;
import pl.rendator.rfcore.signal.SignalStore;

public class StatusReport extends ParseParams {
    private static enum TestState {
        /**
         * Codes sent as testState: 0 with no result listener, 1 when it is not testing, 2 when it
         * is testing.
         */
        UNKNOWN(0), IDLE(1), TESTING(2);

        private final int code;

        TestState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private static enum SchedulerState {
        /**
         * Codes sent as schedulerState: 0 with no scheduler, 1 when it is stopped, 2 when it is
         * started.
         */
        UNKNOWN(0), STOPPED(1), STARTED(2);

        private final int code;

        SchedulerState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public StatusReport(String deviceInternalId, String email, int pushInterval, String lastCommandId,
                        ResultListener<?> resultListener, TestScheduler scheduler, SignalData extras, TelemetryField<?>[] fields,
                        SignalStore signalStore, SignalStore.Signal<?>[] signals) {
        put("version", 5);
        put("date", new Date());
        if (deviceInternalId != null) {
            put("id", deviceInternalId);
        }
        addSourceValues(extras, fields);
        if (email != null)
            put("email", email);
        put("interval", pushInterval);
        if (lastCommandId != null) {
            put("lastCommandId", lastCommandId);
        }

        TestState testState = TestState.UNKNOWN;
        if (resultListener != null) {
            // With a listener that reports isTesting true, testState becomes TESTING and 2 is
            // sent.
            testState = resultListener.isTesting() ? TestState.TESTING : TestState.IDLE;
        }
        put("testState", testState.getCode());

        SchedulerState schedState = SchedulerState.UNKNOWN;
        if (scheduler != null) {
            schedState = scheduler.isStarted() ? SchedulerState.STARTED : SchedulerState.STOPPED;
        }
        put("schedulerState", schedState.getCode());

        // signalStore is dereferenced without a check, so it must be non-null. signals is passed
        // through as given, and the JSON is stored in its string form.
        put("extraInfo", signalStore.toJSON(signals).toString());
    }

    private void addSourceValues(SignalData signalData, TelemetryField<?>[] fields) {
        // Telemetry is skipped entirely when either input is null, with no error.
        if (signalData == null || fields == null)
            return;

        // An adapter that lets each TelemetryField write typed values straight into this report.
        // Every typed method calls put with the same key and the boxed value unchanged.
        TelemetrySink sink = new TelemetrySink() {
            @Override
            public void putInt(String key, Integer value) {
                StatusReport.this.put(key, value);
            }

            @Override
            public void putLong(String key, Long value) {
                StatusReport.this.put(key, value);
            }

            @Override
            public void putDouble(String key, Double value) {
                StatusReport.this.put(key, value);
            }

            @Override
            public void putString(String key, String value) {
                StatusReport.this.put(key, value);
            }

            @Override
            public void putBoolean(String key, Boolean value) {
                StatusReport.this.put(key, value);
            }
        };

        // Fields write in array order, and each one decides which keys and values it takes from
        // signalData.
        for (TelemetryField<?> field : fields) {
            field.writeTo(signalData, sink);
        }
    }
}
