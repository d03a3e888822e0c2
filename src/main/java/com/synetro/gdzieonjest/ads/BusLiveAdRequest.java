/*
 * Builds an ad request whose keywords come from the remote config string adKeywords.
 */
package com.synetro.gdzieonjest.ads;

import com.google.android.gms.ads.AdRequest;
import com.synetro.gdzieonjest.Firebase;

public class BusLiveAdRequest {


    AdRequest getAdRequest() {


        AdRequest.Builder builder = new AdRequest.Builder();

        String string = Firebase.getConfigString("adKeywords");
        // Parts are not trimmed, so "a, b" yields " b". An empty config value yields one empty
        // keyword.
        String keywords[] = string.split(",");

        for (String keyword : keywords) {
            builder.addKeyword(keyword);
        }
        return builder.build();
    }
}
