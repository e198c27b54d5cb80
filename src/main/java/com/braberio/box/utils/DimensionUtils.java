/*
 * Picks one of three sizes by an exact match on the screen dimensions stored in BoxApp.
 */
package com.braberio.box.utils;

import com.braberio.box.BoxApp;

public class DimensionUtils {

	/**
	 * 
	 * @param s480_854  The size in the screen which width is 480px, and height is 854px
	 * @param s480_800  The size in the screen which width is 480px, and height is 800px  
	 * @param s320_480  The size in the screen which width is 320px, and height is 480px
	 */
	public static int getFitSize(int s480_854, int s480_800, int s320_480) {
		// The 480x854 value is also the default, so any other resolution, e.g. 720x1280, gets
		// s480_854; only exactly 480x800 and 320x480 select the other two values.
		int ret = s480_854;
		
		if ((BoxApp.screenWidth == 480) && (BoxApp.screenHeight == 800)) 
			ret = s480_800;
		else if ((BoxApp.screenWidth == 320) && (BoxApp.screenHeight == 480)) 
			ret = s320_480;
		
		return ret;
	}
}
