/*
 * Home screen that sends the user to other activities and fetches, downloads and opens a catalog
 * PDF and a campaign PDF. Three buttons share the activity's own onClick, which only picks a
 * target activity. The catalog and campaign buttons check a download flag in the "VVS"
 * preferences: if it is set or absent, a SOAP call on a worker thread fetches a PDF URL into a
 * field, and a Runnable posted back to the UI thread hands that URL to a download service;
 * otherwise the stored file path is opened. Other methods make the same SOAP calls with a Handler,
 * the "PrefFile" preferences and yes/no dialogs. The fields urlString, upload_pdf, preferences and
 * mProgressDialog are shared between worker threads and UI callbacks, so the order in which the
 * runnables run matters.
 */
package com.lanlarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlarix.utils.DownLoadCatalogPdfService;
import com.lanlarix.utils.DownLoadPdfService;
import com.lanlarix.utils.OtherUtils;

import java.io.File;
import java.util.Vector;

import net.sf.andpdf.pdfviewer.PdfViewerActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Listens for clicks on the rolleger, tjenester and mer buttons itself; the katalog and kampanje
 * buttons get their own anonymous listeners in onCreate.
 */
public class HomeScreenActivity extends Activity implements
		android.view.View.OnClickListener {

	public static int downloadingStart = 0;
	public static int downloadingCatelogStart = 0;

	// For Shared Pref
	public static final String PREF_FILE_NAME_New = "PrefFile";
	public static final String IS_DOWNLOAD_New = "isNewDownload";
	public static final String TIMESTAMP_KATALOG_New = "timestamp_katalog";
	public static final String URL_KATALOG_New = "url_katalog";

	public static final String PREF_FILE_NAME_KAMPAIGN_New = "PrefFile_kampaign";
	public static final String IS_DOWNLOAD_KAMPAIGN_New = "isNewDownload_kampaign";
	public static final String TIMESTAMP_KAMPAIGN_New = "timestamp_kampaign";
	public static final String URL_KAMPAIGN_New = "url_Kampaign";

	/**
	 * PREF_FILE_NAME, IS_DOWNLOAD, TIMESTAMP_KATALOG and URL_KATALOG hold the same strings as
	 * their _New counterparts, so code using either set reads and writes the same keys in the same
	 * PrefFile.
	 */
	public static final String PREF_FILE_NAME = "PrefFile";
	public static final String IS_DOWNLOAD = "isNewDownload";
	public static final String IS_KATALOG = "iskatalog";
	public static final String TIMESTAMP_KATALOG = "timestamp_katalog";
	public static final String URL_KATALOG = "url_katalog";

	/**
	 * Keys in PrefFile under which callWebservice stores the campaign reply; TIMESTAMP_KAMPANJE is
	 * also sent back as the request timestamp by callWebservice and KampanjePdfGet, with 0 when it
	 * was never stored.
	 */
	public static final String IS_DOWNLOAD_KAMPANJE = "isNewDownload_kampanje";
	public static final String TIMESTAMP_KAMPANJE = "timestamp_kampanje";
	public static final String URL_KAMPANJE = "url_kampanje";
	public static final String ISACTIVE_KAMPANJE = "isActive_kampanje";
	public static final String ISUPCOMMING_KAMPANJE = "isUpcomming_kampanje";
	public static final String DESC_KAMPANJE = "desc_kampanje";
	public static final String IMAGURL_KAMPANJE = "imageUrl_kampanje";
	public static final String PDFURL_KAMPANJE = "pdfUrl_kampanje";
	public static final String STARTDATE_KAMPANJE = "startDate_kampanje";

	public static final String TIMESTAMP_KAMPAIN = "timestamp_kampain";
	public static final String ISACTIVE_KAMPAIN = "isActive_kampain";
	public static final String ISUPCOMMING_KAMPAIN = "isUpcomming_kampain";
	public static final String DESC_KAMPAIN = "desc_kampain";
	public static final String IMAGURL_KAMPAIN = "imageUrl_kampain";
	public static final String PDFURL_KAMPAIN = "pdfUrl_kampain";
	public static final String STARTDATE_KAMPAIN = "startDate_kampain";

	boolean firstTime = false;
	boolean firstDownload = false;
	boolean mBound = false;

	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	String state = Environment.getExternalStorageState();

	OtherUtils otherUtils;

	Button rolleger;
	Button katalog;
	Button kampanje;
	Button tjenester;
	Button mer;
	TextView title;
	SharedPreferences preferences;

	/**
	 * Catalog PDF URL, set by getPdfUrlFromWebService on a worker thread or by callWebService, and
	 * read by returnResKatalog; null means the last catalog call gave no usable URL.
	 */
	String urlString;
	Intent intent;
	Typeface typefaceSemiBold;
	Typeface typefaceReg;

	// asinhronus i sin
	String NAMESPACE_KATALOG_New = "hellowsdl";
	String METHOD_NAME_KATALOG_New = "Katalog";
	String SOAP_ACTION_KATALOG_New = "hellowsdl/Katalog";
	String WEB_URL_KATALOG_New = "http://webservice.example/services/services.php";

	// synkron i sin
	String NAMESPACE_KATALOG = "hellowsdl";
	String METHOD_NAME_KATALOG = "Katalog";
	String SOAP_ACTION_KATALOG = "hellowsdl/Katalog";
	String WEB_URL_KATALOG = "http://webservice.example/services/services.php";

	/**
	 * Campaign SOAP method settings, used by both callWebservice and KampanjePdfGet.
	 */
	String NAMESPACE = "hellowsdl";
	String METHOD_NAME = "Kampaign";
	String SOAP_ACTION = "hellowsdl/Kampaign";
	String URL = "http://webservice.example/services/services.php";
	/**
	 * A single field shared by the catalog and campaign flows; each flow stores its own dialog
	 * here, and the matching result runnable dismisses whichever dialog is stored when it runs.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * Campaign PDF URL, written by KampanjePdfGet on the worker thread and read on the UI thread
	 * through getUpload_pdf.
	 */
	private String upload_pdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);

		// Typeface for different need
		this.typefaceReg = Typeface.createFromAsset(getAssets(),
				"OpenSans_Regular.ttf");
		this.typefaceSemiBold = Typeface.createFromAsset(getAssets(),
				"OpenSans_Semibold.ttf");

		// Set Font to Header
		TextView myTitleText = (TextView) findViewById(R.id.title_bar_Home);
		myTitleText.setTypeface(typefaceSemiBold);

		// Must be created before any click arrives, because both button flows call
		// isNetworkAvailable on it.
		otherUtils = new OtherUtils();

		rolleger = (Button) findViewById(R.id.mainScreen_rolleger);
		rolleger.setOnClickListener(this);

		katalog = (Button) findViewById(R.id.mainScreen_katalog);
		katalog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The service's static serviceState flag is true while a catalog download runs; in
				// that case only a notice is shown and no second download is started from here.
				if (DownLoadCatalogPdfService.serviceState) {

					new AlertDialog.Builder(HomeScreenActivity.this)
							.setTitle(
									getResources().getString(R.string.app_name))
							.setMessage(
									getString(R.string.katalog_download_is_in_under_progress))
							.setPositiveButton(R.string.alert_ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).create().show();

				} else {

					// "VVS" is a different preferences file from PrefFile. The flag defaults to
					// true, so on a first run with nothing stored the user is asked whether to
					// download.
					SharedPreferences preferences = getSharedPreferences("VVS",
							MODE_PRIVATE);

					// status for save the Pdf to sdcard/vveksperten/ folder
					if (preferences.getBoolean("downloadKatlog", true)) {

						// get the url of pdf file to save
						downloadAlert(R.string.alert_downloading_server);

					} else {

						String path = preferences
								.getString("vvs_katalog_path", "");
						Log.d("log-tag", "path :: " + path);

						// An external viewer is tried first; if no app handles application/pdf,
						// the ActivityNotFoundException falls through to the in-app pdfView
						// activity, which gets the same path as an extra.
						try {
							final File file = new File(path);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/pdf");

							// NO_HISTORY keeps the external viewer off the back stack, so leaving
							// it returns straight to this screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {

							Intent i = new Intent(HomeScreenActivity.this,
									pdfView.class);

							i.putExtra("net.sf.andpdf.extra.PDFFILENAME", path);

							startActivity(i);
						}

					}// end else
				}// end else
			}// end onClick
		});

		tjenester = (Button) findViewById(R.id.mainScreen_tjenester);
		tjenester.setOnClickListener(this);

		kampanje = (Button) findViewById(R.id.mainScreen_kampanje);
		kampanje.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same guard as the catalog button, using DownLoadPdfService's static flag for a
				// campaign download in progress.
				if (DownLoadPdfService.serviceState) {

					new AlertDialog.Builder(HomeScreenActivity.this)
							.setTitle(
									getResources().getString(R.string.app_name))
							.setMessage(
									getString(R.string.kampanje_download_is_in_under_progress))
							.setPositiveButton(R.string.alert_ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).create().show();

				} else {

					SharedPreferences preferences = getSharedPreferences("VVS",
							MODE_PRIVATE);

					// status for save the Pdf to sdcard/vveksperten/ folder
					if (preferences.getBoolean("download", true)) {

						if (otherUtils
								.isNetworkAvailable(getApplicationContext())) {

							// The worker runs KampanjePdfGet first and only then posts
							// returnResKampanje, so upload_pdf is written before the UI thread
							// reads it.
							viewOrders = new Runnable() {
								public void run() {
									KampanjePdfGet();
									runOnUiThread(returnResKampanje);
								}
							};

							Thread thread = new Thread(null, viewOrders,
									"Background");
							thread.start();
							// The progress dialog is shown after the thread starts.
							// returnResKampanje checks for null and isShowing before dismissing it.
							mProgressDialog = ProgressDialog
									.show(HomeScreenActivity.this,
											"",
											getString(R.string.dialog_webservice_loading));
						} else {
							new AlertDialog.Builder(HomeScreenActivity.this)
									.setTitle(
											getResources().getString(
													R.string.app_name))
									.setMessage(
											getResources().getString(
													R.string.alert_no_connection))
									.setPositiveButton(
											R.string.alert_ok,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											}).create().show();
						}

					} else {

						String path = preferences
								.getString("vvs_kampanje_path", "");
						Log.d("log-tag", "path :: " + path);

						try {
							final File file = new File(path);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/pdf");

							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {

							Intent i = new Intent(HomeScreenActivity.this,
									pdfView.class);

							i.putExtra("net.sf.andpdf.extra.PDFFILENAME", path);

							startActivity(i);
						}

					}// end else 2
				}// end else 1
			}
		});

		mer = (Button) findViewById(R.id.mainScreen_mer);
		mer.setOnClickListener(this);

	}// end onCreate

	/**
	 * Each click builds a new Intent and keeps it in the intent field; the switch only sets the
	 * target class before the shared startActivity below.
	 */
	@Override
	public void onClick(View v) {

		// create new intent to hold activities
		intent = new Intent();

		switch (v.getId()) {

		case R.id.mainScreen_rolleger:
			intent.setClass(HomeScreenActivity.this, FinnRoleggerActivity.class);
			break;

		case R.id.mainScreen_tjenester:
			intent.setClass(HomeScreenActivity.this, TjenesterActivity.class);
			break;

		case R.id.mainScreen_mer:
			intent.setClass(HomeScreenActivity.this, MerActivity.class);
			break;
		default:
			break;

		}// end switch

		startActivity(intent);

	}// end onClick
	
	/**
	 * Reassigned on every catalog or campaign fetch, so the field holds the most recent worker
	 * body.
	 */
	private Runnable viewOrders;
	/**
	 * Built during field initialisation on the thread that creates the activity, so its messages
	 * are handled on that thread's looper. arg1 selects the result: 1 starts the campaign download
	 * with the URL in obj, 2 and 3 open KampanjeActivity, 4 opens KampanjeStaticActivity, and 5
	 * shows a load error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Log.d("HANDLER1", "ok");
			// dismissDialog expects dialog 1 to have been shown with showDialog, as callWebservice
			// does before it starts the thread that posts here.
			HomeScreenActivity.this.dismissDialog(1);

			if (msg.arg1 == 1) {
				Log.d("MSG", "1");
				String upload_pdf = msg.obj.toString();

				final Intent intent = new Intent(getApplicationContext(),
						DownLoadPdfService.class);
				intent.putExtra("downloadUrl", upload_pdf);
				startService(intent);

			} else if (msg.arg1 == 2) {
				Intent intent = new Intent(getApplicationContext(),
						KampanjeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (msg.arg1 == 3) {
				Intent intent = new Intent(getApplicationContext(),
						KampanjeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (msg.arg1 == 4) {
				Intent intent = new Intent(getApplicationContext(),
						KampanjeStaticActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (msg.arg1 == 5) {
				Toast.makeText(getApplicationContext(),
						"Feil ved lasting av data.", Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Runs on the UI thread after KampanjePdfGet. Trace: null URL gives the error toast; a URL
	 * with the "download" key never written reads false here and starts DownLoadPdfService; a URL
	 * with the key stored as true runs neither branch.
	 */
	private Runnable returnResKampanje = new Runnable() {
		@Override
		public void run() {

			// close the progress dialog box
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			Log.d("log-tag", "Upload Pdf2 :: "+getUpload_pdf());

			// no URL from the server: tell the user; else, pdf not downloaded yet, start the
			// download service
			if (getUpload_pdf() == null) {
				Toast.makeText(getApplicationContext(),
						"Feil ved lasting av data.", Toast.LENGTH_SHORT).show();
			} else if (!getSharedPreferences("VVS", MODE_PRIVATE)
					.getBoolean("download", false)) {

				Intent intent = new Intent(getApplicationContext(),
						DownLoadPdfService.class);
				intent.putExtra("downloadUrl", getUpload_pdf());
				startService(intent);

			}

		}
	};

	/**
	 * Catalog counterpart of returnResKampanje, posted after getPdfUrlFromWebService. It reads
	 * urlString and the "downloadKatlog" flag, with default false, to decide between a toast and
	 * starting DownLoadCatalogPdfService.
	 */
	private Runnable returnResKatalog = new Runnable() {
		@Override
		public void run() {

			// close the progress dialog box
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			Log.d("log-tag", "url :: "+urlString);

			// no URL from the server: tell the user; else, pdf not downloaded yet, start the
			// download service
			if (urlString == null) {
				Toast.makeText(getApplicationContext(),
						"Feil ved lasting av data.", Toast.LENGTH_SHORT).show();
			} else if (!getSharedPreferences("VVS", MODE_PRIVATE)
					.getBoolean("downloadKatlog", false)) {

				Intent intent = new Intent(getApplicationContext(),
						DownLoadCatalogPdfService.class);
				intent.putExtra("downloadUrlKatlog", urlString);
				startService(intent);
				
			}

		}
	};

	// Web Service call for upcomming campaign
	public void callWebservice() {

		// Checked before any dialog or thread is created, so with no network only the alert
		// appears.
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {

			alertBox(R.string.alert_no_connection);

		} else {

			// removeDialog drops any cached dialog 1, so onCreateDialog builds a new one for this
			// call.
			HomeScreenActivity.this.removeDialog(1);
			HomeScreenActivity.this.showDialog(1);

			// The message is taken from handler so that its target is already set when
			// sendMessage is called.
			final Message msg_kam = handler.obtainMessage();

			new Thread(new Runnable() {

				public void run() {

					// Sends the stored campaign timestamp, or 0 if none. The reply is read as
					// bodyIn, then the "return" vector's first element, then the first child of
					// its "status" object as the code.
					SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
					PropertyInfo pi = new PropertyInfo();
					pi.setName("timestamp");
					// Reassigns the shared preferences field from this worker thread.
					preferences = getSharedPreferences(
							HomeScreenActivity.PREF_FILE_NAME, MODE_PRIVATE);
					pi.setValue(preferences.getInt(
							HomeScreenActivity.TIMESTAMP_KAMPANJE, 0));
					pi.setType(int.class);
					Request.addProperty(pi);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = false;
					envelope.bodyOut = Request;
					envelope.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL, 20000);

					androidHttpTransport.debug = true;
					androidHttpTransport
							.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

					try {

						androidHttpTransport.call(SOAP_ACTION, envelope);
						SoapObject mainNode = (SoapObject) envelope.bodyIn;
						Vector<?> returnTag = (Vector<?>) mainNode
								.getProperty("return");
						SoapObject mainItemTag = (SoapObject) returnTag
								.elementAt(0);
						SoapObject statusTag = (SoapObject) mainItemTag
								.getProperty("status");
						String codeString = statusTag.getProperty(0)
								.toString();

						if (codeString.equals("RE0")) {

							// Parsed with the Integer constructor, so a non-numeric timestamp
							// throws NumberFormatException; the outer catch then sends arg1 5.
							Integer timestamp = new Integer(mainItemTag
									.getProperty("timestamp").toString());
							SoapObject dataTag = (SoapObject) mainItemTag
									.getProperty("data");
							String isActive = dataTag.getProperty("is_active")
									.toString();
							String isUpcomming = dataTag
									.getProperty("is_upcoming").toString();
							String startDate = dataTag.getProperty("start_date")
									.toString();
							String upload_pdf = dataTag
									.getProperty("upload_pdf").toString();
							// image_url is optional: if reading it throws, it stays null, and the
							// "" + image_url concatenation below then stores the four-letter text
							// "null".
							String image_url = null;
							try {
								image_url = dataTag.getProperty("image_url")
										.toString();
							} catch (Exception e) {
								e.printStackTrace();

							}

							// commit writes synchronously, which is acceptable here because this
							// runs on the worker thread.
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putInt(
									HomeScreenActivity.TIMESTAMP_KAMPANJE,
									timestamp.intValue());
							editor.putString(
									HomeScreenActivity.STARTDATE_KAMPANJE,
									startDate);
							editor.putString(
									HomeScreenActivity.ISACTIVE_KAMPANJE,
									isActive);
							editor.putString(
									HomeScreenActivity.ISUPCOMMING_KAMPANJE,
									isUpcomming);
							editor.putString(
									HomeScreenActivity.DESC_KAMPANJE,
									dataTag.getProperty("description")
											.toString());
							editor.putString(
									HomeScreenActivity.IMAGURL_KAMPANJE, ""
											+ image_url);
							editor.putString(
									HomeScreenActivity.PDFURL_KAMPANJE,
									upload_pdf);
							editor.commit();

							// set the timstamp
							preferences = getSharedPreferences(
									HomeScreenActivity.PREF_FILE_NAME, MODE_PRIVATE);
							// editor is still the one from the first batch. Both
							// getSharedPreferences calls name PrefFile, so these writes, including
							// IS_DOWNLOAD_KAMPANJE = true, land in the same file.
							editor.putInt(
									HomeScreenActivity.TIMESTAMP_KAMPANJE,
									timestamp.intValue());
							editor.putString(
									HomeScreenActivity.URL_KAMPANJE, upload_pdf);
							editor.putBoolean(
									HomeScreenActivity.IS_DOWNLOAD_KAMPANJE,
									true);
							editor.commit();

							// An empty upload_pdf means there is nothing to download, so arg1 2
							// opens the campaign screen directly.
							if (upload_pdf.length() != 0) {
								Log.d("PDF Down", "Donlod");

								msg_kam.arg1 = 1;
								msg_kam.obj = upload_pdf;
							} else {

								msg_kam.arg1 = 2;
							}

						} else if (codeString.equals("RW2")) {

							msg_kam.arg1 = 3;

						} else {

							msg_kam.arg1 = 4;

						}// end else

						// send message
						handler.sendMessage(msg_kam);

					} catch (Exception e) {
						HomeScreenActivity.this.dismissDialog(1);

						// Error path: arg1 5 makes the handler show the load-error toast.
						Message message = new Message();
						message.arg1 = 5;
						handler.sendMessage(message);

						e.printStackTrace();
					}

				}
			}).start();

		}

	}

	// creates the progress dialog when webservice call is made.
	@Override
	protected Dialog onCreateDialog(int id) {

		// Id 1 gets the web service message and id 2 the location message; any other id gets a
		// dialog with no message. Because setCancelable(false) is set, the user cannot dismiss the
		// dialog while a call runs.
		ProgressDialog dialog = new ProgressDialog(this);

		if (id == 1) {

			dialog.setMessage(getResources().getString(
					R.string.dialog_webservice_loading));

		} else if (id == 2) {

			dialog.setMessage(getResources().getString(
					R.string.dialog_location_loading));

		}

		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;			

	}

	/**
	 * Makes the catalog SOAP call on the calling thread. The parameter shadows the firstTime
	 * field, so only the argument decides which dialog follows a successful reply. Exceptions are
	 * printed and otherwise ignored.
	 */
	public void callWebService(boolean firstTime) {

		SoapObject Request = new SoapObject(NAMESPACE_KATALOG, METHOD_NAME_KATALOG);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("timestamp");
		preferences = getSharedPreferences(
				HomeScreenActivity.PREF_FILE_NAME, MODE_PRIVATE);
		pi.setValue(preferences.getInt(HomeScreenActivity.TIMESTAMP_KATALOG, 0));
		pi.setType(int.class);
		Request.addProperty(pi);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = Request;
		envelope.encodingStyle = SoapSerializationEnvelope.ENC;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(WEB_URL_KATALOG,
				20000);
		androidHttpTransport.debug = true;
		androidHttpTransport
				.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		try {

			androidHttpTransport.call(SOAP_ACTION_KATALOG, envelope);
			SoapObject mainNode = (SoapObject) envelope.bodyIn;
			Vector<?> returnTag = (Vector<?>) mainNode.getProperty("return");
			SoapObject dataTag = (SoapObject) returnTag.elementAt(0);
			SoapObject statusTag = (SoapObject) dataTag.getProperty("status");
			String codeString = statusTag.getProperty(0).toString();

			// check the code is RE0 or not
			if (codeString.equals("RE0")) {

				Integer timestamp = new Integer(dataTag.getProperty("timestamp")
						.toString());
				SoapObject dataUrlTag = (SoapObject) dataTag.getProperty("data");
				urlString = dataUrlTag.getProperty("url").toString();

				// set the timstamp
				preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(HomeScreenActivity.TIMESTAMP_KATALOG,
						timestamp.intValue());
				editor.putString(HomeScreenActivity.URL_KATALOG, urlString);
				editor.commit();

				if (firstTime)
					showAlertBox(R.string.alert_wait_for_download);
				else
					optionForNewDownload(R.string.alert_wait_for_download);

			} else {

				// Any status other than RE0 opens the existing local copy at <external
				// storage>/vveksperten/vvs.pdf in PdfViewerActivity.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);

				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/vveksperten");
				File file = new File(dir.getAbsolutePath() + "/" + "vvs.pdf");
				Uri target = Uri.fromFile(file);
				intent.setData(target);

				intent.setClass(getApplicationContext(), PdfViewerActivity.class);
				startActivity(intent);

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * The OK handler is empty; an AlertDialog button closes its dialog by default, so pressing OK
	 * still dismisses it.
	 */
	public void showAlertBox(int message) {

		new AlertDialog.Builder(HomeScreenActivity.this).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * Yes fetches the catalog URL in the background, then runs returnResKatalog on the UI thread.
	 * No only closes the prompt.
	 */
	public void downloadAlert(int message) {

		new AlertDialog.Builder(HomeScreenActivity.this).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Network is checked when Yes is pressed, not when the prompt was shown.
						if (otherUtils
								.isNetworkAvailable(getApplicationContext())) {

							viewOrders = new Runnable() {
								public void run() {
									getPdfUrlFromWebService();
									runOnUiThread(returnResKatalog);
								}
							};

							Thread thread = new Thread(null, viewOrders,
									"Background");
							thread.start();
							// This dialog is stored in the shared field so returnResKatalog can
							// dismiss it after the worker finishes.
							mProgressDialog = ProgressDialog
							.show(HomeScreenActivity.this,
									"",
									getString(R.string.dialog_webservice_loading));
							
						} else {

							showAlertBox(R.string.alert_no_connection);
						}

					}
				}).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Yes starts DownLoadCatalogPdfService with the saved catalog URL and opens the old copy while the
	 * download runs. No only opens the old copy.
	 */
	public void optionForNewDownload(int message) {

		new AlertDialog.Builder(HomeScreenActivity.this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// URL_KATALOG is the value callWebService stored; if nothing was
								// stored, the service is started with an empty URL.
								preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);

								if (otherUtils.isNetworkAvailable(getApplicationContext())) {

									final Intent intent = new Intent(getApplicationContext(),
											DownLoadCatalogPdfService.class);
									intent.putExtra("downloadUrlKatlog", preferences
											.getString(URL_KATALOG, ""));
									startService(intent);

									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.alert_view_old_catalog),
											Toast.LENGTH_LONG).show();

									// The old vvs.pdf is opened right after the service starts, so
									// the user reads the previous copy while the new one
									// downloads.
									Intent intent1 = new Intent();
									intent1.setAction(Intent.ACTION_VIEW);

									File dir = new File(Environment
											.getExternalStorageDirectory()
											+ "/vveksperten");
									File file = new File(dir.getAbsolutePath()
											+ "/" + "vvs.pdf");
									Uri target = Uri.fromFile(file);
									intent1.setData(target);

									intent1.setClass(getApplicationContext(),
											PdfViewerActivity.class);
									startActivity(intent1);

								} else {

									showAlertBox(R.string.alert_no_connection);

								}

							}

						})
				.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent1 = new Intent();
						intent1.setAction(Intent.ACTION_VIEW);

						File dir = new File(Environment
								.getExternalStorageDirectory()
								+ "/vveksperten");
						File file = new File(dir.getAbsolutePath() + "/"
								+ "vvs.pdf");
						Uri target = Uri.fromFile(file);
						intent1.setData(target);

						intent1.setClass(getApplicationContext(),
								PdfViewerActivity.class);
						startActivity(intent1);

					}
				}).show();

	}

	/**
	 * Campaign version of optionForNewDownload. Either answer ends on KampanjeActivity, and Yes
	 * also starts DownLoadPdfService first.
	 */
	public void optionForNewDownloadKampanje(int message) {

		new AlertDialog.Builder(HomeScreenActivity.this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);

								if (otherUtils.isNetworkAvailable(getApplicationContext())) {

									final Intent intent = new Intent(getApplicationContext(),
											DownLoadPdfService.class);
									// URL_KAMPANJE is written only by callWebservice's RE0 branch;
									// otherwise the default "" is passed.
									intent.putExtra("downloadUrl", preferences
											.getString(URL_KAMPANJE, ""));
									startService(intent);

									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.alert_view_old_catalog),
											Toast.LENGTH_LONG).show();

									Intent intent1 = new Intent();
									intent1.setClass(getApplicationContext(),
											KampanjeActivity.class);
									startActivity(intent1);

								} else {

									showAlertBox(R.string.alert_no_connection);

								}

							}

						})
				.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent1 = new Intent();
						intent1.setClass(getApplicationContext(),
								KampanjeActivity.class);
						startActivity(intent1);

					}
				}).show();

	}

	/**
	 * Starts DownLoadCatalogPdfService with the given URL in the downloadUrlKatlog extra.
	 */
	public void startDownloadSevice(String url) {

		final Intent intent = new Intent(this, DownLoadCatalogPdfService.class);
		intent.putExtra("downloadUrlKatlog", url);
		startService(intent);

	}

	/**
	 * Used for the no-connection alerts from callWebservice and KampanjePdfGet. Unlike
	 * showAlertBox, its OK button dismisses the dialog explicitly.
	 */
	private void alertBox(int message) {

		new AlertDialog.Builder(HomeScreenActivity.this).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Fills urlString for returnResKatalog. If the status is not RE0 or the call throws, urlString
	 * is null.
	 */
	private void getPdfUrlFromWebService() {

		// Cleared first so a URL from an earlier call cannot survive a failed one.
		urlString = null;

		SoapObject Request = new SoapObject(NAMESPACE_KATALOG_New, METHOD_NAME_KATALOG_New);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("timestamp");
		// This is the firstTime field, not callWebService's parameter; when it is true, timestamp
		// 0 is sent instead of the stored one.
		if (firstTime)
			pi.setValue(0);
		else {
			preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
			pi.setValue(preferences.getInt(
					TIMESTAMP_KATALOG, 0));
		}
		pi.setType(int.class);
		Request.addProperty(pi);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = Request;
		envelope.encodingStyle = SoapSerializationEnvelope.ENC;

		// No timeout argument is given here, unlike the 20000 ms used by the other calls, so the
		// transport's default applies.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(WEB_URL_KATALOG_New);

		androidHttpTransport.debug = true;
		androidHttpTransport
				.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		try {

			androidHttpTransport.call(SOAP_ACTION_KATALOG_New, envelope);
			SoapObject mainNode = (SoapObject) envelope.bodyIn;
			Vector<?> returnTag = (Vector<?>) mainNode.getProperty("return");
			SoapObject dataTag = (SoapObject) returnTag.elementAt(0);
			SoapObject statusTag = (SoapObject) dataTag.getProperty("status");
			String codeString = statusTag.getProperty(0).toString();

			// check the code is RE0 or not
			if (codeString.equals("RE0")) {

				// The timestamp is parsed before the URL is read, so a non-numeric timestamp
				// throws and urlString stays null.
				Integer timestamp = new Integer(dataTag.getProperty("timestamp")
						.toString());
				SoapObject dataUrlTag = (SoapObject) dataTag.getProperty("data");
				urlString = dataUrlTag.getProperty("url").toString();

			}

		} catch (Exception e) {
			Log.d("ERROR", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the worker thread. It repeats the campaign request but only extracts upload_pdf;
	 * unlike callWebservice, it writes nothing to preferences.
	 */
	private void KampanjePdfGet() {

		// Reset so returnResKampanje sees null unless this call reaches the RE0 branch.
		upload_pdf = null;
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {

			// the alert is a dialog, so it is built on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					alertBox(R.string.alert_no_connection);
				}
			});

		} else {

			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("timestamp");
			preferences = getSharedPreferences(
					HomeScreenActivity.PREF_FILE_NAME, MODE_PRIVATE);
			pi.setValue(preferences.getInt(
					HomeScreenActivity.TIMESTAMP_KAMPANJE, 0));
			pi.setType(int.class);
			Request.addProperty(pi);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.bodyOut = Request;
			envelope.encodingStyle = SoapSerializationEnvelope.ENC;

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					URL, 20000);

			androidHttpTransport.debug = true;
			androidHttpTransport
					.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			try {

				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapObject mainNode = (SoapObject) envelope.bodyIn;
				Vector<?> returnTag = (Vector<?>) mainNode
						.getProperty("return");
				SoapObject mainItemTag = (SoapObject) returnTag
						.elementAt(0);
				SoapObject statusTag = (SoapObject) mainItemTag
						.getProperty("status");
				String codeString = statusTag.getProperty(0)
						.toString();

				if (codeString.equals("RE0")) {

					// A non-numeric timestamp throws before upload_pdf is assigned, which leaves
					// upload_pdf null.
					Integer timestamp = new Integer(mainItemTag
							.getProperty("timestamp").toString());
					SoapObject dataTag = (SoapObject) mainItemTag
							.getProperty("data");
					String isActive = dataTag.getProperty("is_active")
							.toString();
					String isUpcomming = dataTag
							.getProperty("is_upcoming").toString();
					String startDate = dataTag.getProperty("start_date")
							.toString();
					// Written here on the background thread and read by returnResKampanje through
					// getUpload_pdf. That read happens after this write, because runOnUiThread is
					// called later in the same runnable.
					upload_pdf = dataTag
							.getProperty("upload_pdf").toString();
					
					Log.d("log-tag", "Upload Pdf1 :: "+upload_pdf);

					// The inner try keeps a missing image_url from reaching the outer catch, so it
					// cannot affect upload_pdf, which is already set.
					String image_url = null;
					try {
						image_url = dataTag.getProperty("image_url")
								.toString();
					} catch (Exception e) {
						e.printStackTrace();

					}

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns null unless the last campaign call had status RE0 and stored a URL.
	 */
	public String getUpload_pdf() {
		return upload_pdf;
	}

	/**
	 * Overwrites the value that returnResKampanje reads next through getUpload_pdf.
	 */
	public void setUpload_pdf(String upload_pdf) {
		this.upload_pdf = upload_pdf;
	}

}
