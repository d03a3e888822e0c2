/*
 * A registry of named, observable signals covering radio, connectivity, battery, location,
 * permission and app state. Each public Signal field wraps a MediatorLiveData. At construction,
 * reflection collects those fields into values and names each by turning the field name into camel
 * case. Producers attach live data with registerSignal. Consumers observe getValue(), look signals
 * up with forName, or serialize a chosen set with toJSON, and subclasses decide how each value
 * type is written.
 */
package pl.rendator.rfcore.signal;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import battery.BatteryInfo;

import cells.CellInfo;

import connection.ConnectionState;
import connection.ConnectionType;

import app.livedata.GroupedLiveData;

import location.LocationFix;

import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.sdk.v2.litescanner.LiteScannerMeasurement;
import pl.rendator.sdk.v2.radio.RadioBand;
import pl.rendator.sdk.v2.wifi.WifiScanResult;

import reflection.ReflectionHelper;
import reflection.ReflectionInvoker;

import schedule.SleeplessScheduler;

import logging.Logger2;

@Singleton
public class SignalStore {

    private static final String TAG = SignalStore.class.getSimpleName();

    /**
     * The mediator is the stable object consumers observe, and sources are attached to it later,
     * so observers can subscribe before any producer registers. The name is set only by the
     * store's reflection pass, so a Signal built elsewhere has a null name.
     */
    public static class Signal<T> {
        private String name;
        private final MediatorLiveData<T> value;

        public Signal(MediatorLiveData<T> value) {
            this.value = value;
        }

        /**
         * Uses a plain mediator, so getValue().getValue() stays null until a source emits.
         */
        public Signal() {
            this(new MediatorLiveData<T>());
        }

        private void setName(String name) {
            this.name = toCamelCase(name);
        }

        /**
         * Each call adds one more source, and changes from every added source are forwarded. Each
         * value::setValue is a new observer instance, so adding the same LiveData twice to one
         * signal makes addSource throw.
         */
        private void setValue(LiveData<T> liveData) {
            value.addSource(liveData, value::setValue);
            // When someone already observes the signal, the source's current value is also posted;
            // postValue delivers it later on the main thread.
            if (value.hasActiveObservers()) {
                value.postValue(liveData.getValue());
            }
        }

        /**
         * Lowercases, splits on underscores, skips empty fragments and capitalizes every fragment
         * after the first. Examples: "DATA_NR_STATE" becomes "dataNrState", "LAST_10_CELLS"
         * becomes "last10Cells", and "_A__B" becomes "aB".
         */
        private String toCamelCase(String underStrike) {
            StringBuilder builder = new StringBuilder();
            String[] fragments = underStrike.toLowerCase().split("_");
            for (String fragment : fragments) {
                String f = fragment.trim();
                if (!f.isEmpty()) {
                    if (builder.length() == 0) {
                        builder.append(f);
                    } else {
                        builder.append(f.substring(0, 1).toUpperCase());
                        builder.append(f.substring(1));
                    }
                }
            }
            return builder.toString();
        }

        public String getName() {
            return name;
        }

        public LiveData<T> getValue() {
            return value;
        }

        public void toJSON(JSONObject json) throws JSONException {
            // JSONObject.put with a null value removes the key, so an unset plain signal is left
            // out of the output.
            json.put(name, value.getValue());
        }

        @Override
        public String toString() {
            // Ends with a newline, so joined toString outputs list one signal per line.
            return name + ":" + value.getValue() + "\n";
        }

        // Returns the default value while no value has been set

        private static class DefaultValueLiveData<T> extends MediatorLiveData<T> {

            private final T defaultValue;

            private DefaultValueLiveData(T defaultValue) {
                this.defaultValue = defaultValue;
            }

            /**
             * Only direct reads see the default. Observers still receive the values that were
             * actually set, and a value set back to null also reads as the default.
             */
            @Override
            public T getValue() {
                T value = super.getValue();
                return value != null ? value : defaultValue;
            }

        }
    }

    /**
     * Writes the constant's name under the signal's name, and writes nothing when the value is
     * null.
     */
    private static class EnumSignal<T extends Enum<?>> extends Signal<T> {
        public EnumSignal(MediatorLiveData<T> value) {
            super(value);
        }

