// Stand-in for Google Mobile Ads' banner view (an ad service, not here): an empty view whose every load reports
// onAdFailedToLoad to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Fails synchronously inside loadAd; the SDK reports later, asynchronously.
        if (listener != null)
            listener.onAdFailedToLoad(LoadAdError.noFill());
    }
}
