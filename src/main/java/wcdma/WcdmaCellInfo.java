/*
 * Collects a WCDMA cell's identity and signal readings from Android telephony objects and writes
 * them to JSON. Every numeric field starts at Integer.MAX_VALUE, the unknown marker here.
 * addIdentity and addSignal combine new readings with the stored ones through merge and return
 * this, so calls can be chained. Values this class has no source for, such as timing advance or
 * RSRQ, are reported as Integer.MAX_VALUE. Subclasses extend addIdentity, addSignal, fillJson and
 * the copy constructor by calling the parent version first.
 */
package wcdma;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellSignalStrengthWcdma;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import cellinfo.CellInfo;
import cellinfo.CellInfoBase;
import pl.rendator.rfcore.signal.BitMasks;
import reflection.ReflectionHelper;
import reflection.ReflectionInvoker;

public class WcdmaCellInfo extends CellInfoBase implements VisitableCellInfo {

    /**
     * Used only by readRssi; copies share the same reference.
     */
    private final ReflectionHelper reflector;
    private int cid = Integer.MAX_VALUE;
    private int lac = Integer.MAX_VALUE;
    private int mcc = Integer.MAX_VALUE;
    private int mnc = Integer.MAX_VALUE;
    private int psc = Integer.MAX_VALUE;
    private int asuLevel = Integer.MAX_VALUE;
    private int dbm = Integer.MAX_VALUE;

    public WcdmaCellInfo(boolean selected, CellInfo.CellInfoSource source, ReflectionHelper reflector) {
        super(selected, source);
        this.reflector = reflector;
    }

    /**
     * A dBm of Integer.MAX_VALUE or -24 counts as unusable, which sends addSignal down the RSSI
     * path.
     */
    private boolean isValidDbm(final CellSignalStrengthWcdma signalStrength) {
        int dbm = signalStrength.getDbm();
        return dbm != Integer.MAX_VALUE && dbm != -24;
    }

    /**
     * Looks up a no-argument getRssi by reflection on each call. It returns Integer.MAX_VALUE when
     * the method is not found or the invocation yields null.
     */
    public int readRssi(final CellSignalStrengthWcdma signalStrength) {
        Method getRssi = reflector.findMethod(CellSignalStrengthWcdma.class, "getRssi", new Class[0]);
        if (getRssi == null) return Integer.MAX_VALUE;
        Integer result = ReflectionInvoker.invoke(getRssi, signalStrength);
        if (result == null) {
            return Integer.MAX_VALUE;
        }
        return result;
    }

    public WcdmaCellInfo addSignal(final CellSignalStrengthWcdma signalStrength) {
        if (isValidDbm(signalStrength)) {
            asuLevel = merge(signalStrength.getAsuLevel(), asuLevel);
            dbm = merge(signalStrength.getDbm(), dbm);
        } else {
            // no usable dBm: fall back to the RSSI read through reflection
            int rssi = readRssi(signalStrength);
            // An RSSI of -73 gives an ASU of 20. An unknown RSSI gives 99, and MAX_VALUE is merged
            // into dbm.
            asuLevel = merge(toAsu(rssi), asuLevel);
            dbm = merge(rssi, dbm);
        }
        return this;
    }

    public WcdmaCellInfo addIdentity(final CellIdentityWcdma identity) {
        cid = merge(extractCid(identity), cid);
        lac = merge(extractLac(identity), lac);
        mcc = merge(identity.getMcc(), mcc);
        mnc = merge(identity.getMnc(), mnc);
        // A zero from merge is replaced by the previous psc, so this call never turns a stored
        // code into 0.
        psc = pickNonZero(merge(extractPsc(identity), psc), psc);
        return this;
    }

    private int pickNonZero(final int value, final int fallback) {
        return value == 0 ? fallback : value;
    }

    private int extractPsc(final CellIdentityWcdma identity) {
        if (identity == null) {
            return Integer.MAX_VALUE;
        }
        int psc = identity.getPsc();
        // The unknown marker is returned before masking, so it reaches merge unchanged rather than
        // as a masked number.
        if (psc == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return BitMasks.MASK_9.apply(Integer.valueOf(psc));
    }

    private int extractLac(final CellIdentityWcdma identity) {
        if (identity == null) {
            return Integer.MAX_VALUE;
        }
        int lac = identity.getLac();
        if (lac == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return BitMasks.MASK_16.apply(Integer.valueOf(lac));
    }

    private int extractCid(final CellIdentityWcdma identity) {
        if (identity == null) {
            return Integer.MAX_VALUE;
        }
        int cid = identity.getCid();
        if (cid == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return BitMasks.MASK_28.apply(Integer.valueOf(cid));
    }

    @Override
    public CellInfo.RadioGeneration getTechnology() {
        return CellInfo.RadioGeneration._3G;
    }

    /**
     * Each subclass overrides clone with its own copy constructor, so a copy keeps the runtime
     * type and every subclass field.
     */
    @Override
    public WcdmaCellInfo clone() {
        return new WcdmaCellInfo(this);
    }

    @Override
    public int getTa() {
        return Integer.MAX_VALUE;
    }

    /**
     * WcdmaUarfcnCellInfo overrides this and getChannel to report its uarfcn.
     */
    @Override
    public int getArfcn() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRscp() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getRsrq() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getChannel() {
        return Integer.MAX_VALUE;
    }

    /**
     * Integer division: a dBm of -100 gives 13 / 2 = 6; the unknown marker maps to 99.
     */
    protected static final int toAsu(int dbm) {
        return dbm == Integer.MAX_VALUE ? 99 : (dbm + 113) / 2;
    }

    @Override
    public int getDbm() {
        return dbm;
    }

    @Override
    public int getLac() {
        return lac;
    }

    @Override
    protected int getRat() {
        return 3;
    }

    @Override
    public long getCid() {
        return cid;
    }

    @Override
    protected int getPscCode() {
        return psc;
    }

    /**
     * The parent's entries are written first. Unknown values appear as 2147483647, not as missing
     * keys.
     */
    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        super.fillJson(json);
        json.put("cid", cid);
        json.put("lac", lac);
        json.put("mcc", mcc);
        json.put("mnc", mnc);
        json.put("psc", psc);
        json.put("asuLevel", asuLevel);
        json.put("dbm", dbm);
    }

    @Override
    public int getPsc() {
        return psc;
    }

    /**
     * Copies every field, including the shared reflector reference.
     */
    public WcdmaCellInfo(final WcdmaCellInfo original) {
        super(original);
        reflector = original.reflector;
        cid = original.cid;
        lac = original.lac;
        mcc = original.mcc;
        mnc = original.mnc;
        psc = original.psc;
        asuLevel = original.asuLevel;
        dbm = original.dbm;
    }
}
