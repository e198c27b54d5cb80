// Stand-in for the ad SDK's close button listener: closing removes the banner.
package com.brarelix.android.ads;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

	private final AdBannerView view;

	CloseButtonListener(AdBannerView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.destroy();
	}
}
