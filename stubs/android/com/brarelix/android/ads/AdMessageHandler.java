// Stand-in for the ad SDK's message handler of a banner view: no ad is served, so messages are
// dropped.
package com.brarelix.android.ads;

import android.os.Handler;

class AdMessageHandler extends Handler {

	AdMessageHandler(AdBannerView view) {
	}
}
