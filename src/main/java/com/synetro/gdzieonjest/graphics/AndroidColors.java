/*
 * Provides five fixed colour ramps as packed ARGB ints built with Color.argb, so callers pick a
 * shade by integer level and set opacity separately; every method is static and keeps no state.
 */
package com.synetro.gdzieonjest.graphics;

import android.graphics.Color;

/**
 * Each method maps a level to one shade of its hue, with the given alpha
 * from 0 to 255. Level 0 is the lightest and higher levels get darker. Any value outside the
 * listed cases, including negatives, gets the darkest shade.
 */
public class AndroidColors {
	/**
	 * Fourteen distinct shades: levels 0 to 12 each have their own and 13 or above takes the
	 * default; for example blue(11, 255) gives opaque RGB 15,161,211, the shade IconFactory uses
	 * for selected icons.
	 */
	public static int blue(int level, int alpha) {
		switch (level) {
			case 0:
				return Color.argb(alpha, 226, 244, 251);
			case 1:
				return Color.argb(alpha, 197, 234, 248);
			case 2:
				return Color.argb(alpha, 168, 223, 244);
			case 3:
				return Color.argb(alpha, 138, 213, 240);
			case 4:
				return Color.argb(alpha, 109, 202, 236);
			case 5:
				return Color.argb(alpha, 80, 192, 233);
			case 6:
				return Color.argb(alpha, 51, 181, 229);
			case 7:
				return Color.argb(alpha, 44, 177, 225);
			case 8:
				return Color.argb(alpha, 36, 173, 222);
			case 9:
				return Color.argb(alpha, 29, 169, 218);
			case 10:
				return Color.argb(alpha, 22, 165, 215);
			case 11:
				return Color.argb(alpha, 15, 161, 211);
			case 12:
				return Color.argb(alpha, 7, 157, 208);
			default:
				return Color.argb(alpha, 0, 153, 204);
		}
	}

	/**
	 * Red stays at 255 throughout while green and blue fall as the level rises, from a pale cream
	 * at level 0 to RGB 255,138,0 at 13 and above.
	 */
	public static int yellow(int level, int alpha) {
		switch (level) {
			case 0:
				return Color.argb(alpha, 255, 246, 223);
			case 1:
				return Color.argb(alpha, 255, 235, 192);
			case 2:
				return Color.argb(alpha, 255, 227, 160);
			case 3:
				return Color.argb(alpha, 255, 217, 128);
			case 4:
				return Color.argb(alpha, 255, 208, 96);
			case 5:
				return Color.argb(alpha, 255, 198, 65);
			case 6:
				return Color.argb(alpha, 255, 189, 33);
			case 7:
				return Color.argb(alpha, 255, 182, 28);
			case 8:
				return Color.argb(alpha, 255, 174, 24);
			case 9:
				return Color.argb(alpha, 255, 167, 19);
			case 10:
				return Color.argb(alpha, 255, 160, 14);
			case 11:
				return Color.argb(alpha, 255, 153, 9);
			case 12:
				return Color.argb(alpha, 255, 145, 5);
			default:
				return Color.argb(alpha, 255, 138, 0);
		}
	}

	/**
	 * Levels 1 and 2 share one shade and 7 to 9 share another, so this ramp has eleven distinct
	 * shades rather than fourteen; the blue channel is zero from level 6 on.
	 */
	public static int green(int level, int alpha) {
		switch (level) {
			case 0:
				return Color.argb(alpha, 240, 248, 219);
			case 1:
			case 2:
				return Color.argb(alpha, 211, 233, 146);
			case 3:
				return Color.argb(alpha, 197, 226, 109);
			case 4:
				return Color.argb(alpha, 182, 219, 73);
			case 5:
				return Color.argb(alpha, 168, 211, 36);
			case 6:
				return Color.argb(alpha, 153, 204, 0);
			case 7:
			case 8:
			case 9:
				return Color.argb(alpha, 131, 182, 0);
			case 10:
				return Color.argb(alpha, 124, 174, 0);
			case 11:
				return Color.argb(alpha, 117, 168, 0);
			case 12:
				return Color.argb(alpha, 109, 160, 0);
			default:
				return Color.argb(alpha, 102, 153, 0);
		}
	}

	/**
	 * Coarser bands: 0 to 2, 3 to 5, 6 and 7, 8 and 9, 10 and 11, then 12 and above, six shades in
	 * all; red(4, 128) gives about half-transparent RGB 255,95,95.
	 */
	public static int red(int level, int alpha) {
		switch (level) {
			case 0:
			case 1:
			case 2:
				return Color.argb(alpha, 255, 175, 175);
			case 3:
			case 4:
			case 5:
				return Color.argb(alpha, 255, 95, 95);
			case 6:
			case 7:
				return Color.argb(alpha, 248, 58, 58);
			case 8:
			case 9:
				return Color.argb(alpha, 233, 39, 39);
			case 10:
			case 11:
				return Color.argb(alpha, 219, 19, 19);
			default:
				return Color.argb(alpha, 204, 0, 0);
		}
	}

	/**
	 * Only four shades: 0 to 2, 3 to 6, 7 to 10, and everything else, including negatives, for the
	 * darkest RGB 153,51,204.
	 */
	public static int purple(int level, int alpha) {
		switch (level) {
			case 0:
			case 1:
			case 2:
				return Color.argb(alpha, 221, 188, 238);
			case 3:
			case 4:
			case 5:
			case 6:
				return Color.argb(alpha, 197, 139, 226);
			case 7:
			case 8:
			case 9:
			case 10:
				return Color.argb(alpha, 172, 89, 214);
			default:
				return Color.argb(alpha, 153, 51, 204);
		}
	}
}
