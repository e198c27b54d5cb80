// Stand-in for the ad SDK's logger: writes to the Android log.
package com.brarelix.android.ads;

import android.util.Log;

class AdLog {

	static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	static void info(String tag, String message) {
		Log.i(tag, message);
	}
}
