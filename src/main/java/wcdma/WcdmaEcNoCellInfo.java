/*
 * Adds ecNo to the WCDMA cell record. addSignal runs all parent signal handling first, then merges
 * getEcNo into ecNo, and fillJson writes it under "ecNo".
 */
package wcdma;

import android.telephony.CellSignalStrengthWcdma;

import org.json.JSONException;
import org.json.JSONObject;

import cellinfo.CellInfo;
import reflection.ReflectionHelper;

public class WcdmaEcNoCellInfo extends WcdmaPlmnCellInfo {

    private int ecNo = Integer.MAX_VALUE;

    public WcdmaEcNoCellInfo(boolean selected, CellInfo.CellInfoSource source, ReflectionHelper reflector) {
        super(selected, source, reflector);
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        super.fillJson(json);
        json.put("ecNo", ecNo);
    }

    @Override
    public WcdmaEcNoCellInfo addSignal(CellSignalStrengthWcdma signalStrength) {
        super.addSignal(signalStrength);
        ecNo = merge(signalStrength.getEcNo(), ecNo);
        return this;
    }

    /**
     * The super call copies the parent fields; only ecNo is copied here.
     */
    public WcdmaEcNoCellInfo(WcdmaEcNoCellInfo original) {
        super(original);
        ecNo = original.ecNo;
    }

    @Override
    public WcdmaEcNoCellInfo clone() {
        return new WcdmaEcNoCellInfo(this);
    }
}
