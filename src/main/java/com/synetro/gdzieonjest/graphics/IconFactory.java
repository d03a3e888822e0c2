/*
 * Builds map-marker BitmapDescriptors for vehicles: a rounded label with the line name, a coloured
 * dot at its left edge and an optional heading arrow, or only the dot in dots mode. Colours come
 * from whether the line is a night line, whether the icon is reverted, selected or pinned, and
 * from LineColors and the city's type colours. One Paint is shared by all drawing steps, so each
 * step sets its colour and style before use. Finished icons are cached under a key of the inputs
 * that change the drawing and stay in use until clearCache empties the table, even if LineColors
 * settings change.
 */
package com.synetro.gdzieonjest.graphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.activities.ActivityMap;
import com.synetro.gdzieonjest.settings.NightMode;

import java.util.Hashtable;

public class IconFactory {
	int COLOR_BLACK = Color.rgb(20, 20, 20);

	int FRAME_COLOR_SELECTED = AndroidColors.blue(11, 255);

	int FRAME_COLOR_NIGHT = Color.WHITE;
	int FRAME_COLOR_DAY = COLOR_BLACK;

	int BACKGROUND_COLOR_NIGHT = Color.rgb(0, 0, 0);
	int BACKGROUND_COLOR_DAY = Color.WHITE;
	int BACKGROUND_COLOR_SWITCH = Color.LTGRAY;
	int BACKGROUND_COLOR_SELECTED = AndroidColors.blue(11, 255);

	int FONT_COLOR_NIGHT = Color.WHITE;
	int FONT_COLOR_DAY = COLOR_BLACK;
	int FONT_COLOR_SELECTED = Color.WHITE;

	int FRAME_WIDTH = 2;
	private final Context c;
	private final ArrowPictureFactory arrows;
	private final Paint paint;
	private final int wPlus, hPlus;
	private final int round;
	private int dotRadius;
	private final Dimmensions dim;
	private final Hashtable<String, BitmapDescriptor> icons = new Hashtable<String, BitmapDescriptor>();

	public IconFactory(Context context) {
		this.c = context;
		dim = new Dimmensions(c);
		arrows = new ArrowPictureFactory(c);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(dim.dp2pix(14));
		hPlus = (int) dim.dp2pix(10);
		wPlus = (int) dim.dp2pix(10);
		dotRadius = (int) dim.dp2pix(3.5f);
		round = (int) dim.dp2pix(3);

		// These colours are fixed per instance, read only here at construction.
		if (NightMode.nigthModeOn(context)) {
			SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			if (prefs.getBoolean("allowMapDarkMode", false)) {
				BACKGROUND_COLOR_DAY = Color.LTGRAY;
				BACKGROUND_COLOR_SWITCH = Color.GRAY;
			}
		}
	}

