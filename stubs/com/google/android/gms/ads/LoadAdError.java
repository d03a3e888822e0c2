// Stand-in for Google Mobile Ads (an ad service, not here): the error every load reports.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /** A load that found no ad: there is no ad service here. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show: no ad service", "com.google.android.gms.ads");
    }

    @Override
    public String toString() {
        // The SDK's string also holds Cause and Response Info keys.
        return "{\"Code\":" + code + ",\"Message\":\"" + message + "\",\"Domain\":\"" + domain + "\"}";
    }
}
