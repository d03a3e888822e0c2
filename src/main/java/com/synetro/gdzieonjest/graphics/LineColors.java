package com.synetro.gdzieonjest.graphics;

import android.graphics.Color;
import android.widget.TextView;

import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Firebase;
import com.synetro.gdzieonjest.LineInfo;
import com.synetro.gdzieonjest.LinesMetadata;

public class LineColors {
	/**
	 * Line colours need both the remote config flag "lineColors" and support from the current
	 * city.
	 */
	public static boolean useColors() {
		return Firebase.getConfigBool("lineColors") && Buslive.city.lineColors();
	}

	/**
	 * @param line The busLine to check for color availability
	 * @return A boolean indicating whether line colors are enabled for the current city
	 * and the line has a route color in its metadata
	 */
	public static boolean hasRouteColor(String line) {
		if(!useColors()) return false;
		LineInfo metadata = LinesMetadata.get(line);
		return metadata != null && metadata.route_color != null && !metadata.route_color.isEmpty();
	}

	public static boolean hasTextColor(String line) {
		if(!useColors()) return false;
		LineInfo metadata = LinesMetadata.get(line);
		return metadata != null && metadata.route_text_color != null && !metadata.route_text_color.isEmpty();
	}

	/**
	 * @param line The busLine to get the color for
	 * @return A hex color string. If the line does not have a background color set and the current city has a general
	 * background color, it is returned. Otherwise a default blue is returned.
	 */
	public static String getBackgroundColor(String line) {
		// Metadata stores colours without '#', so one is prefixed here, e.g. "FF0000" becomes
		// "#FF0000".
		if(hasRouteColor(line))
			return "#" + LinesMetadata.get(line).route_color;

		// The city type colour is returned as is, and callers pass it to Color.parseColor.
		String bg = Buslive.city.getTypeColor(line);
		if (bg != null)
			return bg;

		// This is the fallback when neither the line nor the city type has a colour, so the result
		// is never null.
		return "#0D47AD";
	}

	/**
	 * Uses the same order as the background: line metadata, then the city type font colour, then
	 * white.
	 */
	public static String getTextColor(String line) {
		if(hasTextColor(line))
			return "#" + LinesMetadata.get(line).route_text_color;

		String font = Buslive.city.getTypeFontColor(line);
		if (font != null)
			return font;

		return "#FFFFFF";
	}

	/**
	 * Sets the background color and the text color of the supplied TextView
	 * @param view A TextView (or any subclass) to apply the line colors to
	 * @param line The line which the colors will be based on
	 */
	public static void apply(TextView view, String line) {
		view.setTextColor(Color.parseColor(LineColors.getTextColor(line)));
		view.setBackgroundColor(Color.parseColor(LineColors.getBackgroundColor(line)));
	}
}
