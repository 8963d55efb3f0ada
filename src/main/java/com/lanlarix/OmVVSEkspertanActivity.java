/*
 * Displays a static information screen from the om_vvs layout and renders its title in the
 * semibold OpenSans font loaded from the app's assets.
 */
package com.lanlarix;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class OmVVSEkspertanActivity extends Activity {

	Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.om_vvs);

		typeface = Typeface.createFromAsset(getAssets(),"OpenSans_Semibold.ttf");

		TextView myTitleText = (TextView) findViewById(R.id.title_bar_om);
		myTitleText.setTypeface(typeface);

	}
}
