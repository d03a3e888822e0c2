/*
 * Adds the MCC and MNC as strings to the WCDMA cell record, next to the integer values the parent
 * already keeps.
 */
package wcdma;

import android.telephony.CellIdentityWcdma;

import org.json.JSONException;
import org.json.JSONObject;

import cellinfo.CellInfo;
import reflection.ReflectionHelper;

public class WcdmaPlmnCellInfo extends WcdmaUarfcnCellInfo {

    /**
     * Both stay null until addIdentity merges getMccString and getMncString; fillJson writes them
     * under "mccString" and "mncString".
     */
    private String mccString;
    private String mncString;

    public WcdmaPlmnCellInfo(boolean selected, CellInfo.CellInfoSource source, ReflectionHelper reflector) {
        super(selected, source, reflector);
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        super.fillJson(json);
        json.put("mccString", mccString);
        json.put("mncString", mncString);
    }

    @Override
    public WcdmaPlmnCellInfo addIdentity(CellIdentityWcdma identity) {
        // The parent identity handling, including uarfcn, runs before the strings are merged.
        super.addIdentity(identity);
        mccString = merge(identity.getMccString(), mccString);
        mncString = merge(identity.getMncString(), mncString);
        return this;
    }

    public WcdmaPlmnCellInfo(WcdmaPlmnCellInfo original) {
        super(original);
        mccString = original.mccString;
        mncString = original.mncString;
    }

    @Override
    public WcdmaPlmnCellInfo clone() {
        return new WcdmaPlmnCellInfo(this);
    }
}
