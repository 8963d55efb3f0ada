/*
 * Opens the catalogue PDF by launching PdfViewerActivity with a file URI for a fixed path on
 * external storage, then finishes itself at once, so this activity never shows content of its own.
 * The custom title bar is requested and filled before that hand-off.
 */
package com.lanlarix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarix.pdfdroid.PdfViewerActivity;

import java.io.File;

public class KatalogActivity extends Activity {

	public static final String PREF_FILE_NAME = "PrefFile";

	public static final String IMAGURL_KAMPANJE = "imageUrl_kampanje";
	public static final String STARTDATE_KAMPAIN = "startDate_kampain";
	public static final String ISUPCOMMING_KAMPAIN = "isUpcomming_kampain";
	public static final String PDFURL_KAMPANJE = "pdfUrl_kampanje";
	public static final String DESC_KAMPANJE = "desc_kampanje";
	public static final String ISACTIVE_KAMPAIN = "isActive_kampain";
	public static final String IS_KATALOG = "iskatalog";

	ImageView imageView;
	WebView webview;
	String pdf_File;

	SharedPreferences preferences;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title is requested before any content is set, as Android requires. If the
		// feature is unavailable, the title view lookup can come back null, which the null check
		// tolerates.
		final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.title_bar);
		if (myTitleText != null) {
			myTitleText.setText(R.string.title_katalog);
		}

		final Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File dir = new File(Environment.getExternalStorageDirectory() + "/vvs");
		// The PDF is expected where DownLoadCatalogPdfService saves it, "<external
		// storage>/vvs/vvs_katalog.pdf"; nothing here checks that it exists.
		File file = new File(dir.getAbsolutePath() + "/" + "vvs_katalog.pdf");

		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		// IS_KATALOG is sent as a boolean extra set to true alongside the file URI; the other
		// public key constants are not read in this class.
		intent.putExtra(IS_KATALOG, true);
		intent.setClass(getApplicationContext(), PdfViewerActivity.class);
		startActivity(intent);
		// Finishing right after startActivity keeps this activity off the back stack, so Back from
		// the viewer skips past it.
		finish();
	}
}
