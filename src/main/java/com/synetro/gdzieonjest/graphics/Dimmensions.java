package com.synetro.gdzieonjest.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Dimmensions {
 
	Context context;
 
	public Dimmensions(Context c) {
		this.context = c;
	}
 
	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density. 
	 * 
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public float dp2pix(float dp){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Example: 14dp at density 2.0 gives 28px. The result is not rounded, and callers cast it
		// to int.
		return dp * metrics.density;
	}
}
