/*
 * Integer keys 1, 2 and 3 that tag the first page, the second page and a layout id for animations.
 */
package com.braberio.box.conf;

public class AnimationConf {
	public static final int KEY_FIRSTPAGE = 1;

	public static final int KEY_SECONDPAGE = 2;

	public static final int KEY_LAYOUT_ID = 3;
}
