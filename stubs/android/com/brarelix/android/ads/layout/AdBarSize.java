// Stand-in for the ad SDK's banner size: an ad service is not rebuilt, so the bar takes no room.
package com.brarelix.android.ads.layout;

public class AdBarSize {

	public static int width = 0;

	public static int height = 0;
}
