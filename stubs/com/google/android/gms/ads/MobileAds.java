// Stand-in for Google Mobile Ads (an ad service, not here): initialization completes at once; no ad plays, so the
// volume settings have nothing to act on.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Runs synchronously inside initialize; the SDK completes later, asynchronously.
        listener.onInitializationComplete(new InitializationStatus() { });
    }

    public static void setAppVolume(float volume) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
