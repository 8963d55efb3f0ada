/*
 * Background service that downloads a campaign PDF into a vvs folder on external storage and shows
 * its progress and completion as a notification. onStartCommand reads the URL from the intent's
 * extras, stores the URL and target path in the VVS preferences, then starts a DownloadPdfTask.
 * The task streams the file on a worker thread and publishes percentages to onProgressUpdate. In
 * onPostExecute it either marks the download done and stops the service, or reports failure
 * through a callback that starts a new task. The static serviceState and
 * HomeScreenActivity.downloadingStart flags share the running state with other classes.
 */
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

public class DownLoadPdfService extends Service {

	
	private static final String TAG = DownLoadPdfService.class.getSimpleName();
	String filePath ="";
	String downloadUrl;
	private NotificationManager mNM;
	NotificationCompat.Builder mBuilder;
	/**
	 * Result of the latest task: -1 before any run, 1 after the whole file is written and closed,
	 * 2 after any exception; read by onPostExecute and the retry callback.
	 */
	int responseCode = -1;
	/**
	 * True from onCreate until a successful download, or a start with no URL, clears it; static so
	 * other classes can read it.
	 */
	public static boolean serviceState = false;
	public DownLoadPdfService(){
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
		// The manager and builder are rebuilt on each start command, so a running task notifies
		// through whichever builder the latest start created.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		if (intent != null) {
			Bundle extra = intent.getExtras();
			if (extra != null) {
				 downloadUrl = extra
						.getString("downloadUrl");
				Log.d("URL", "url service" + downloadUrl);
				
				SharedPreferences pref = getSharedPreferences("VVS",MODE_PRIVATE);
    			SharedPreferences.Editor editor = pref.edit();
    			// The ""+ prefix stores the text "null" when the extra is missing.
    			editor.putString("downloadUrlKampaign", ""+downloadUrl);
				
				File direct = new File(Environment.getExternalStorageDirectory(), "vvs");

				if (!direct.exists()) {
					direct.mkdir();
				}
				filePath = direct.getAbsolutePath() + "/" + "vvs_kampanje.pdf";
				editor.putString("vvs_kampanje_path", filePath);
				// commit writes synchronously, so the URL and path are stored before any download
				// begins.
				editor.commit();
				if (downloadUrl != null && !downloadUrl.toString().trim().equals("")) {
					downloadPdfAsyncTask();
				} else if (HomeScreenActivity.downloadingStart == 0) {
					// nothing to fetch and no download running: the campaign button is free again
					serviceState = false;
					stopSelf();
				}

			}
		}
		return START_STICKY;
	}
	
	private void downloadPdfAsyncTask() {
		// Set before the task runs, so a later start command with a blank URL sees a download in
		// progress and does not stop the service.
		HomeScreenActivity.downloadingStart = 1;
		new DownloadPdfTask(downloadUrl, filePath, new WebServiceCallBack() {
			
			@Override
			public void getResponse(Object obj, int responseCode) {
				// Checks the service field rather than the parameter; after a failure it holds 2,
				// so each failure starts another task with the same URL and path.
				if (DownLoadPdfService.this.responseCode != 1) {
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
				// The body is read through a second stream opened on the same URL, and the file at
				// pdfPath is written over from its start.
				OutputStream output = new FileOutputStream(pdfPath);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The percentage divides by the reported content length, which is -1 or 0
					// when the server gives no length; then no progress is shown.
					if (lengthOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lengthOfFile));
					output.write(data, 0, count);

				}

				output.flush();

				output.close();
				input.close();
				// Reached only after every byte is written and both streams are closed; any
				// exception before this leaves the code at 2.
				responseCode = 1;
			} catch (Exception e) {
				responseCode = 2;
				e.printStackTrace();
			}

			// Returns the service field, the same path the task received as pdfPath.
			return filePath;

		}

		@Override
		protected void onPostExecute(String result) {
			if (responseCode == 1) {
				SharedPreferences pref = getSharedPreferences("VVS",MODE_PRIVATE);
    			SharedPreferences.Editor editor = pref.edit();
    			editor.putBoolean("download", false);
    			editor.commit();
				// Clearing this lets a later start command with no URL stop the service.
				HomeScreenActivity.downloadingStart = 0;
				DownLoadPdfService.this.stopSelf();
				serviceState = false;
				Log.d(TAG, "Post Result successfully:: ");
				mBuilder.setContentTitle("" + getString(R.string.app_name)).setContentText("" + getString(R.string.notification_kampanje_downloaded)).setSmallIcon(R.drawable.icon);
				// Uses notification id 1, the same id as the progress updates, so the completion
				// message replaces the progress bar.
				mNM.notify(1, mBuilder.build());
			} else {
				Log.d(TAG, "Post Result not successfully:: " + result);
				callBack.getResponse(result, responseCode);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			mBuilder.setContentTitle("" + getString(R.string.download_progress_kampanje)).setContentText(values[0] + "%").setSmallIcon(R.drawable.icon);
			// The string from publishProgress is parsed back to an int against a maximum of 100,
			// so "50" fills half the bar.
			mBuilder.setProgress(100, Integer.parseInt(values[0].toString()), false);
			mNM.notify(1, mBuilder.build());
		}

	}
}
