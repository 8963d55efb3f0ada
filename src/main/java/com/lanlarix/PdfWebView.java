package com.lanlarix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * This class is used to view pdf's within application whenever user clicks 
 * on pdf links.
 * 
 *
 */
public class PdfWebView extends Activity {

	private static final String TAG = PdfWebView.class.getSimpleName();
	//Progressbar object
	ProgressDialog mProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_webview);
		//Initialize webview object
		WebView webView = (WebView) findViewById(R.id.webView);
		
		//keep the screen on while the webview is visible
		webView.setKeepScreenOn(true);

		//get settings manager of webview
		WebSettings webSettings = webView.getSettings();
		//enabling javascript and wide viewport properties.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		//showing a progress dialog until the url is loaded.
		mProgressDialog = ProgressDialog.show(PdfWebView.this, "",getString(R.string.dialog_webservice_loading));
		// Without extras the dialog stays up, since the WebViewClient that would dismiss it is
		// never set.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			Log.d(TAG,"url Path :: "+extras.getString("downloadUrl") );

			//getting pdf url from the extras and appending google doc path to it.
			webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+ Uri.encode(extras.getString("downloadUrl")));
			//setting webview properties

			webView.setWebViewClient(new WebViewClient()
			{
				//callback method to know whether page is loaded or is still on loading.
				@Override
				public void onPageFinished(final WebView view, final String url) 
				{
					// onPageFinished can fire more than once, and the dialog may already be gone,
					// hence the check.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						//dismiss the progress dialog if it is visible on UI
						mProgressDialog.dismiss();

					}

				}
			});
		}

	}	

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
