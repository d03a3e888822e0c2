/*
 * Pre-renders 36 rotated copies of each of three arrow drawables, one per 10 degrees, scaled to
 * the height of 14dp text, and looks them up by heading. The constructor fills all three tables;
 * the black and white tables are static, so the static getters depend on an instance having been
 * built, and each new instance replaces those tables.
 */
package com.synetro.gdzieonjest.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.synetro.gdzieonjest.R;

import java.util.Hashtable;

public class ArrowPictureFactory {
	private static Hashtable<Integer,Bitmap> arrowsBlack = null;
	private static Hashtable<Integer,Bitmap> arrowsWhite = null;
	private Hashtable<Integer,Bitmap> arrows =null;
	Context c;
	private String TAG = "Buslive";
	private Dimmensions dim = null;
	ArrowPictureFactory(Context c) {
		this.c = c;
		dim = new Dimmensions(c);		
		arrows = new Hashtable<Integer,Bitmap>();
		arrowsBlack = new Hashtable<Integer,Bitmap>();
		arrowsWhite = new Hashtable<Integer,Bitmap>();

		prepareArrows(arrows, R.drawable.strzalka);
		prepareArrows(arrowsBlack, R.drawable.strzalka_black);
		prepareArrows(arrowsWhite, R.drawable.strzalka_white);
	}

	private void prepareArrows(Hashtable<Integer, Bitmap> arrowsList, int resID) {
		Log.i(TAG, "prepare arrows");
		Bitmap arrowSrc = BitmapFactory.decodeResource(c.getResources(),
				resID);
		int w = arrowSrc.getWidth();
		int h = arrowSrc.getHeight();
		//TODO copy&paste
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(dim.dp2pix(14));
		Rect bounds = new Rect();
		paint.getTextBounds("X", 0, 1, bounds);
		int textHeight = bounds.height() + (int) dim.dp2pix(3);
		// The arrow's width is scaled to the "X" height plus 3dp; a 64px-wide source with a 24px
		// textHeight gives scale 0.375.
		float scale = (float)textHeight / w;
		    Matrix matrix = new Matrix();
		for (int i = 0; i <= 35; i++) {
			matrix.reset();
			// Translating first makes the rotation turn about the bitmap centre; createBitmap
			// sizes its result to the transformed bounds, so rotated arrows differ in size.
			matrix.postTranslate(-w/2, -h/2); //zeby bylo rotowane wokol sroka
			matrix.postRotate(i * 10);
		    matrix.postScale(scale, scale);
			Bitmap rotatedArrow = Bitmap.createBitmap(arrowSrc, 0, 0, w, h, matrix, true);
			arrowsList.put(i, rotatedArrow);
		}

	}

	Bitmap getArrow(int heading) {
		if (heading < 0)
			return null;
		// Integer division buckets headings by 10 degrees: 0 to 9 gives entry 0 and 359 gives 35,
		// while 360 or more finds no entry and returns null.
		int iHeading = heading / 10;
		return arrows.get(iHeading);
	}
		public static Bitmap getArrowBlack(int heading) {
		if (heading < 0)
			return null;
		int iHeading = heading / 10;
		return arrowsBlack.get(iHeading);
	}
	public static Bitmap getArrowWhite(int heading) {
		if (heading < 0)
			return null;
		int iHeading = heading / 10;
		return arrowsWhite.get(iHeading);
	}

}
