/*
 * Defines a closed set of named, typed fields that each copy one value between a SignalEntry and a
 * flat record. Every constant is an anonymous subclass that supplies readRaw, to pull its value
 * out of an entry, and writeRaw, to put one back. As each constant is initialized, register
 * appends it to a shared list and a name-keyed map, so fieldArray keeps declaration order and
 * fromJsonArray can resolve names to fields. readFrom moves one value from a RecordReader into an
 * entry through the inherited readValue, and writeTo moves one value from an entry into a
 * RecordWriter through writeValue. Both log and swallow any Exception.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.rendator.rfcore.signal.NetworkType;
import pl.rendator.rfcore.signal.ServiceStateType;
import pl.rendator.rfcore.signal.SignalEntry;

import app.injection.ContextManager;
import logging.Logger2;
import network.ConnectionType;
import network.NetworkState;

/**
 * TRaw is the Java type that readRaw returns and writeRaw accepts, and it matches the FieldType
 * given to the constructor. Both constructors are private, so only anonymous subclasses written
 * inside this class body can create fields, and every instance is one of the constants declared
 * here.
 */
public abstract class TelemetryField<TRaw> extends BaseField<TRaw> {
    /**
     * Tag that readFrom and writeTo pass to Logger2.error.
     */
    private static final String logTag = "h";
    /**
     * Filled by register in declaration order while the static initializers run. It must stay
     * declared above the first register call: Java runs static initializers top to bottom, so if
     * it sat lower it would still be null when register first touched it, and class initialization
     * would fail.
     */
    private final static List<TelemetryField<?>> allFields = new ArrayList<>();
    /**
     * Maps each field's registered name to its instance for fromJsonArray. The keys are the
     * strings passed to the constructors, not the Java constant names. A second field registered
     * under a name already present would replace the first one here, while both would stay in
     * allFields.
     */
    private final static Map<String, TelemetryField<?>> fieldsByName = new HashMap<>();

    /**
     * Holds the record key. readRaw always yields null and writeRaw ignores its input, so readFrom
     * never changes the entry and writeTo always hands null to writeValue. It is the only
     * registered field left out of defaultFields.
     */
    public static final TelemetryField<Long> id = register(new TelemetryField<Long>("_id", FieldType.LONG, "primary key autoincrement") {
        @Override
        protected void writeRaw(SignalEntry entry, Long value) {
        }

        @Override
        protected Long readRaw(SignalEntry entry) {
            return null;
        }
    });

