// Stand-in for the ad SDK's ad content view: an empty view, since no ad is served.
package com.brarelix.android.ads;

import android.content.Context;
import android.view.View;

class AdContentView extends View {

	AdContentView(Context context) {
		super(context);
	}

	void setAdBannerView(AdBannerView view) {
	}
}
