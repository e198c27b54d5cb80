// Stand-in for the ad SDK's ad response: no ad is served, so none is valid.
package com.brarelix.android.ads.data;

public class AdResponse {

	public static boolean isValid(AdResponse ad) {
		return false;
	}
}
