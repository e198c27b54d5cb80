/*
 * Tracks the device location for a list of observers, using only static state. request registers
 * the observer and answers at once if a fix is already stored; otherwise it starts a background
 * timer and subscribes the shared listener to every enabled provider. The listener stores each new
 * fix in lastLocation and BoxApp, then wakes the timer. The timer posts to a Handler, which calls
 * onLocationUpdated or onFail on a copy of the observer list. obtainDistance and offsetCorrect are
 * standalone helpers.
 */
package com.braberio.box.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braberio.box.BoxApp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LocationMgr {
	
	private static LocationManager locationManager;
	/**
	 * Declared volatile so the fix written by the listener is seen by the timer thread.
	 */
	private static volatile Location lastLocation;
	// ---- observer ----
	private static ArrayList<LocationObserver> observers = new ArrayList<LocationObserver>();
	/**
	 * Does nothing when the observer is not registered.
	 */
	public static synchronized void unregistObserver(LocationObserver ob) {
		if(observers.contains(ob)) {
			observers.remove(ob);
		}
	}
	// ---- timer ----
	private static final Object timeoutLock = new Object();
	/**
	 * A Thread can be started only once, so this flag guards timer.start; nothing shown clears it.
	 */
	private static volatile boolean isAlive = false;
	/**
	 * Stays true while the timer is inside one wait cycle; the listener checks it to decide
	 * whether to notify.
	 */
	private static volatile boolean working = false;
	/** How long the timer waits for a first fix before it reports a failure. */
	private static final long TIMEOUT = 30 * 1000;
	/**
	 * While there is no fix, each loop waits up to TIMEOUT; once a fix exists it waits with no
	 * limit (wait(0)) until notified. After waking it reports MSG_FAILED if there is still no fix,
	 * else MSG_UPDATE. For example, 30 s without a fix posts a failure and starts another 30 s
	 * wait.
	 */
	private final static Thread timer = new Thread(){
		public void run() {
			while(isAlive) {
				working = true;
				synchronized(timeoutLock) {
					try {
						timeoutLock.wait(lastLocation == null ? TIMEOUT : 0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(lastLocation == null)
					handler.sendEmptyMessage(MSG_FAILED);
				else
					handler.sendEmptyMessage(MSG_UPDATE);
				
				working = false;
			}
		};
	};
	// ---- handler ----
	private static final int MSG_UPDATE=2, MSG_FAILED=3;
	/**
	 * Created during class initialization, so it binds to the Looper of the thread that first uses
	 * LocationMgr, and observer callbacks run there.
	 */
	private static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == MSG_UPDATE) {
				notifyUpdate(lastLocation);
			} else if(msg.what == MSG_FAILED) {
				notifyFailed();
			}
		};
	};
	// ---- location listener -----
	private static LocationListener listener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			// Only a non-null fix whose latitude or longitude differs from the stored one is kept;
			// an identical position neither updates BoxApp nor wakes the timer.
			if(location != null && (lastLocation == null 
					|| lastLocation.getLatitude() != location.getLatitude()
					|| lastLocation.getLongitude() != location.getLongitude()) ) {
				lastLocation = location;
				BoxApp.lat = lastLocation.getLatitude();
				BoxApp.lng = lastLocation.getLongitude();
				if(working) {
					synchronized(timeoutLock) {
						timeoutLock.notifyAll(); // 唤醒计时器
					}
				}
			}
		}
	};
	
	private static void startTimer() {
		if(isAlive == false) {
			isAlive = true;
			timer.start();
		}
		if(working == false) {
			synchronized(timeoutLock) {
				timeoutLock.notifyAll(); // 激活计时器
			}
		}
	}
	
	/**
	 * An observer is added at most once. When a fix is already stored, every registered observer
	 * is notified on the calling thread and no timer or provider is touched.
	 */
	public static void request(Context context, LocationObserver ob) {
		// observer first
		if(ob != null && !observers.contains(ob)) {
			observers.add(ob);
		}
		// return if the location has already been fetched
		if(lastLocation != null) {
			notifyUpdate(lastLocation);
			return;
		}
		// start timer
		startTimer();
		// request location provider
		if(locationManager == null) {
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getAllProviders();
			if(providers != null && !providers.isEmpty()) {
				for(int i=0; i<providers.size(); i++) {
					String provider = providers.get(i);
					if(locationManager.isProviderEnabled(provider)) {
						// Each enabled provider is asked for updates at most every 10000 ms and
						// after at least 100 m of movement; this happens only once per
						// LocationManager instance.
						locationManager.requestLocationUpdates(
								provider, 
								1000 * 10, 
								100, 
								listener);
					}
				}
			} else {
				// With no providers at all, failure is reported immediately to every observer.
				notifyFailed();
			}
		}
	}
	
	/**
	 * Needs a prior request to have created locationManager. lastLocation is kept, so a later
	 * request answers from it without subscribing again.
	 */
	public static void unregistLocation() {
		// unregister location provider
		locationManager.removeUpdates(listener);
		locationManager = null;
		// unregister all observers
		observers.clear();
	}
	
	/**
	 * 计算距离
	 */
	public static double obtainDistance(double lat1, double lng1, double lat2, double lng2) {
		// Flat-earth approximation with R in metres: y is the latitude difference as arc length,
		// and x is the longitude difference scaled by the cosine of the mean latitude. For
		// example, (0,0) to (0,1) gives about 111199 m. The result is rounded half-down to one
		// decimal.
		final double R = 6371229;
		
		double x = (lng2 - lng1) * Math.PI * R * Math.cos(((lat1 + lat2) / 2) * Math.PI / 180) / 180;
		double y = (lat2 - lat1) * Math.PI * R / 180;
		double distance = Math.hypot(x, y);
		BigDecimal bd = new BigDecimal(distance);
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_DOWN);
		return bd.doubleValue();
	}
	
	/**
	 * GPS坐标偏正
	 */
	public static double[]  offsetCorrect(double srcLat,double srcLon)throws Exception {
		 // Sends the source coordinates to an offset service. On status 200 it parses the first
		 // two comma-separated fields of the body as latitude and longitude; any other status
		 // returns the input unchanged. Network errors propagate to the caller.
		 String target="http://offset.example/goffset/goffset1.php?lat=" + srcLat + "&lon=" + srcLon;
		 HttpClient client = new DefaultHttpClient();
		 HttpUriRequest request = new HttpGet(target);
		 Log.w("------------------offsetCorrect", target);
		 HttpResponse response = client.execute(request);
		 Log.w("------------------responseCorrect", response.getStatusLine().getStatusCode()+ "");
		 if(response.getStatusLine().getStatusCode() == 200){
			 String result = EntityUtils.toString(response.getEntity());
			 String[] listStr = result.split(",");
			 double[] resultArr =new double[listStr.length];
			 resultArr[0]=Double.parseDouble(listStr[0]);
			 resultArr[1]=Double.parseDouble(listStr[1]);
			 Log.w("------------------offset Result", result);
			 return resultArr;
		 } else {
			 return new double[]{srcLat,srcLon};
		 }
	}
	
	// ---- private method ----
	private static void notifyUpdate(Location loc) {
		// Iterating over a copy lets an observer unregister itself during its callback without
		// disturbing the loop.
		ArrayList<LocationObserver> tempOb = new ArrayList<LocationObserver>();
		tempOb.addAll(observers);
		
		for (int i=0; i<tempOb.size(); i++) {
			tempOb.get(i).onLocationUpdated(loc);
		}
	}
	
	private static void notifyFailed() {
		ArrayList<LocationObserver> tempOb = new ArrayList<LocationObserver>();
		tempOb.addAll(observers);
		
		for (int i=0; i<tempOb.size(); i++) {
			tempOb.get(i).onFail();
		}
	}
}