	/**
	 * Stretches the raster resource to a size-by-size square without filtering, ignoring its
	 * aspect ratio.
	 */
	public BitmapDescriptor sizedIconFromResBitmap(int iconResURI, int size) {
		Bitmap origBitmap = BitmapFactory.decodeResource(c.getResources(), iconResURI);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		origBitmap = Bitmap.createScaledBitmap(origBitmap, size, size, false);

		canvas.drawBitmap(origBitmap, 0, 0, null);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	/**
	 * When ResourcesCompat returns no drawable, decoding as a plain bitmap is tried instead.
	 */
	public BitmapDescriptor sizedIconFromVector(int iconResURI, int size) {
		Drawable   drawable = ResourcesCompat.getDrawable(c.getResources(), iconResURI, null);
		if (drawable == null) {
			return sizedIconFromResBitmap(iconResURI, size);
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	public BitmapDescriptor getIcon(String shortLine, int heading, boolean selected, boolean reverted, int key) {

		// Pinning needs a positive key matching the map's pinnedKey, so a key of 0 or below is
		// never pinned.
		boolean isPinned = ActivityMap.instance.pinnedKey == key && key > 0;
		boolean dotsModeEnabled = ActivityMap.dotsOnly;
		// floorDiv keeps negative headings apart: -1 gives bucket -1 instead of 0, so an arrowless
		// icon never shares a cache entry with headings 0 to 9.
		int iHeading = Math.floorDiv(heading, 10);
		String iconKey;

		// The key is built before selected absorbs isPinned, so pinned and plain selected icons
		// are cached apart; line "12" at heading 95, selected only, gives "12#9#1#0#0#0".
		iconKey = shortLine + "#" + iHeading + "#" + (selected ? 1 : 0) + "#" + (reverted ? 1 : 0) + "#" + (dotsModeEnabled ? 1 : 0) + "#" + (isPinned ? 1 : 0);
		selected = selected || isPinned;
		if (icons.containsKey(iconKey)) {
			return icons.get(iconKey);
		}
		//rysowanie samego kolka w trybie kropek
		if(dotsModeEnabled && !selected && !isPinned) {
			// The dot-only bitmap is twice dotRadius square, and passing dotRadius as the centre y
			// centres the circle in it.
			Bitmap dot = Bitmap.createBitmap(dotRadius * 2, dotRadius *2 , Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dot);
			drawDot(shortLine, canvas, dotRadius);
			BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(dot);
			icons.put(iconKey, icon);
			return icon;
		}

	boolean isNightLine = Buslive.city.nightBus(shortLine);

	Rect bounds = new Rect();
	paint.getTextBounds(shortLine, 0, shortLine.length(), bounds);
	int textWidth = bounds.width();
	int textHeight = bounds.height();

	/** rozmiar ikony **/
		int w = textWidth + wPlus + dotRadius;
	// The label starts dotRadius in from the left, so the left half of the dot sticks out past it;
	// an arrow adds its width plus 2dp.
	int h = textHeight + hPlus ;

	Bitmap arrow = arrows.getArrow(heading);
	if (arrow != null) {
		w += arrow.getWidth() + (int) dim.dp2pix(2);
	}

	// The extra 4dp leaves room for the dot, which is centred on the label's bottom edge at y = h
	// and has a 3.5dp radius.
	Bitmap bitmap = Bitmap.createBitmap(w, h + (int) dim.dp2pix(4), Bitmap.Config.ARGB_8888); //puste troche na dole
	Canvas canvas = new Canvas(bitmap);

	/** Rysowanie granicy **/
	// obramówka białym lub czarnym kolorem
	int frameColor = FRAME_COLOR_DAY;
	// Later checks win: selected overrides reverted, which overrides night; the background and
	// font below follow the same order.
	if (isNightLine)
		frameColor = FRAME_COLOR_NIGHT;

	if (reverted)
		frameColor = BACKGROUND_COLOR_SWITCH;

	if (selected) {
		frameColor = FRAME_COLOR_SELECTED;
		if(LineColors.useColors()) {
			frameColor = Color.parseColor(LineColors.getBackgroundColor(shortLine));
		}
	}

	paint.setColor(frameColor);
	paint.setStyle(Paint.Style.FILL);
	RectF vehicleIcon = new RectF(dotRadius, 0, w, h);
	canvas.drawRoundRect(vehicleIcon, round, round, paint);

	/** rysowanie wewnetrznego koloru ramki **/
	int backgroundColor = BACKGROUND_COLOR_DAY;
	if (isNightLine)
		backgroundColor = BACKGROUND_COLOR_NIGHT;

	if (reverted)
		backgroundColor = BACKGROUND_COLOR_SWITCH;

	if (selected) {
		backgroundColor = BACKGROUND_COLOR_SELECTED;
		if(LineColors.useColors()) {
			backgroundColor = Color.parseColor(LineColors.getBackgroundColor(shortLine));
		}else{
			String bg = Buslive.city.getTypeColor(shortLine);
			if (bg!=null) {
				backgroundColor = Color.parseColor(bg);
			}

		}
	}

	paint.setColor(backgroundColor);

	// Inset by FRAME_WIDTH raw pixels, not dp, so the frame colour shows as a 2px border; with
	// line colours on, frame and fill match and no border shows.
	RectF frameRect = new RectF(FRAME_WIDTH + dotRadius, FRAME_WIDTH, w - FRAME_WIDTH, h - FRAME_WIDTH);
	canvas.drawRoundRect(frameRect, round - 1, round - 1, paint);

	/** rysowanie tekstu o kolorze ktory jest widoczny na tle **/

	int fontColor = FONT_COLOR_DAY;
	// Reverted night lines keep the day font colour, since they sit on the light switch
	// background.
	if (isNightLine && !reverted)
		fontColor = FONT_COLOR_NIGHT;
	if (selected) {
		fontColor = FONT_COLOR_SELECTED;
		if(LineColors.useColors()) {
			fontColor = Color.parseColor(LineColors.getTextColor(shortLine));
		}else if(!(Buslive.city.getTypeFontColor(shortLine) == null)) {
			fontColor = Color.parseColor(Buslive.city.getTypeFontColor(shortLine));
		}
	}

	paint.setColor(fontColor);

	// Baseline at textHeight + hPlus/2 puts the text's top hPlus/2 below the label top, centring
	// it in the h-tall label.
	canvas.drawText(shortLine, wPlus / 3 + dotRadius, textHeight + hPlus / 2, paint);
	/** Rysowanie kolka na poczatku **/
	drawDot(shortLine, canvas, h);

	/**
	 * rysowanie strzalki kierunku pojazdu przy prawej krawedzi, wysrodkowanej w pionie
	 **/
	if (heading >= 0 && arrow!=null) {
		// A null paint draws the arrow unchanged; when selected, SRC_IN recolours it to the font
		// colour while keeping the arrow's own alpha shape.
		Paint arrowPaint= null;
		if (selected) {
			arrowPaint = new Paint();
			arrowPaint.setColorFilter(new PorterDuffColorFilter(fontColor, PorterDuff.Mode.SRC_IN));
		}
		// The arrow sits wPlus/3 in from the right edge and is centred vertically in the label.
		canvas.drawBitmap(arrow, w - arrow.getWidth() - (wPlus / 3), (h - arrow.getHeight()) / 2,arrowPaint );
	}

	BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
	icons.put(iconKey, icon);

	return icon;
	}

	/**
	 * The dot is centred at x = dotRadius and y = h, filled with the LineColors background when
	 * line colours are on, else the city type colour, else dark grey, then outlined 1px black,
	 * which leaves the shared paint in STROKE style.
	 */
	private void drawDot(String shortLine, Canvas canvas, int h) {
		paint.setStyle(Paint.Style.FILL);
		int dotColor = Color.rgb(65, 65, 65);
		paint.setColor(dotColor);
		if(LineColors.useColors() && LineColors.getBackgroundColor(shortLine)!=null) {
			dotColor = Color.parseColor(LineColors.getBackgroundColor(shortLine));
			paint.setColor(dotColor);
		}else{
			String bg = Buslive.city.getTypeColor(shortLine);
			if (bg!=null) {
				dotColor = Color.parseColor(bg);
				paint.setColor(dotColor);
			}

		}
		canvas.drawCircle(dotRadius, h, dotRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor( Color.rgb(0, 0, 0));
		paint.setStrokeWidth(1);
		canvas.drawCircle(dotRadius, h, dotRadius, paint);
	}

	/**
	 * Needed after any change that affects drawing but is not part of the cache key.
	 */
	public void clearCache() {
		icons.clear();
	}
}
