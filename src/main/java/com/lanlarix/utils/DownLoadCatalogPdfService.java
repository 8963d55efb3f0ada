package com.lanlarix.utils;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlarix.HomeScreenActivity;
import com.lanlarix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the catalog PDF to external storage, stores the URL and target path in the "VVS"
 * preferences, and posts progress as notifications.
 */
public class DownLoadCatalogPdfService extends Service {

	
	private static final String TAG = DownLoadCatalogPdfService.class.getSimpleName();
	String filePath ="";
	String downloadUrl;
	private NotificationManager mNM;
	NotificationCompat.Builder mBuilder;
	int responseCode = -1;
	/**
	 * Set when the service is created and cleared after a successful download, or when there is
	 * nothing to download.
	 */
	public static boolean serviceState = false;
	public DownLoadCatalogPdfService(){
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate called");
		serviceState = true;
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStart Command called");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		if (intent != null) {
			Bundle extra = intent.getExtras();
			if (extra != null) {
				 downloadUrl = extra
						.getString("downloadUrlKatlog");
				Log.d("URL", "url service" + downloadUrl);
				
				SharedPreferences pref = getSharedPreferences("VVS",MODE_PRIVATE);
    			SharedPreferences.Editor editor = pref.edit();
    			// The URL is stored even when it is null, as the string "null", because of the
    			// string concatenation.
    			editor.putString("downloadUrlKatalog", ""+downloadUrl);
				
				File direct = new File(Environment.getExternalStorageDirectory(), "vvs");

				if (!direct.exists()) {
					direct.mkdir();
				}
				// A fixed file name means each download overwrites the previous catalog.
				filePath = direct.getAbsolutePath() + "/" + "vvs_katalog.pdf";
				editor.putString("vvs_katalog_path", filePath);
				editor.commit();
				// A download starts only for a non-blank URL; otherwise the preferences are
				// written, nothing is fetched, and with no download running the service stops.
				if (downloadUrl != null && !downloadUrl.toString().trim().equals("")) {
					downloadPdfAsyncTask();
				} else if (HomeScreenActivity.downloadingCatelogStart == 0) {
					serviceState = false;
					stopSelf();
				}

			}
		}
		// the system may restart the service with a null intent, which the null check above covers
		return START_STICKY;
	}
	
	private void downloadPdfAsyncTask() {
		// Marks the catalog download as in progress for the home screen until a successful result
		// resets it to 0.
		HomeScreenActivity.downloadingCatelogStart = 1;
		new DownloadPdfTask(downloadUrl, filePath, new WebServiceCallBack() {
			
			@Override
			public void getResponse(Object obj, int responseCode) {
				// The check reads the service's shared result code, not the callback's parameter;
				// on anything other than 1 the download starts again.
				if (DownLoadCatalogPdfService.this.responseCode != 1) {
					downloadPdfAsyncTask();
				}
			}
		}).execute("");
		
	}
	
	private class DownloadPdfTask extends AsyncTask<String, String, String> {
		String url;
		String pdfPath = "";
		WebServiceCallBack callBack;

		public DownloadPdfTask(String urlPdf, String pdfPath, WebServiceCallBack serviceCallBack) {
			this.url = urlPdf;
			this.pdfPath = pdfPath;
			this.callBack = serviceCallBack;
		}

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				URL url = new URL(this.url);
				URLConnection connection = url.openConnection();
				connection.connect();

				int lengthOfFile = connection.getContentLength();
				
				Log.d(TAG, "lenght of file :: " + lengthOfFile);
				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(pdfPath);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// For example, 512000 bytes read of 1024000 gives "50". If the length is
					// unknown (-1) or 0, no progress is shown.
					if (lengthOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);

				}

				output.flush();

				output.close();
				input.close();
				// Setting 1 here is the only path to the success branch in onPostExecute.
				responseCode = 1;
			} catch (Exception e) {
				responseCode = 2;
				e.printStackTrace();
			}

			// Returns the service's path field, which is the same value passed in as pdfPath.
			return filePath;

		}

		@Override
		protected void onPostExecute(String result) {
			if (responseCode == 1) {
				SharedPreferences pref = getSharedPreferences("VVS",MODE_PRIVATE);
    			SharedPreferences.Editor editor = pref.edit();
    			// Clears the pending-download flag so the catalog is not requested again.
    			editor.putBoolean("downloadKatlog", false);
    			editor.commit();
    			HomeScreenActivity.downloadingCatelogStart = 0;
				// The service stops only on success; a failure hands the result to the callback,
				// which starts the download again.
				DownLoadCatalogPdfService.this.stopSelf();
				serviceState = false;
				Log.d(TAG, "Post Result successfully:: ");
				mBuilder.setContentTitle("" + getString(R.string.app_name)).setContentText("" + getString(R.string.notification_catalog_downloaded)).setSmallIcon(R.drawable.icon);
				// Uses notification id 0, the same id as the progress updates, so the completion
				// message replaces the progress bar.
				mNM.notify(0, mBuilder.build());
			} else {
				Log.d(TAG, "Post Result not successfully:: " + result);
				callBack.getResponse(result, responseCode);
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			Log.d(TAG, "onProgressUpdate :: " + values[0]);
			mBuilder.setContentTitle("" + getString(R.string.download_progress_katalog)).setContentText(values[0] + "%").setSmallIcon(R.drawable.icon);
			// The value is published as a string and parsed back to an int for the progress bar,
			// which is capped at 100.
			mBuilder.setProgress(100, Integer.parseInt(values[0].toString()), false);
			mNM.notify(0, mBuilder.build());
			
		}

	}
}
