/*
 * Shows a fixed contact screen from the bill_medlem layout and applies two OpenSans fonts bundled
 * as assets to its labels and content. The code sets no text, so the numbers and addresses shown
 * are whatever the layout holds. Tapping the phone text starts a call to the number it displays.
 * Tapping the email text starts a plain-text send intent addressed to the displayed address.
 */
package com.lanlarix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BillMelemActivity extends Activity {
	/**
	 * Both fonts are built from assets on every onCreate; semibold goes on titles and labels,
	 * regular on content values.
	 */
	Typeface typefaceReg,typefaceSemiBold;
	/**
	 * Kept as fields because the click listeners read the text of these views at tap time.
	 */
	TextView phone, email;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.bill_medlem);

		 typefaceReg = Typeface.createFromAsset(getAssets(), "OpenSans_Regular.ttf");
			typefaceSemiBold = Typeface.createFromAsset(getAssets(),"OpenSans_Semibold.ttf");
			
			TextView myTitleTextHeader = (TextView) findViewById(R.id.title_bar_bli);
			TextView myTitleText = (TextView) findViewById(R.id.bill_title);
			TextView titleHead =(TextView)findViewById(R.id.bill_title_head);
			TextView address = (TextView) findViewById(R.id.addressLabel);	
			TextView billPhoneLabel =(TextView) findViewById(R.id.bill_phone_label);
			TextView bill_medlem_label =(TextView) findViewById(R.id.bill_medlem_label);
			TextView bill_fax_label =(TextView) findViewById(R.id.bill_fax_label);
			TextView bill_email_label =(TextView) findViewById(R.id.bill_email_label);
			TextView addressContent = (TextView) findViewById(R.id.addressContent);	
			TextView bill_medlem_content =(TextView) findViewById(R.id.bill_medlem_content);
			TextView bill_fax_content =(TextView) findViewById(R.id.bill_fax_content);
			
			myTitleTextHeader.setTypeface(typefaceSemiBold);
			myTitleText.setTypeface(typefaceSemiBold);
			titleHead.setTypeface(typefaceSemiBold);
			address.setTypeface(typefaceSemiBold);
			billPhoneLabel.setTypeface(typefaceSemiBold);
			bill_medlem_label.setTypeface(typefaceSemiBold);
			bill_fax_label.setTypeface(typefaceSemiBold);
			bill_email_label.setTypeface(typefaceSemiBold);
			addressContent.setTypeface(typefaceReg);
			bill_medlem_content.setTypeface(typefaceReg);
			bill_fax_content.setTypeface(typefaceReg);
			
			
			
			phone =(TextView) findViewById(R.id.bill_phone_content);
			phone.setTypeface(typefaceReg);
			
			phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// ACTION_CALL dials at once with no confirmation screen, which needs the
					// CALL_PHONE permission; the number is whatever the view shows when tapped.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+phone.getText().toString()));
					startActivity(callIntent);
				}
			});

			
			email =(TextView) findViewById(R.id.bill_email_content);
			email.setTypeface(typefaceReg);
			
			email.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					String[] emailAddress = { (String) email.getText() };
					// EXTRA_EMAIL takes a String array of recipients, so the single address is
					// wrapped in a one-element array.
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,emailAddress);
				    // Subject and body are fixed literals that the receiving mail app shows
				    // pre-filled.
				    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My subject");
				   
				    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "My message body.");

				    startActivity(emailIntent);

					
					}
			});
	 }
	
	

}
