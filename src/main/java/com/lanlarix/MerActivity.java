/*
 * Shows a menu screen of five buttons styled with a semibold font from assets, and routes every
 * click through one shared onClick. Two buttons open other activities of this app. The Facebook,
 * website and login buttons instead hand an ACTION_VIEW URI to whichever installed app handles
 * that link.
 */
package com.lanlarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class MerActivity extends Activity implements OnClickListener {

	Button billMelem,vvsExsperten,facebook,netside,btnLogin;	
	Typeface typefaceSemiBold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer);

		// One Typeface loaded from the asset font is shared by the title and every button, rather
		// than loaded once per view.
		typefaceSemiBold = Typeface.createFromAsset(getAssets(),"OpenSans_Semibold.ttf");

		TextView myTitleText = (TextView) findViewById(R.id.title_bar_mer);
		myTitleText.setTypeface(typefaceSemiBold);

		billMelem = (Button) findViewById(R.id.billMelem);
		billMelem.setOnClickListener(this);
		billMelem.setTypeface(typefaceSemiBold);

		vvsExsperten = (Button) findViewById(R.id.vvsExsperten);
		vvsExsperten.setOnClickListener(this);
		vvsExsperten.setTypeface(typefaceSemiBold);

		facebook = (Button) findViewById(R.id.facebook);
		facebook.setOnClickListener(this);
		facebook.setTypeface(typefaceSemiBold);

		netside = (Button) findViewById(R.id.netside);
		netside.setOnClickListener(this);
		netside.setTypeface(typefaceSemiBold);

		btnLogin = (Button) findViewById(R.id.loginBtn);
		btnLogin.setOnClickListener(this);
		btnLogin.setTypeface(typefaceSemiBold);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		// The intent is built per button: setClass gives an explicit target inside the app, while
		// setAction plus setData gives an implicit view request. The single startActivity call
		// after the switch sends whichever intent was built.
		switch (v.getId()) {
		case R.id.billMelem:			
			intent.setClass(MerActivity.this, BillMelemActivity.class);
			break;
		case R.id.vvsExsperten:		
			intent.setClass(MerActivity.this, OmVVSEkspertanActivity.class);
			break;
		case R.id.facebook:
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.facebook_link)));
			break;
		case R.id.netside:
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.plumbing-company.example"));
			break;
		case R.id.loginBtn:
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://intranet.plumbing-company.example/login"));
			break;
		}
		startActivity(intent);
	}
}
