/*
 * Shows one service page chosen by the SERVICE number from the intent. It sets the custom title
 * text, shows a drawable passed through ImageHelper with a corner radius, and loads a local HTML
 * file from assets into a WebView. Numbers 1 to 6 each pick service<N>.html, ic_service_<N> and a
 * title; for example, 3 gives service3.html and the title Varmepumpe.
 */
package com.lanlarix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarix.utils.ImageHelper;

public class TjenesterDetailsActivity extends Activity {

	ImageView imageView;
	WebView webview;


	int serviceId;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String htmlName = null;
		int ImageId = 0;
		// requestWindowFeature runs before setContentView, since a window feature cannot be
		// requested after content has been added.
		final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tjenester_detail);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		}

		TextView myTitleText = (TextView) findViewById(R.id.title_bar);


		Bundle extras = getIntent().getExtras();
		// Without extras, serviceId keeps its default of 0, and a missing SERVICE key also gives 0
		// because getInt returns 0.
		if(extras!=null){
			serviceId = extras.getInt("SERVICE");
		}

		switch (serviceId) {

		case 1:
			htmlName ="service1.html";
			ImageId = R.drawable.ic_service_1;
			myTitleText.setText("Sanitæranlegg");
			break;
		case 2:
			htmlName ="service2.html";
			ImageId = R.drawable.ic_service_2;
			myTitleText.setText("Varmeanlegg");
			break;
		case 3:
			htmlName ="service3.html";
			ImageId = R.drawable.ic_service_3;
			myTitleText.setText("Varmepumpe");
			break;
		case 4:
			htmlName ="service4.html";
			ImageId = R.drawable.ic_service_4;
			myTitleText.setText("Rørleggertjenester");
			break;
		case 5:
			htmlName ="service5.html";
			ImageId = R.drawable.ic_service_5;
			myTitleText.setText("Vannrensing");
			break;
		case 6:
			htmlName ="service6.html";
			ImageId = R.drawable.ic_service_6;
			myTitleText.setText("Sentralstøvsuger");
			break;
		}

		imageView = (ImageView) findViewById(R.id.tjensterImage);
		final int cornerRadius = 10;
		Bitmap image = ImageHelper.getRoundedCornerBitmap(BitmapFactory
				.decodeResource(getResources(),ImageId), cornerRadius);
		imageView.setImageBitmap(image);

		webview =(WebView)findViewById(R.id.service_webview);
		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webSettings.setSupportZoom(false);
		webview.loadUrl("file:///android_asset/"+htmlName);

	}
}
