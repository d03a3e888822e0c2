// Stand-in for Google Mobile Ads (an ad service, not here). Sizes in dp; -1 is the full width, -2 an automatic
// height, as in the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The standard banner's height (50 dp) at the given width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height ignores context and width; the SDK's adaptive height varies.
        return new AdSize(width, 50);
    }
}
