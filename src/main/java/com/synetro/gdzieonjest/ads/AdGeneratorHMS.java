/*
 * The constructor ignores its arguments and places nothing in the layout.
 */
package com.synetro.gdzieonjest.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdGeneratorHMS {
    public AdGeneratorHMS(Context context, LinearLayout ad_mob_layout) {
    }
}
