// Stand-in for the ad SDK's set-up calls: an ad service is not rebuilt, so there is nothing to set up.
package com.brarelix.android.ads;

import android.content.Context;

public class FtadSdk {

	public static void initSdkConfig(Context context, boolean debug) {
	}

	public static void releaseSdkConfig(Context context) {
	}
}
