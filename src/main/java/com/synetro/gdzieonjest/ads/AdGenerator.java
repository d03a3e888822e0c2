/*
 * Places a Google Mobile Ads banner into the given layout and keeps the layout hidden until an ad
 * loads. The banner is a smart banner, or an anchored adaptive size when the remote config flag
 * AdSizeAdaptive is true. A successful load shows the layout and the remove-ad button; a failure
 * hides both. Any exception during setup is printed and swallowed.
 */
package com.synetro.gdzieonjest.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.synetro.gdzieonjest.AppVersionInfo;
import com.synetro.gdzieonjest.Firebase;

@SuppressLint("MissingPermission")
public class AdGenerator {

    private LinearLayout layout;

    /**
     * The width comes from the whole screen, not the layout. Example: 1080 px at density 2.625
     * gives 411 dp.
     */
    private AdSize getAdSizeAdaptive(Context context) {
        Resources resources = Resources.getSystem();
        DisplayMetrics outMetrics = resources.getDisplayMetrics();
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public AdGenerator(Context context, LinearLayout layout, TextView removeAdButton, String unit) {
        try {
            this.layout = layout;
            AdSize bannerSize = AdSize.SMART_BANNER;
            if (Firebase.getConfigBool("AdSizeAdaptive")) {
                bannerSize = getAdSizeAdaptive(context);
            }
            AdView adView = new AdView(context);

            adView.setAdUnitId(unit);
            adView.setAdSize(bannerSize);
            // Hiding and clearing the layout first leaves exactly one AdView in it, and it stays
            // hidden until onAdLoaded.
            layout.setVisibility(View.GONE);
            layout.removeAllViews();
            layout.addView(adView);


            AdRequest adRequest = new BusLiveAdRequest().getAdRequest();

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    Log.i("ad", "ad ok");
                    AdGenerator.this.layout.setVisibility(View.VISIBLE);
                    // The remove-ad button appears only when a button was passed in and GMS is
                    // available.
                    if (removeAdButton != null && AppVersionInfo.checkGMS(context)) {
                        removeAdButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i("ad", "ad failed with code " + loadAdError.toString());
                    AdGenerator.this.layout.setVisibility(View.GONE);
                    // INVISIBLE keeps the button's space, unlike GONE, which hideAdMob uses.
                    if (removeAdButton != null)
                        removeAdButton.setVisibility(View.INVISIBLE);
                }
            });

            adView.loadAd(adRequest);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
