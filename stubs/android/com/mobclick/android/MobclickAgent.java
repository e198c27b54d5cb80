// Stand-in for the analytics SDK (com.mobclick.android), which no registry serves: it takes the
// calls the activities make and records nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
