/*
 * Asks the Katalog SOAP service for catalog data on a background looper and saves the returned
 * timestamp and URL into the PrefFile preferences. onStartCommand records the firstTime extra and
 * queues a message, and ServiceHandler's thread then runs callWebService. On a first-time run the
 * request sends timestamp 0 and the download flag is saved as false. The URL is also saved under
 * downloadUrl through saveDownloadUrl.
 */
package com.lanlarix.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanlarix.R;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadWebService extends Service {
	public static final String PREF_FILE_NAME_New = "PrefFile";
	public static final String TIMESTAMP_KATALOG_New = "timestamp_katalog";
	public static final String URL_KATALOG_New = "url_katalog";
	public static final String IS_DOWNLOAD_New = "isNewDownload";
	public static final String IS_DOWNLOAD_KAMPAIGN_New = "isNewDownload_kampaign";
	public static final String PREF_FILE_NAME_KAMPAIGN_New = "PrefFile_kampaign";
	public static final String TIMESTAMP_KAMPAIGN_New = "timestamp_kampaign";
	public static final String URL_KAMPAIGN_New = "url_Kampaign";
	String NAMESPACE_KATALOG_New = "hellowsdl";
	String METHOD_NAME_KATALOG_New = "Katalog";
	String SOAP_ACTION_KATALOG_New = "hellowsdl" + "/"
			+ METHOD_NAME_KATALOG_New;
	String WEB_URL_KATALOG_New = "http://katalog.example/services/services.php";
	/**
	 * Used by saveDownloadUrl; callWebService uses its own local editor instead.
	 */
	SharedPreferences.Editor editor;
	String urlString;
	boolean firstTime = false;
	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;
	SharedPreferences preferences;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(
				Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(
				Message msg) {
			callWebService();
		}
	}

	@Override
	public IBinder onBind(
			Intent arg1) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				1);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(
				mServiceLooper);

	}

	@Override
	public int onStartCommand(
			Intent intent,
			int flags,
			int startId) {
		// a sticky restart delivers a null intent
		Bundle extra = intent != null ? intent.getExtras() : null;
		if (extra != null) {
			firstTime = extra.getBoolean("firstTime");
		}
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mServiceLooper.quit();
		super.onDestroy();
	}

	public void callWebService() {
		SoapObject Request = new SoapObject(
				NAMESPACE_KATALOG_New,
				METHOD_NAME_KATALOG_New);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("timestamp");
		// A first-time run sends 0 in place of the stored timestamp.
		if (firstTime)
			pi.setValue(0);
		else
		{
			preferences = getSharedPreferences(PREF_FILE_NAME_New,
					MODE_PRIVATE);
			pi.setValue(preferences.getInt(TIMESTAMP_KATALOG_New,
					0));
		}
		pi.setType(int.class);
		Request.addProperty(pi);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = Request;
		envelope.encodingStyle = SoapSerializationEnvelope.ENC;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				WEB_URL_KATALOG_New);
		androidHttpTransport.debug = true;
		androidHttpTransport
				.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		try {
			androidHttpTransport.call(SOAP_ACTION_KATALOG_New,
					envelope);

			// Same reply shape as the campaign service: a return vector whose first item has
			// status, timestamp and data; a missing node or a wrong cast goes to the catch.
			SoapObject mainNode = (SoapObject) envelope.bodyIn;
			Vector returnTag = (Vector) mainNode
					.getProperty("return");

			SoapObject mainItemTag = (SoapObject) returnTag.elementAt(0);
			SoapObject statusSoapObject = (SoapObject) mainItemTag
					.getProperty("status");
			String responseCode = statusSoapObject
					.getProperty(0)
					.toString();
			// Only RE0 is handled; any other code leaves the preferences unchanged.
			if (responseCode.equals("RE0")) {
				Integer timestamp = new Integer(mainItemTag.getProperty(
						"timestamp")
						.toString());
				SoapObject dataSoapObject = (SoapObject) mainItemTag
						.getProperty("data");
				urlString = dataSoapObject.getProperty("url").toString();

					preferences = getSharedPreferences(PREF_FILE_NAME_New,
							MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt( TIMESTAMP_KATALOG_New,	timestamp);
					editor.putString(URL_KATALOG_New, urlString);
					// IS_DOWNLOAD_New is false on the first run and true on later ones; for
					// example, a start with firstTime false stores true.
					if (firstTime)
						editor.putBoolean(	IS_DOWNLOAD_New,false);
					else{
						editor.putBoolean(
								IS_DOWNLOAD_New,true);}
					editor.commit();
					if (firstTime) {
						Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.download_started),
										Toast.LENGTH_LONG).show();
						
						// preferences was assigned just above, so saveDownloadUrl has an instance
						// to edit.
						saveDownloadUrl(urlString);
					}

			}

		} catch (Exception e) {

			Log.d(
					"ERROR",
					e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Writes url under downloadUrl in the preferences field; preferences must be set first, as
	 * callWebService does before calling this, or edit() throws NullPointerException.
	 */
	public void saveDownloadUrl(String url) {
		editor = preferences.edit();
		editor.putString("downloadUrl", url);
		editor.commit();
	}

}
