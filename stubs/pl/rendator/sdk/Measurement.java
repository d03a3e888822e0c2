// Stand-in for the measurement SDK's Measurement (the SDK is not served): what TelephonyManager and
// ConnectivityManager report at the time it is made.
package pl.rendator.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Measurement {
    private final long time = System.currentTimeMillis();
    private final String operator;
    private final String operatorName;
    private final String network;

    Measurement(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        operator = tm.getNetworkOperator();
        operatorName = tm.getNetworkOperatorName();
        NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network = active == null ? "none" : active.getTypeName();
    }

    @Override
    public String toString() {
        return "Measurement{time=" + time + ", operator=" + operator + ", operatorName=" + operatorName
                + ", network=" + network + "}";
    }
}
