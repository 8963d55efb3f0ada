/*
 * On each broadcast, checks the active network. If one is connected or connecting, it starts
 * DownLoadPdfService and DownLoadCatalogPdfService with the campaign and catalog URLs saved in the
 * VVS preferences file.
 */
package com.lanlarix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network, and the null check below
		// treats that as not connected.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean  isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
		if(isConnected){
			Log.i("NET","connecte"+isConnected);
			SharedPreferences sharedpreferences = context.getSharedPreferences("VVS", Context.MODE_PRIVATE);
			Intent campaignIntent = new Intent(context, DownLoadPdfService.class);
			     // A missing key yields an empty string, so the service still starts, but with an
			     // empty URL extra.
			     campaignIntent.putExtra("downloadUrl",sharedpreferences.getString("downloadUrlKampaign", ""));
			     context.startService(campaignIntent);
			     Intent catalogIntent = new Intent(context, DownLoadCatalogPdfService.class);
			     catalogIntent.putExtra("downloadUrlKatlog",sharedpreferences.getString("downloadUrlKatalog", ""));
			     context.startService(catalogIntent);
		}
		
		else
		{
			Log.i("NET","not connecte"+isConnected);
		}
		
	}

}