    /**
     * Carries the entry's own date, read through getDate. The position's time is a separate value,
     * handled by posDate.
     */
    public static final TelemetryField<Long> date = register(new TelemetryField<Long>("date", FieldType.LONG, "not null") {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getDate();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Long value) {
            // The conditional turns null into 0, so the entry never receives a null date; for
            // example, a record with no date value leaves the entry's date at 0.
            entry.setDate(value == null ? 0 : value);
        }
    });

    /**
     * Most fields from here down follow one pattern. readRaw walks a getter chain to a holder and
     * returns its getValue, and writeRaw passes the value, null included, to the same holder's
     * setValue. If any link in a chain returned null, the call would throw; readFrom or writeTo
     * would then catch and log that exception instead of letting it propagate.
     */
    public static final TelemetryField<Long> posDate = register(new TelemetryField<Long>("posDate", FieldType.LONG) {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getPosition().getTime().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Long value) {
            entry.getPosition().getTime().setValue(value);
        }
    });

    public static final TelemetryField<Double> posLatitude = register(new TelemetryField<Double>("posLatitude", FieldType.DOUBLE) {
        @Override
        protected Double readRaw(SignalEntry entry) {
            return entry.getPosition().getLatitude().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Double value) {
            entry.getPosition().getLatitude().setValue(value);
        }
    });

    public static final TelemetryField<Double> posLongitude = register(new TelemetryField<Double>("posLongitude", FieldType.DOUBLE) {
        @Override
        protected Double readRaw(SignalEntry entry) {
            return entry.getPosition().getLongitude().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Double value) {
            entry.getPosition().getLongitude().setValue(value);
        }
    });

    public static final TelemetryField<Integer> posAccuracy = register(new TelemetryField<Integer>("posAccuracy", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getPosition().getAccuracy().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            entry.getPosition().getAccuracy().setValue(value);
        }
    });

    public static final TelemetryField<Boolean> posIsMock = register(new TelemetryField<Boolean>("posIsMock", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getPosition().getIsMock().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Boolean value) {
            entry.getPosition().getIsMock().setValue(value);
        }
    });

    public static final TelemetryField<Boolean> posMockEnabled = register(new TelemetryField<Boolean>("posMockEnabled", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getPosition().getMockEnabled().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Boolean value) {
            entry.getPosition().getMockEnabled().setValue(value);
        }
    });

    public static final TelemetryField<String> netCountry = register(new TelemetryField<String>("netCountry", FieldType.STRING) {
        @Override
        protected String readRaw(SignalEntry entry) {
            return entry.getNetwork().getCountry().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, String value) {
            entry.getNetwork().getCountry().setValue(value);
        }
    });

    public static final TelemetryField<String> netOperator = register(new TelemetryField<String>("netOperator", FieldType.STRING) {
        @Override
        protected String readRaw(SignalEntry entry) {
            return entry.getNetwork().getOperator().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, String value) {
            entry.getNetwork().getOperator().setValue(value);
        }
    });

    public static final TelemetryField<Integer> netType = register(new TelemetryField<Integer>("netType", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            // Stores the network type as its int code by unwrapping the enum's value field. If
            // getValue() returned null, this dereference would throw, and writeTo would log the
            // failure instead of writing the field.
            return entry.getNetwork().getType().getValue().value;
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            // writeRaw maps the int back through NetworkType.fromValue, so a round trip depends on
            // fromValue accepting every code that value can produce.
            entry.getNetwork().getType().setValue(NetworkType.fromValue(value));
        }
    });

    public static final TelemetryField<Boolean> netIsRoaming = register(new TelemetryField<Boolean>("netIsRoaming", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getNetwork().getIsRoaming().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Boolean value) {
            entry.getNetwork().getIsRoaming().setValue(value);
        }
    });

    public static final TelemetryField<Integer> netCallState = register(new TelemetryField<Integer>("netCallState", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getNetwork().getCallState().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            entry.getNetwork().getCallState().setValue(value);
        }
    });

    public static final TelemetryField<Integer> netDataActivity = register(new TelemetryField<Integer>("netDataActivity", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getNetwork().getDataActivity().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            entry.getNetwork().getDataActivity().setValue(value);
        }
    });

    public static final TelemetryField<Integer> netDataState = register(new TelemetryField<Integer>("netDataState", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getNetwork().getDataState().getValue();
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            entry.getNetwork().getDataState().setValue(value);
        }
    });

    public static final TelemetryField<Integer> netConnectionState = register(new TelemetryField<Integer>("netConnectionState", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            // Reads through getLatestValue but writes through setValue. It then converts between
            // NetworkState and its int code the same way netType does.
            return entry.getNetwork().getConnectionState().getLatestValue().value;
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            entry.getNetwork().getConnectionState().setValue(NetworkState.fromValue(value));
        }
    });

    public static final TelemetryField<Integer> netConType = register(new TelemetryField<Integer>("netConType", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            // Uses the same int-code mapping as netType, here with ConnectionType.fromValue on
            // write.
            return entry.getNetwork().getConnectionType().getValue().value;
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            entry.getNetwork().getConnectionType().setValue(ConnectionType.fromValue(value));
        }
    });

    public static final TelemetryField<Integer> netServiceState = register(new TelemetryField<Integer>("netServiceState", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            // Uses the same int-code mapping as netType, here with ServiceStateType.fromValue on
            // write.
            return entry.getNetwork().getServiceState().getValue().value;
        }

        @Override
        protected void writeRaw(SignalEntry entry, Integer value) {
            entry.getNetwork().getServiceState().setValue(ServiceStateType.fromValue(value));
        }
    });

    /**
     * Reading and writing are not symmetric. writeRaw always stores the given id, but readRaw
     * checks the setting through ContextManager on every call. While collection is off, a stored
     * id is therefore never handed to writeValue.
     */
    public static final TelemetryField<String> netSubscriberId = register(new TelemetryField<String>("netSubscriberId", FieldType.STRING) {
        @Override
        protected String readRaw(SignalEntry entry) {
            String netSubscrId = entry.getNetwork().getSubscriberId().getValue();

            //The subscriber id is only returned if the user allowed its collection
            boolean userAllowedImeiAndImsiCollection = ContextManager.getInstance().getSettings().isImeiAndImsiCollectionAllowed();
            // Blanks to an empty string rather than null. For example, with the setting off, a
            // stored id reaches writeValue as an empty string.
            if( !userAllowedImeiAndImsiCollection )
                netSubscrId = "";

            return netSubscrId;
        }

        @Override
        protected void writeRaw(SignalEntry entry, String value) {
            // Stores the value whatever the setting is, so an id read from a record is kept in the
            // entry even while collection is off.
            entry.getNetwork().getSubscriberId().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigCdmaDbm = register(new TelemetryField<Integer>("sigCdmaDbm", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getCdmaDbm().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getCdmaDbm().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigCdmaEcio = register(new TelemetryField<Integer>("sigCdmaEcio", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getCdmaEcio().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getCdmaEcio().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigEvdoDbm = register(new TelemetryField<Integer>("sigEvdoDbm", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getEvdoDbm().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getEvdoDbm().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigEvdoEcio = register(new TelemetryField<Integer>("sigEvdoEcio", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getEvdoEcio().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getEvdoEcio().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigEvdoSnr = register(new TelemetryField<Integer>("sigEvdoSnr", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getEvdoSnr().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getEvdoSnr().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigGsmSignalStrength = register(new TelemetryField<Integer>("sigGsmSignalStrength", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getGsmSignalStrength().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getGsmSignalStrength().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigGsmBitErrorRate = register(new TelemetryField<Integer>("sigGsmBitErrorRate", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getGsmBitErrorRate().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getGsmBitErrorRate().setValue(value);
        }
    });

    public static final TelemetryField<Boolean> sigIsGsm = register(new TelemetryField<Boolean>("sigIsGsm", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getSignal().getIsGsm().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Boolean value) {
            entry.getSignal().getIsGsm().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigLteSignalStrength = register(new TelemetryField<Integer>("sigLteSignalStrength", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getLteSignalStrength().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getLteSignalStrength().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigLteCqi = register(new TelemetryField<Integer>("sigLteCqi", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getLteCqi().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getLteCqi().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigLteRsrp = register(new TelemetryField<Integer>("sigLteRsrp", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getLteRsrp().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getLteRsrp().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigLteRsrq = register(new TelemetryField<Integer>("sigLteRsrq", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getLteRsrq().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getLteRsrq().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigLteRssnr = register(new TelemetryField<Integer>("sigLteRssnr", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getLteRssnr().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getLteRssnr().setValue(value);
        }
    });

    public static final TelemetryField<Boolean> cellIsGsm = register(new TelemetryField<Boolean>("cellIsGsm", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getCell().getIsGsm().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Boolean value) {
            entry.getCell().getIsGsm().setValue(value);
        }
    });

    public static final TelemetryField<Integer> cellCid = register(new TelemetryField<Integer>("cellCid", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            // The entry keeps the cell id as a Long, but this field is declared INT, so the value
            // has to be converted in both directions.
            Long cid = entry.getCell().getCid().getValue();
            // intValue keeps only the low 32 bits: 4294967297L reads as 1, and 2147483648L reads
            // as -2147483648. A null id stays null.
            return cid != null ? Integer.valueOf(cid.intValue()) : null;
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            // Widening back to Long is exact; for example, -1 becomes -1L. So only entry ids that
            // fit in an int survive a read-then-write round trip unchanged.
            entry.getCell().getCid().setValue(value != null ? Long.valueOf(value.longValue()) : null);
        }
    });

    public static final TelemetryField<Integer> cellLac = register(new TelemetryField<Integer>("cellLac", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getCell().getLac().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getCell().getLac().setValue(value);
        }
    });

    public static final TelemetryField<Integer> cellPsc = register(new TelemetryField<Integer>("cellPsc", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getCell().getPsc().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getCell().getPsc().setValue(value);
        }
    });

    public static final TelemetryField<Boolean> cellIsCdma = register(new TelemetryField<Boolean>("cellIsCdma", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getCell().getIsCdma().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Boolean value) {
            entry.getCell().getIsCdma().setValue(value);
        }
    });

    public static final TelemetryField<Integer> cellBaseStationId = register(new TelemetryField<Integer>("cellBaseStationId", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getCell().getBaseStationId().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getCell().getBaseStationId().setValue(value);
        }
    });

    /**
     * Registered under the name "celLNetworkId", which differs from the constant name
     * cellNetworkId. fromJsonArray looks fields up by this exact string, so changing it changes
     * which names resolve to this field.
     */
    public static final TelemetryField<Integer> cellNetworkId = register(new TelemetryField<Integer>("celLNetworkId", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getCell().getNetworkId().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getCell().getNetworkId().setValue(value);
        }
    });

    public static final TelemetryField<Integer> cellSystemId = register(new TelemetryField<Integer>("cellSystemId", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getCell().getSystemId().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getCell().getSystemId().setValue(value);
        }
    });

    public static final TelemetryField<Boolean> sysInteractive = register(new TelemetryField<Boolean>("sysInteractive", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getSystem().getInteractive().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Boolean value) {
            entry.getSystem().getInteractive().setValue(value);
        }
    });

    public static final TelemetryField<Boolean> sysPower = register(new TelemetryField<Boolean>("sysPower", FieldType.BOOLEAN) {
        @Override
        protected Boolean readRaw(SignalEntry entry) {
            return entry.getSystem().getPower().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Boolean value) {
            entry.getSystem().getPower().setValue(value);
        }
    });

    public static final TelemetryField<Integer> sigDbm = register(new TelemetryField<Integer>("sigDbm", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getSignal().getDbm().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getSignal().getDbm().setValue(value);
        }
    });

    public static final TelemetryField<Long> trfRx = register(new TelemetryField<Long>("trfRx", FieldType.LONG) {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getTraffic().getRx().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Long value) {
            entry.getTraffic().getRx().setValue(value);
        }
    });

    public static final TelemetryField<Long> trfTx = register(new TelemetryField<Long>("trfTx", FieldType.LONG) {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getTraffic().getTx().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Long value) {
            entry.getTraffic().getTx().setValue(value);
        }
    });

    public static final TelemetryField<Long> trfRxMobile = register(new TelemetryField<Long>("trfRxMobile", FieldType.LONG) {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getTraffic().getRxMobile().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Long value) {
            entry.getTraffic().getRxMobile().setValue(value);
        }
    });

    public static final TelemetryField<Long> trfTxMobile = register(new TelemetryField<Long>("trfTxMobile", FieldType.LONG) {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getTraffic().getTxMobile().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Long value) {
            entry.getTraffic().getTxMobile().setValue(value);
        }
    });

    public static final TelemetryField<Long> trfRxSpeed = register(new TelemetryField<Long>("trfRxSpeed", FieldType.LONG) {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getTraffic().getRxSpeed().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Long value) {
            entry.getTraffic().getRxSpeed().setValue(value);
        }
    });

    public static final TelemetryField<Long> trfTxSpeed = register(new TelemetryField<Long>("trfTxSpeed", FieldType.LONG) {
        @Override
        protected Long readRaw(SignalEntry entry) {
            return entry.getTraffic().getTxSpeed().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Long value) {
            entry.getTraffic().getTxSpeed().setValue(value);
        }
    });

    public static final TelemetryField<String> cellAll = register(new TelemetryField<String>("cellAll", FieldType.STRING) {
        @Override
        protected String readRaw(SignalEntry entry) {
            JSONArray json = entry.getCell().getAllCells();
            // The cell list is serialized to JSON text with JSONArray.toString. A missing list
            // reads as null rather than "[]".
            return json == null ? null : json.toString();
        }

        @Override
        public void writeRaw(SignalEntry entry, String value) {
            JSONArray json;
            // A null value or text that fails to parse is replaced by an empty array, so the cell
            // list is always set to some array. No error is reported for this.
            try {
                json = value == null ? new JSONArray() : new JSONArray(value);
            } catch (JSONException ignored) {
                json = new JSONArray();
            }
            // A write of null stores an empty array. A null list read from one entry and written
            // into another therefore becomes an empty array.
            entry.getCell().setAllCells(json);
        }
    });

    public static final TelemetryField<Integer> cellArfcn = register(new TelemetryField<Integer>("cellArfcn", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getCell().getArfcn().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getCell().getArfcn().setValue(value);
        }
    });

    public static final TelemetryField<Integer> cellBsic = register(new TelemetryField<Integer>("cellBsic", FieldType.INT) {
        @Override
        protected Integer readRaw(SignalEntry entry) {
            return entry.getCell().getBsic().getValue();
        }

        @Override
        public void writeRaw(SignalEntry entry, Integer value) {
            entry.getCell().getBsic().setValue(value);
        }
    });

    public static final TelemetryField<String> extraInfo = register(new TelemetryField<String>("extraInfo", FieldType.STRING) {
        @Override
        protected String readRaw(SignalEntry entry) {
            // Same read handling as cellAll: a missing object gives null text, and otherwise the
            // object's JSON text.
            JSONObject json = entry.getExtraInfo();
            return json == null ? null : json.toString();
        }

        @Override
        public void writeRaw(SignalEntry entry, String value) {
            JSONObject json = null;
            try {
                // Text that org.json cannot parse throws JSONException. The exception is
                // swallowed, which leaves json null.
                json = new JSONObject(value);
            } catch (JSONException ignored) {
            }
            // After a failed parse, an empty JSONObject is stored instead; for example, the text
            // "oops" is stored as {}. Valid object text is stored as the parsed object.
            entry.setExtraInfo(json == null ? new JSONObject() : json);
        }
    });

    /**
     * Snapshot of allFields taken after every register call above has run, in declaration order,
     * from _id first to extraInfo last. A field declared below this line would still be registered
     * in fieldsByName but would be missing from this array.
     */
    public static final TelemetryField<?>[] fieldArray = allFields.toArray(new TelemetryField[allFields.size()]);
    /**
     * Hand-written selection of every registered field except _id. Its order differs from
     * declaration order: for example, sigLteCqi follows sigLteRssnr, and netConnectionState
     * follows sigDbm. A new field appears here only if it is added by hand.
     */
    public static final TelemetryField<?>[] defaultFields = {
            TelemetryField.date,
            TelemetryField.posDate,
            TelemetryField.posLatitude,
            TelemetryField.posLongitude,
            TelemetryField.posAccuracy,
            TelemetryField.posIsMock,
            TelemetryField.posMockEnabled,
            TelemetryField.netCountry,
            TelemetryField.netOperator,
            TelemetryField.netType,
            TelemetryField.netIsRoaming,
            TelemetryField.netCallState,
            TelemetryField.netDataActivity,
            TelemetryField.netDataState,
            TelemetryField.sigCdmaDbm,
            TelemetryField.sigCdmaEcio,
            TelemetryField.sigEvdoDbm,
            TelemetryField.sigEvdoEcio,
            TelemetryField.sigEvdoSnr,
            TelemetryField.sigGsmSignalStrength,
            TelemetryField.sigGsmBitErrorRate,
            TelemetryField.sigIsGsm,
            TelemetryField.sigLteSignalStrength,
            TelemetryField.sigLteRsrp,
            TelemetryField.sigLteRsrq,
            TelemetryField.sigLteRssnr,
            TelemetryField.sigLteCqi,
            TelemetryField.cellIsGsm,
            TelemetryField.cellCid,
            TelemetryField.cellLac,
            TelemetryField.cellPsc,
            TelemetryField.cellIsCdma,
            TelemetryField.cellBaseStationId,
            TelemetryField.cellNetworkId,
            TelemetryField.cellSystemId,
            TelemetryField.sysInteractive,
            TelemetryField.sysPower,
            TelemetryField.sigDbm,
            TelemetryField.netConnectionState,
            TelemetryField.netConType,
            TelemetryField.netSubscriberId,
            TelemetryField.netServiceState,
            TelemetryField.trfRx,
            TelemetryField.trfTx,
            TelemetryField.trfRxMobile,
            TelemetryField.trfTxMobile,
            TelemetryField.trfRxSpeed,
            TelemetryField.trfTxSpeed,
            TelemetryField.cellAll,
            TelemetryField.cellArfcn,
            TelemetryField.cellBsic,
            TelemetryField.extraInfo
    };

    /**
     * Pulls this field's value out of an entry. In this class its caller is writeTo, which
     * forwards the result to writeValue.
     */
    protected abstract TRaw readRaw(SignalEntry entry);

    /**
     * Stores a value into an entry. In this class its caller is readFrom. Implementations may
     * receive null, and several pass it straight to a holder's setValue.
     */
    protected abstract void writeRaw(SignalEntry entry, TRaw value);

    /**
     * Used by every field except _id and date, which pass constraint text through the
     * three-argument form instead.
     */
    private TelemetryField(String name, FieldType<TRaw> type) {
        super(name, type);
    }

    private TelemetryField(String name, FieldType<TRaw> type, String constraints) {
        super(name, type, constraints);
    }

    /**
     * Copies one value from a record into the entry. readValue, inherited from BaseField, decodes
     * the value from the cursor, and then this field's writeRaw applies it. Any Exception, from
     * decoding or from the entry's getter chain, is logged and swallowed. The method then returns
     * normally, so a caller looping over fields goes on to the next one, but the entry may lack
     * this field's value.
     */
    public void readFrom(final RecordReader cursor, final SignalEntry entry) {
        try {
            TRaw rawValue = readValue(cursor);
            writeRaw(entry, rawValue);
        } catch (Exception ex) {
            Logger2.error(logTag, "Error setting value", ex);
        }
    }

    /**
     * Works in the reverse direction of readFrom: readRaw pulls the value from the entry, and
     * writeValue puts it into values. A failure is logged under the same tag and swallowed. values
     * may then lack this field, but the caller can carry on with other fields.
     */
    public void writeTo(final SignalEntry entry, final RecordWriter values) {
        try {
            TRaw rawValue = readRaw(entry);
            writeValue(values, rawValue);
        } catch (Exception ex) {
            Logger2.error(logTag, "Error putting value", ex);
        }
    }

    /**
     * Called once per constant from that constant's static initializer. It returns its argument,
     * so declaration and registration fit in one expression. It needs no locking, because the JVM
     * runs a class's static initialization on a single thread.
     */
    private static <T> TelemetryField<T> register(TelemetryField<T> field) {
        allFields.add(field);
        fieldsByName.put(field.getName(), field);
        return field;
    }

    /**
     * Turns a JSON array of field names into fields, keeping the input order and any repeats.
     * Names that are empty or not registered are dropped without any error; for example,
     * ["date","bogus","date"] gives {date, date}. The argument must be non-null, because
     * fields.length() is called on it directly.
     */
    public static TelemetryField<?>[] fromJsonArray(JSONArray fields) {
        List<TelemetryField<?>> resList = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            // optString gives an empty string for a missing slot and the text form of any other
            // value; for example, the number 5 becomes "5", which then simply fails the lookup.
            String key = fields.optString(i);
            if (!key.isEmpty()) {
                TelemetryField<?> field = fieldsByName.get(key);
                if (field != null) {
                    resList.add(field);
                }
            }
        }
        // Returns an empty array, not null, when the input is empty or no name matches.
        return resList.toArray(new TelemetryField[resList.size()]);
    }
}
