// Stand-in for the ad SDK's ad manager: an ad service is not rebuilt, so it keeps the banner views
// it is given and serves no ad.
package com.brarelix.android.ads;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

	private final List<AdBannerView> views = new ArrayList<AdBannerView>();

	public void addAdBannerView(AdBannerView view) {
		views.add(view);
		view.setAdManager(this);
	}

	public void removeAdBannerView(AdBannerView view) {
		views.remove(view);
	}

	public void setDownloadInterval(int seconds) {
	}

	public void setPublisherId(String publisherId) {
	}

	public void start() {
	}

	public void stop() {
	}
}
