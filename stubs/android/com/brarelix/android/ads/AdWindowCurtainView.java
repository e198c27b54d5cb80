// Stand-in for the ad SDK's window curtain: the target position and handler that
// CurtainScrollThread reads; no ad is served, so nothing starts it.
package com.brarelix.android.ads;

import android.os.Handler;

class AdWindowCurtainView {

	int targetPosition;

	final Handler handler = new Handler();
}
