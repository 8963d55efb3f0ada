/*
 * Fetches the current campaign over SOAP on a background looper, saves it in the shared
 * preferences file, and then opens a campaign screen or starts a PDF download. onStartCommand
 * records the firstTime extra and queues one message per start on ServiceHandler, whose thread
 * runs callWebService and then stops the service for that start id. callWebService sends the
 * stored timestamp and reads a status code from the reply. For RE0 it saves the new data and acts
 * on it directly. For other codes and failures it posts a code in arg1 to the main-thread handler,
 * which maps that code to an activity.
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

import com.lanlarix.KampanjeActivity;
import com.lanlarix.KampanjeStaticActivity;
import com.lanlarix.R;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DownloadWebKampanjeService extends Service {
	public static final String PREF_FILE_NAME = "PrefFile";
	public static final String TIMESTAMP_KAMPANJE = "timestamp_kampanje";
	public static final String URL_KAMPANJE = "url_kampanje";
	public static final String IS_DOWNLOAD_KAMPANJE = "isNewDownload_kampanje";
	public static final String PDFURL_KAMPANJE = "pdfUrl_kampanje";
	public static final String DESC_KAMPANJE = "desc_kampanje";
	public static final String IMAGURL_KAMPANJE = "imageUrl_kampanje";
	public static final String STARTDATE_KAMPANJE = "startDate_kampanje";
	public static final String ISUPCOMMING_KAMPANJE = "isUpcomming_kampanje";
	public static final String ISACTIVE_KAMPANJE = "isActive_kampanje";
	String NAMESPACE = "hellowsdl";
	String METHOD_NAME = "Kampaign";
	/**
	 * Built from the namespace literal and the method name, giving the SOAP action
	 * hellowsdl/Kampaign.
	 */
	String SOAP_ACTION = "hellowsdl" + "/" + METHOD_NAME;
	String URL = "http://203.0.113.10/icmd/old_services/services.php";
	String urlString;
	/**
	 * Set from the latest start intent's extra; it decides whether IS_DOWNLOAD_KAMPANJE is saved
	 * as false (first time) or true.
	 */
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
			// stopSelf with a start id only stops the service when no later start has arrived, so
			// a request that is still queued gets to run.
			stopSelf(msg.arg1);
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

		// The network call runs on this thread, not the main thread, because ServiceHandler is
		// bound to its looper.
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

		// START_STICKY asks the system to recreate the service if it is killed; the new instance
		// keeps firstTime false unless an extra arrives.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread and drops any messages still queued.
		mServiceLooper.quit();
		super.onDestroy();
	}

	public void callWebService() 
	{
		// Obtained before the request, so every path that sends it posts arg1 0 unless a status
		// branch sets another value; the RE0 path returns without sending it.
		Message msg = handler.obtainMessage();
		SoapObject Request_Kam = new SoapObject(
				NAMESPACE,
				METHOD_NAME);
		PropertyInfo pi_kam = new PropertyInfo();
		pi_kam.setName("timestamp");
		preferences = getSharedPreferences(PREF_FILE_NAME,
				MODE_PRIVATE);

		// The last saved server timestamp, or 0 if none is stored, so a first request sends
		// timestamp=0 and the reply's timestamp becomes the value sent next time.
		pi_kam.setValue(preferences.getInt(TIMESTAMP_KAMPANJE,
				0));
		pi_kam.setType(int.class);
		Request_Kam.addProperty(pi_kam);

		Log.d("PropertyInfo",
				"" + pi_kam);
		SoapSerializationEnvelope envelope_kam = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope_kam.dotNet = false;
		envelope_kam.bodyOut = Request_Kam;
		envelope_kam.encodingStyle = SoapSerializationEnvelope.ENC;
		Log.d("SoapSerializationEnvelope",
				"" + envelope_kam);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				URL);
		androidHttpTransport.debug = true;
		androidHttpTransport
				.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		Log.d("HttpTransportSE",
				"" + androidHttpTransport);
		try {
			androidHttpTransport.call(SOAP_ACTION,
					envelope_kam);

			// The reply is expected as a return vector whose first item has status, timestamp and
			// data children; a missing node or a wrong cast throws and lands in the catch.
			SoapObject mainNode = (SoapObject) envelope_kam.bodyIn;
			Vector returnTag = (Vector) mainNode
					.getProperty("return");
			Log.d("RETUNR",
					""
							+ returnTag.toString());
			SoapObject mainItemTag = (SoapObject) returnTag.elementAt(0);
			SoapObject statusSoapObject = (SoapObject) mainItemTag
					.getProperty("status");
			// The first child of status holds the code string that the branches below compare.
			String responseCode = statusSoapObject.getProperty(0).toString();
			if (responseCode.equals("RE0"))
			{

				Log.d("RETUNR1",
						"REO");
				// Parsed from the reply text; a non-numeric value throws NumberFormatException
				// before anything is saved.
				Integer timestamp = new Integer(mainItemTag.getProperty(
						"timestamp")
						.toString());
				SoapObject dataSoapObject = (SoapObject) mainItemTag
						.getProperty("data");

				String isActive = dataSoapObject.getProperty("is_active").toString();
				String isUpComing = dataSoapObject.getProperty("is_upcoming").toString();
				
				String startDate = dataSoapObject.getProperty("start_date").toString();
				
				String url = dataSoapObject.getProperty("upload_pdf")
						.toString();
				
				String imageUrl = dataSoapObject.getProperty("image_url").toString();
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(TIMESTAMP_KAMPANJE,
						timestamp);
				editor.putString(STARTDATE_KAMPANJE,startDate);
				editor.putString(ISACTIVE_KAMPANJE,isActive);
				editor.putString(ISUPCOMMING_KAMPANJE,isUpComing);
				editor.putString(DESC_KAMPANJE,dataSoapObject.getProperty("description").toString());
				editor.putString(IMAGURL_KAMPANJE,imageUrl);
				editor.putString(PDFURL_KAMPANJE,url);

				// The first commit stores the campaign fields; the same editor then adds the URL
				// and the download flag, and the second commit writes those.
				editor.commit();

				editor.putString(URL_KAMPANJE,
						imageUrl);
				if (firstTime)
					editor.putBoolean(
							IS_DOWNLOAD_KAMPANJE,
							false);
				else
				{
					editor.putBoolean(
							IS_DOWNLOAD_KAMPANJE,
							true);
				}
				editor.commit();
				// Choice by precedence: a non-empty PDF URL starts DownLoadPdfService; otherwise a
				// non-empty image URL opens KampanjeActivity; if both are empty,
				// KampanjeStaticActivity opens.
				if (url.length() != 0)
				{
					Toast
							.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.download_started),
									Toast.LENGTH_LONG)
							.show();

					Intent intent = new Intent(
							getApplicationContext(),
							DownLoadPdfService.class);
					intent.putExtra("downloadUrl",
							url);
					intent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startService(intent);
					
				}else if(imageUrl.length() != 0){
					Intent kampainIntent = new Intent(
					getApplicationContext(),
					KampanjeActivity.class);
					// NEW_TASK is required to start an activity from a service context.
					kampainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(kampainIntent);
				}else{
					Intent staticKampainIntent = new Intent(
					getApplicationContext(),
					KampanjeStaticActivity.class);
					staticKampainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(staticKampainIntent);
				}
				// the download or the screen above follows from this answer, so no message is sent
				return;

			}else if(responseCode.equals("RW2")){
				// RW2 relies on flags saved from an earlier RE0 reply: active Y gives 4, otherwise
				// upcoming Y gives 5 with the saved start date, otherwise 6; missing keys default
				// to N.
				preferences = getSharedPreferences(PREF_FILE_NAME,
						MODE_PRIVATE);
				String isAciveKampanjenStr = preferences.getString(ISACTIVE_KAMPANJE, "N");
				if(isAciveKampanjenStr.equals("Y"))
					msg.arg1 = 4;
				else {
					String isUpCommingKampanjenStr = preferences.getString(ISUPCOMMING_KAMPANJE, "N");
					if(isUpCommingKampanjenStr.equals("Y")){
						msg.arg1 = 5;
						msg.obj = preferences.getString(STARTDATE_KAMPANJE, null);
					}else
						msg.arg1 = 6;
				}
			}else if(responseCode.equals("RW1")){
				// RW1 gives 7; any other code leaves arg1 at 0.
				msg.arg1 = 7;
			}
			handler.sendMessage(msg);

		} catch (Exception e) {

			Log.d("ERROR",
					e.toString());
			e.printStackTrace();
			// the message keeps arg1 0, so the static campaign screen opens
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the no-argument constructor while the service is being constructed on the main
	 * thread, so handleMessage runs on the main thread rather than on the worker.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(
				Message msg) {
			// Only arg1 selects the target: 4 opens KampanjeActivity, 5 opens
			// KampanjeStaticActivity with a title extra and the start date from obj, and 6, 7 and
			// any unmatched value open KampanjeStaticActivity with no extras.
			Intent intent = new Intent();
			if (msg.arg1 == 1) { // one kampain is there
				intent.setClass(getApplicationContext(),
						KampanjeActivity.class);
				intent.putExtra("image_url", msg.obj.toString());
			} else if (msg.arg1 == 2) {// next kampain is coming
				intent.setClass(getApplicationContext(),
						KampanjeStaticActivity.class);
				intent.putExtra("KAMPAIN_TITLE", getResources().getString(
						R.string.next_kampain));
				intent.putExtra("START_DATE", msg.obj.toString());
			} else if (msg.arg1 == 3) { // no active kampain and no next kampain
				intent.setClass(getApplicationContext(),
						KampanjeStaticActivity.class);
			} else if(msg.arg1 == 4){
				intent.setClass(getApplicationContext(),
						KampanjeActivity.class);
			}
			else if(msg.arg1 == 5){
				intent.setClass(getApplicationContext(),
						KampanjeStaticActivity.class);
				intent.putExtra("KAMPAIN_TITLE", 1);
				intent.putExtra("START_DATE", msg.obj.toString());
			}
			else if(msg.arg1 == 6){
				intent.setClass(getApplicationContext(),
						KampanjeStaticActivity.class);
			}
			else if(msg.arg1 == 7){
				intent.setClass(getApplicationContext(),
						KampanjeStaticActivity.class);
			}
			else {
				intent.setClass(getApplicationContext(),
						KampanjeStaticActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
}