        public EnumSignal() {
            super();
        }

        @Override
        public void toJSON(JSONObject json) throws JSONException {
            // For signals created with a default, an unset value reads as that default. Example:
            // NETWORK_TYPE writes "UNKNOWN" instead of being left out.
            Enum e = getValue().getValue();
            if (e != null) {
                json.put(getName(), e.name());
            }
        }
    }

    /**
     * Reads false until a source sets a value.
     */
    public final Signal<Boolean> API_QMI = new Signal<>(new Signal.DefaultValueLiveData<>(false));
    public final Signal<Integer> DATA_REGISTRATION_STATE = new Signal<>();

    /**
     * Always writes its key. A null list becomes an empty array, and null elements or elements
     * that convert to null are skipped. Example: [a, null, b] where b converts to null gives [a's
     * element].
     */
    private abstract static class ListSignal<T> extends Signal<List<T>> {
        @Override
        public void toJSON(JSONObject json) throws JSONException {
            JSONArray arr = new JSONArray();
            List<T> value = getValue().getValue();
            if (value != null) {
                for (T t : value) {
                    if (t != null) {
                        Object element = toElement(t);
                        if (element != null) {
                            arr.put(element);
                        }
                    }
                }
            }
            json.put(getName(), arr);
        }

        protected abstract Object toElement(T t);
    }

