/*
 * Shows six service images and, on a tap, opens TjenesterDetailsActivity with an integer SERVICE
 * extra from 1 to 6 that selects which service page it loads. These numbers must stay in step with
 * the switch in TjenesterDetailsActivity.
 */
package com.lanlarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class TjenesterActivity extends Activity implements OnClickListener {

	Typeface typefaceReg,typefaceSemiBold;
	ImageView varmepumper,saniteranlegg,varmeanlegg,rorleggerTjenester,vannernsing,sentralstovsugar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tjenester);							

		typefaceReg = Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
		typefaceSemiBold = Typeface.createFromAsset(getAssets(),"OpenSans_Semibold.ttf");

		TextView myTitleText = (TextView) findViewById(R.id.title_bar_tjenester);
		myTitleText.setTypeface(typefaceSemiBold);

		saniteranlegg = (ImageView) findViewById(R.id.saniteranlegg);
		saniteranlegg.setOnClickListener(this);		

		varmeanlegg = (ImageView) findViewById(R.id.varmeanlegg);
		varmeanlegg.setOnClickListener(this);

		varmepumper = (ImageView) findViewById(R.id.varmepumper);
		varmepumper.setOnClickListener(this);

		rorleggerTjenester = (ImageView) findViewById(R.id.rorleggerTjenester);
		rorleggerTjenester.setOnClickListener(this);

		vannernsing = (ImageView) findViewById(R.id.vannernsing);
		vannernsing.setOnClickListener(this);

		sentralstovsugar = (ImageView) findViewById(R.id.sentralstovsugar);
		sentralstovsugar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
				
		// One explicit intent to the details screen is built for every click; only the SERVICE
		// number differs between images.
		Intent intent = new Intent(TjenesterActivity.this,TjenesterDetailsActivity.class);
		switch (v.getId()) {
		case R.id.saniteranlegg:
			intent.putExtra("SERVICE",1);
			break;
		case R.id.varmeanlegg:
			intent.putExtra("SERVICE",2);
			break;
		case R.id.varmepumper:
			intent.putExtra("SERVICE",3);
			break;
		case R.id.rorleggerTjenester:
			intent.putExtra("SERVICE",4);
			break;
		case R.id.vannernsing:
			intent.putExtra("SERVICE",5);
			break;
		case R.id.sentralstovsugar:
			intent.putExtra("SERVICE",6);
			break;		
		// An unmatched view id adds no extra, so the details screen reads SERVICE as 0 from
		// getInt's default and matches none of its cases.
		default:
			break;
		}
		startActivity(intent);
	}


}
