package com.lanlarix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OtherUtils {

	/**
	 * True when the device has a connected network; every network job checks it first.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as offline, and so does a network that is still connecting.
		return networkInfo != null && networkInfo.isConnected();
	}
}