    /**
     * Reads and serializes as UNKNOWN until a producer supplies a value.
     */
    public final Signal<VoiceRegistrationState> VOICE_REGISTRATION_STATE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(VoiceRegistrationState.UNKNOWN));
    public final Signal<Integer> CHANNEL_NUMBER = new Signal<>();
    public final Signal<Boolean> MANUAL_NETWORK_SELECTION = new Signal<>();
    public final Signal<Integer> DATA_NETWORK_REGISTRATION_STATE = new Signal<>();

    /**
     * Writes four flat boolean keys instead of one key under its own name.
     */
    public final Signal<ParseTypeConverter.DataSpecificInfo> DATA_SPECIFIC_INFO = new DataSpecificInfoSignal();

    public final Signal<DataNrState> DATA_NR_STATE = new EnumSignal<>();

    /**
     * Whether an activity of the app is currently in the foreground
     */
    public final Signal<Boolean> SYSTEM_FOREGROUND = new Signal<>(new Signal.DefaultValueLiveData<>(false));
    public final Signal<Activity> SYSTEM_ACTIVITY = new Signal<>();
    public final Signal<Boolean> IS_CONNECTED = new Signal<>();
    public final Signal<Boolean> IS_CELLULAR = new Signal<>();
    public final Signal<String> APN = new Signal<>();
    public final Signal<Integer> STRENGTH = new Signal<>();
    public final Signal<Integer> LAC = new Signal<>();
    public final Signal<Long> CID = new Signal<>();
    public final Signal<List<CellInfo>> CELLS = new CellListSignal();
    public final Signal<List<CellInfo>> LAST_10_CELLS = new CellListSignal();

    public final Signal<CellInfo> REGISTERED_CELL = new RegisteredCellSignal();

    /**
     * Writes the flat keys simOperator, simCountryIso and simOperatorName; the signal's own name
     * never appears in the JSON.
     */
    public final Signal<SimMonitor.SimData> SIM_DATA = new SimInfoSignal();

    public final Signal<ParseUser> USER = new Signal<>();

    public final Signal<NetworkType> NETWORK_TYPE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(NetworkType.UNKNOWN));

    public final Signal<ConnectionType> CONNECTION_TYPE = new EnumSignal<>();
    public final Signal<ConnectionState> CONNECTION_STATE = new EnumSignal<>(new Signal.DefaultValueLiveData<>(ConnectionState.UNKNOWN));
    public final Signal<Boolean> PERMISSION_MINIMAL = new Signal<>();
    public final Signal<Boolean> PERMISSION_OBLIGATORY = new Signal<>();
    public final Signal<Boolean> PERMISSION_STORAGE = new Signal<>();
    public final Signal<Boolean> PERMISSION_USAGE = new Signal<>();
    public final Signal<Boolean> PERMISSION_ALERT = new Signal<>();
    public final Signal<Boolean> PERMISSION_LOCATION = new Signal<>();
    /**
     * Writes seven flat location keys; nothing is written when no fix is set.
     */
    public final Signal<LocationFix> LOCATION = new LocationSignal();
    public final Signal<TestScheduler.State> TEST_SCHEDULER_STATE = new EnumSignal<>();

    public final Signal<SleeplessScheduler.SchedulerMode> SLEEPLESS_SCHEDULER_TYPE = new EnumSignal<>();

    public final Signal<Boolean> IS_CHARGING = new Signal<>();
    public final Signal<Integer> BATTERY_PERCENTAGE = new Signal<>();
    public final Signal<Integer> BATTERY_TEMPERATURE_CELSIUS = new Signal<>();
    public final Signal<BatteryInfo> BATTERY_INFO = new BatteryInfoSignal();

    /**
     * This and the Wi-Fi signal below are plain Signals, not ListSignals, so the list is handed to
     * JSONObject.put without conversion.
     */
    public final Signal<List<LiteScannerMeasurement>> LITE_SCANNER_MEASUREMENTS = new Signal<>();

    public final Signal<List<WifiScanResult>> WIFI_SCANNER_MEASUREMENTS = new Signal<>();

    /**
     * These three serialize as JSON arrays of the enum constant names.
     */
    public final Signal<List<RadioBand>> RADIO_BANDS_CURRENT = new EnumListSignal<>();
    public final Signal<List<RadioBand>> RADIO_BANDS_SELECTED = new EnumListSignal<>();
    public final Signal<List<RadioBand>> RADIO_BANDS_SUPPORTED = new EnumListSignal<>();

    /**
     * Filled once, in the constructor. The order follows what the reflection helper returns.
     */
    public final List<Signal<?>> values;

    @Inject
    public SignalStore(ReflectionHelper reflectionHelper) {
        // Field initializers run before the constructor body, so every Signal field is already set
        // when reflection reads it.
        values = addPredefinedSignals(reflectionHelper);
    }

    /**
     * reflection
     */
    private List<Signal<?>> addPredefinedSignals(ReflectionHelper reflectionHelper) {
        List<Signal<?>> signals = new ArrayList<>();
        Field[] fields = reflectionHelper.getFields(getClass());
        if (fields == null) {
            return signals;
        }
        for (Field f : fields) {
            // This test matches fields whose declared type is Signal itself or a supertype of it.
            // A field declared with a subclass type such as EnumSignal would not match. Every
            // signal field here is declared as Signal, so all of them are collected.
            if (f.getType().isAssignableFrom(Signal.class)) {
                // there is generic type, but we are not interested here
                Signal<?> signal = ReflectionInvoker.getFieldValue(f, this, Signal.class);
                if (signal == null) {
                    // A field that yields null is logged and skipped, so that signal gets no name
                    // and is not in values.
                    Logger2.error(TAG, "Error adding " + f.getName());
                } else {
                    signal.setName(f.getName());
                    signals.add(signal);
                }
            }
        }
        return signals;
    }

    /**
     * Adds each signal's mediator as a source of a new group; this overload takes varargs and the
     * next takes an Iterable.
     */
    public static GroupedLiveData toLiveDataGroup(Signal<?>... signal) {
        GroupedLiveData group = new GroupedLiveData();
        for (Signal<?> s : signal) {
            LiveData<?> value = s.getValue();
            group.addSource(value);
        }
        return group;
    }

    public static GroupedLiveData toLiveDataGroup(Iterable<Signal<?>> signal) {
        GroupedLiveData group = new GroupedLiveData();
        for (Signal<?> s : signal) {
            LiveData<?> value = s.getValue();
            group.addSource(value);
        }
        return group;
    }

    /**
     * Linear scan for an exact camel-case match, for example forName("batteryPercentage"). Unknown
     * names and upper-case field names return null. Every signal in values had its name set before
     * it was added.
     */
    public Signal<?> forName(String name) {
        for (Signal<?> signal : values) {
            if (signal.name.equals(name)) {
                return signal;
            }
        }
        return null;
    }

    public <T> void registerSignal(Signal<T> signal, LiveData<T> liveData) {
        // See Signal.setValue: each registration adds another source.
        signal.setValue(liveData);
    }

    /**
     * All signals write into one shared object, so a later signal with the same key overwrites an
     * earlier one. Example: IS_CHARGING writes "isCharging", and BATTERY_INFO listed after it
     * replaces that value. A JSONException from one signal is logged and the rest still run.
     */
    public JSONObject toJSON(Signal<?>[] signals) {
        JSONObject json = new JSONObject();
        for (Signal<?> signal : signals) {
            try {
                signal.toJSON(json);
            } catch (JSONException e) {
                Logger2.warn(TAG, "Error converting signal " + signal.getName() + " to JSON " + e.getMessage());
            }
        }
        return json;
    }

    //region custom signals

    private static class CellListSignal extends ListSignal<CellInfo> {

        @Override
        protected JSONObject toElement(CellInfo cellInfo) {
            return cellInfo.toJson();
        }
    }

    private static class RegisteredCellSignal extends Signal<CellInfo> {
        @Override
        public void toJSON(JSONObject json) throws JSONException {
            CellInfo cellInfo = getValue().getValue();
            // A null cell is passed as null, which removes the key, so an unset registered cell is
            // left out.
            json.put(getName(), cellInfo == null ? null : cellInfo.toJson());
        }
    }

    private static class SimInfoSignal extends Signal<SimMonitor.SimData> {
        @Override
        public void toJSON(JSONObject json) throws JSONException {
            SimMonitor.SimData value = getValue().getValue();
            if (value == null)
                return;
            json.put("simOperator", value.operator);
            json.put("simCountryIso", value.countryIso);
            json.put("simOperatorName", value.operatorName);
        }
    }

    private static class LocationSignal extends Signal<LocationFix> {
        /**
         * Overrides Signal.toJSON even without the annotation, because the signature matches.
         */
        public void toJSON(JSONObject json) throws JSONException {
            LocationFix value = getValue().getValue();
            if (value == null)
                return;
            json.put("createdAt", value.getCreatedAt());
            json.put("fixAt", value.getFixAt());
            json.put("latitude", value.getLatitude());
            json.put("longitude", value.getLongitude());
            json.put("accuracy", value.getAccuracy());
            json.put("provider", value.getProvider());
            json.put("mockEnabled", value.isMockEnabled());
        }
    }

    private static class BatteryInfoSignal extends Signal<BatteryInfo> {
        @Override
        public void toJSON(JSONObject json) throws JSONException {
            BatteryInfo batteryInfo = getValue().getValue();
            if (batteryInfo == null)
                return;

            // Writes three flat keys. Their names can clash with separate signals such as
            // IS_CHARGING when both are serialized together.
            int batteryPercentage = batteryInfo.getPercentage();
            boolean isCharging = batteryInfo.isCharging();
            int temperatureCelsius = batteryInfo.getTemperatureCelsius();

            json.put("batteryPercentage", batteryPercentage);
            json.put("isCharging", isCharging);
            json.put("temperatureCelsius", temperatureCelsius);
        }
    }

    private static class DataSpecificInfoSignal extends Signal<ParseTypeConverter.DataSpecificInfo> {
        @Override
        public void toJSON(JSONObject json) throws JSONException {
            ParseTypeConverter.DataSpecificInfo dataSpecificInfo = getValue().getValue();
            if (dataSpecificInfo == null)
                return;

            // Writes the four flags flat at the top level of the JSON object.
            json.put("isDcNrRestricted", dataSpecificInfo.isDcNrRestricted);
            json.put("isEnDcAvailable", dataSpecificInfo.isEnDcAvailable);
            json.put("isNrAvailable", dataSpecificInfo.isNrAvailable);
            json.put("isUsingCarrierAggregation", dataSpecificInfo.isUsingCarrierAggregation);
        }
    }

    /**
     * ListSignal already skips null elements before calling toElement, so the null check here only
     * matters for direct calls.
     */
    private static class EnumListSignal<T extends Enum<T>> extends ListSignal<T> {
        @Override
        protected Object toElement(T t) {
            // enums are written by name
            if (t == null)
                return null;
            return t.name();
        }
    }
    //endregion
}
