// Stand-in for the ad SDK's listener interface for an ad's arrival or failure.
package com.brarelix.android.ads;

public interface AdStatusListener {

	void onReceiveAdSuccess(String adIdentify);

	void onReceiveAdFail(String adIdentify);
}
