/*
 * Callbacks for a location result: an update, a failure, or no location available.
 */
package com.braberio.box.utils;

import android.location.Location;

public interface LocationObserver {

	void onLocationUpdated(Location location);
	
	void onFail();
	
	void locationNotAvailable();
}
