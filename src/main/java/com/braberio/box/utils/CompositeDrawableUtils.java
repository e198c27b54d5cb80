/*
 * Flattens an array of drawables into one bitmap drawable by drawing them in order onto a canvas
 * sized from the first one, so later entries paint over earlier ones.
 */
package com.braberio.box.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class CompositeDrawableUtils {
	
	public static Drawable create(Drawable[] drawables) {
		if(drawables != null && drawables.length > 0) {
			Drawable source = drawables[0];
			
			int width       = source.getIntrinsicWidth();
			int height      = source.getIntrinsicHeight();
			// An opaque first drawable gets RGB_565, which has no alpha channel; any other opacity
			// needs ARGB_8888 to keep transparency.
			Bitmap.Config pixelFormat = source.getOpacity() != PixelFormat.OPAQUE ? 
					          Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			Bitmap bitmap   = Bitmap.createBitmap(width, height, pixelFormat);
			Canvas canvas   = new Canvas(bitmap);
			
			for(Drawable drawable : drawables) {
				// Each drawable paints within its own bounds, which this method does not set.
				drawable.draw(canvas);
			}
			
			return new BitmapDrawable(bitmap);
		}
		// Null or empty input gives null.
		return null;
	}

}
