/*
 * Binds a sticky banner ad request to the map screen's banner placement and keeps a "remove ad"
 * label in step with the outcome. The label is shown after a load and hidden after a failure.
 * Analytics events record the attempt, the success and the failure. Any exception during setup is
 * caught and printed, so the activity carries on without a banner.
 */
package com.synetro.gdzieonjest.ads;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.activities.ActivityMap;

import java.util.Arrays;

import pl.wp.ads.api.banner.BannerAdRequest;
import pl.wp.ads.api.banner.BannerAdRequestBuilder;
import pl.wp.ads.api.banner.BannerListener;
import pl.wp.ads.api.banner.BannerSize;
import pl.wp.ads.banner.BannerAdPlacement;

public class WPAdGenerator {

    /**
     * Kept as a field so the bound request stays referenced by this object after the constructor
     * returns.
     */
    private BannerAdRequest bannerAdRequest;

    public WPAdGenerator(ActivityMap activity, final TextView removeAd){
        try{

            BannerAdPlacement bannerPlacment = activity.findViewById(R.id.banner);

            Firebase.event ("WPADS_MainBanner");

            // The three sizes are offered to the ad library as a list. The auto-refresh interval
            // of 30 is passed as is, in the library's own unit.
            bannerAdRequest = new BannerAdRequestBuilder()
                    .tagId("sticky_ad_01")
                    .sizes(Arrays.asList(BannerSize.Banner480x32, BannerSize.Banner320x100, BannerSize.Banner320x50))
                    .autoRefreshInterval(30)
                    .listener(new BannerListener() {
                        @Override
                        public void onLoaded() {
                            Log.d("WPads", "banner ad loaded");
                            Firebase.event ("WPADS_MainBannerOk");

                            // The label may be null, and each callback checks it. It becomes
                            // visible only once a banner has loaded. INVISIBLE on failure hides it
                            // but keeps its layout space.
                            if(removeAd != null)
                            removeAd.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onFailed() {
                            Log.d("WPads", "banner ad failed");
                            Firebase.event ("WPADS_MainBannerFail");

                            if(removeAd != null)
                            removeAd.setVisibility(View.INVISIBLE);
                        }
                    })
                    .build();

            // The request must be fully built, listener included, before it is bound to the
            // placement found above.
            bannerAdRequest.bind(bannerPlacment);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
