/*
 * Starts location updates from whichever of the GPS and network providers are enabled, and arms a
 * timeout on a main-looper handler. The first update and the timeout both end in deliver, which
 * cancels the other path and the updates before calling the result. The listener and the timeout
 * runnable read the manager and result fields that getLocation sets, so getLocation must run
 * before either of them. When neither provider is enabled, nothing is requested and false is
 * returned.
 */
package com.lanlarix.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the enabled providers for the device location and hands the first fix to the result, on
 * the main thread. When no fix comes in time, the newest last known location (may be null) is
 * handed on instead.
 */
public class GetLocation {

	/**
	 * In milliseconds, so the fallback runs 20 seconds after the request.
	 */
	private static final long TIMEOUT = 20000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private LocationResult locationResult;

	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			return false;
		}
		if (gpsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					locationListener, Looper.getMainLooper());
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
					0, locationListener, Looper.getMainLooper());
		}
		handler.postDelayed(lastKnownLocation, TIMEOUT);
		return true;
	}

	/**
	 * Both paths end here: removing the pending timeout and the updates keeps the other path from
	 * reaching the result later.
	 */
	private void deliver(Location location) {
		handler.removeCallbacks(lastKnownLocation);
		locationManager.removeUpdates(locationListener);
		locationResult.gotLocation(location);
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable lastKnownLocation = new Runnable() {
		public void run() {
			Location newest = null;
			// Keeps the fix with the larger getTime. A GPS fix at time 1000 and a network fix at
			// 2000 gives the network fix. A provider with no last known location is skipped.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null
						&& (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
			deliver(newest);
		}
	};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
