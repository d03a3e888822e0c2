/*
 * Adds the uarfcn channel number to the WCDMA cell record. addIdentity runs the parent identity
 * handling and then merges the extracted value. getArfcn and getChannel report uarfcn instead of
 * the parent's Integer.MAX_VALUE.
 */
package wcdma;

import android.telephony.CellIdentityWcdma;

import org.json.JSONException;
import org.json.JSONObject;

import cellinfo.CellInfo;
import pl.rendator.rfcore.signal.BitMasks;
import reflection.ReflectionHelper;

public class WcdmaUarfcnCellInfo extends WcdmaCellInfo{

    /**
     * Starts at Integer.MAX_VALUE, so getArfcn and getChannel report unknown until an identity
     * with a uarfcn has been added.
     */
    private int uarfcn = Integer.MAX_VALUE;

    public WcdmaUarfcnCellInfo(boolean selected, CellInfo.CellInfoSource source, ReflectionHelper reflector) {
        super(selected, source, reflector);
    }

    private int extractUarfcn(final CellIdentityWcdma identity) {
        if (identity == null) {
            return Integer.MAX_VALUE;
        }
        // A null identity or the unknown marker gives unknown. Otherwise the raw value goes
        // through MASK_16.
        int uarfcn = identity.getUarfcn();
        if (uarfcn == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return BitMasks.MASK_16.apply(Integer.valueOf(uarfcn));
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        super.fillJson(json);
        json.put("uarfcn", uarfcn);
    }

    @Override
    public WcdmaUarfcnCellInfo addIdentity(CellIdentityWcdma identity) {
        super.addIdentity(identity);
        uarfcn = merge(extractUarfcn(identity), uarfcn);
        return this;
    }

    @Override
    public int getArfcn() {
        return uarfcn;
    }

    @Override
    protected int getChannel() {
        return uarfcn;
    }

    /**
     * The parent fields are copied by the super call; only uarfcn is copied here.
     */
    public WcdmaUarfcnCellInfo(WcdmaUarfcnCellInfo original) {
        super(original);
        uarfcn = original.uarfcn;
    }

    @Override
    public WcdmaUarfcnCellInfo clone() {
        return new WcdmaUarfcnCellInfo(this);
    }
}
