/*
 * Shows the detail screen for one member company using values passed as extras in the starting
 * intent, and hides each row, with its divider, whose value is empty. Tapping a phone row calls
 * the first number before any slash, tapping the email starts a plain-text send intent, the info
 * button opens the member URL, and the map button passes the stored coordinates to
 * ShowOnMapActivity. The directions button shows progress dialog 2 and asks GetLocation for a fix.
 * locationResult receives the fix, closes the dialog and opens a Google Maps route from the user
 * to the company. When no fix arrives, handlerLocation shows an alert.
 */
package com.lanlarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlarix.utils.GetLocation;
import com.lanlarix.utils.SOAPConnection;

public class FinnRoleggerDetailActivity extends Activity{	

	long id;

	TextView email,phone,
			CompanyName,companyPlace, 
			 companyTitle,
			 phoneContent,partnerInfoContent,
			 openingHoursContent,openingHoursLabel, 
			 addressContent, 
			 textViewManagerPhone;
	
	Typeface typefaceReg,typefaceSemiBold;
	
	
	/**
	 * Raw string extras: the flag fields hold the text true or false rather than booleans, and
	 * coordinates stay strings so they go straight into URLs and extras.
	 */
	String nameBundle,masterBundle,addressBundle,godkjentAnsvarsrettBundle;
	String place,memberUrlBundle,emergencyCallBundle,emailBundle;
	String latitudeBundle,longitudeBundle,hasStore,managerPhone,webSiteBundle;
	Button getDirection,mapView,btnBedriftsInfo,webSite;
	/**
	 * Any nonzero value shows the map button; 0, which is also what getInt returns when
	 * ISSHOWMAPBTN is absent, makes it invisible.
	 */
	int isMapButtonShow;
	
	ImageView companyMaster,companySentral,companyShop;
	/**
	 * Divider images: line11 goes with the icon row, line22 with the address, line33 with the
	 * email, line44 with the manager phone, line55 with the phone, line77 with the web row and
	 * line88 with the opening hours.
	 */
	ImageView line11,line22,line33,line44,line55,line66,line77,line88;
	LinearLayout iconRow;
	RelativeLayout openigHoursRow,addressRow,relativeManagerPhoneRow,emailRow,phoneRow,webRow,webRowBedriftsInfo;
	
	GetLocation myLocation;
	/**
	 * Filled by locationResult just before the directions URL is built.
	 */
	double userLatitude, userLongitude;
	LocationManager locationManager;
	
	ApplicationController appController;
	
	SOAPConnection soapConnection;
	
	 /**
	  * Callback handed to GetLocation in getUserLocation. It first dismisses dialog 2. With a fix,
	  * it builds the route with saddr as the user's position and daddr as the company's stored
	  * coordinates; for a fix at 59.9, 10.7 and company values 60.1, 11.0 the query is
	  * saddr=59.9,10.7&daddr=60.1,11.0. A null location instead sends a message to
	  * handlerLocation, which shows the alert.
	  */
	 public GetLocation.LocationResult locationResult = new GetLocation.LocationResult(){
	        @Override
	        public void gotLocation(Location location){		        
	            //Got the location!
	        	dismissDialog(2);
	        	if(location !=null){
	        		userLatitude = location.getLatitude();
		            userLongitude = location.getLongitude();

		            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		                    Uri.parse("http://maps.google.com/maps?saddr="+userLatitude+","+userLongitude+"&daddr="+latitudeBundle+","+longitudeBundle));
		            startActivity(intent);
	        	}else{
	        		handlerLocation.sendEmptyMessage(0);
	        	}
	        }
	    };
	    
	    /**
	     * Any message, whatever its what value, closes dialog 2 and shows the location-failure
	     * alert; the no-argument Handler is bound to the thread that constructs the activity.
	     */
	    private Handler handlerLocation = new Handler() {
	    	public void handleMessage(Message msg) {
	    		dismissDialog(2);
	    		alertBox("Kan ikke få plasseringen prøv igjen");
	    	}
	    };
	 
	    /**
	     * Builds the screen in a fixed order: fonts, extras, then each row. The extras must be
	     * read first because every visibility decision below reads the bundle fields.
	     */
	    @Override
		 protected void onCreate(Bundle savedInstanceState){
			 super.onCreate(savedInstanceState);
			 setContentView(R.layout.finn_detail);
				 
			 typefaceReg = Typeface.createFromAsset(getAssets(), "OpenSans_Regular.ttf");
			 typefaceSemiBold = Typeface.createFromAsset(getAssets(),"OpenSans_Semibold.ttf");
					
			 TextView myTitleText = (TextView) findViewById(R.id.title_bar_tjenester);
			 myTitleText.setTypeface(typefaceSemiBold);
			 
			 appController = ((ApplicationController) getApplicationContext());			 
			 // One GetLocation per activity, reused by every directions tap.
			 myLocation = new GetLocation();
			 
			 // Get the intent bundle
			 Bundle extra = getIntent().getExtras();
			 // With no extras, every string field stays null and isMapButtonShow stays 0.
			 if (extra !=null) {
				 id = extra.getLong("FINN_ID");
				 nameBundle = extra.getString("NAME");
				 masterBundle = extra.getString("MASTER");
				 godkjentAnsvarsrettBundle = extra.getString("GODKJENT_ANSVARSRETT");
				 addressBundle = extra.getString("ADDRESS");
				 memberUrlBundle = extra.getString("MEMBERURL");
				 emergencyCallBundle	= extra.getString("EMERGENCYCALL");
				 emailBundle = extra.getString("EMAIL");
				 latitudeBundle = extra.getString("LATITUDE");
				 longitudeBundle = extra.getString("LONGITUDE");
				 hasStore = extra.getString("HASSTORE");
				 isMapButtonShow = extra.getInt("ISSHOWMAPBTN");
				 managerPhone = extra.getString("MANAGERPHONE");
				 webSiteBundle = extra.getString("WEBSITE");
				 place = extra.getString("PLACE");
			 }
			 		 
			 
			 CompanyName = (TextView) findViewById(R.id.companyTitle);
			 // Concatenating with an empty string turns a null name into the text null rather than
			 // throwing.
			 CompanyName.setText(""+nameBundle);
			 CompanyName.setTypeface(typefaceSemiBold);
			 
			 line11 = (ImageView)findViewById(R.id.line11);
			 line22 = (ImageView)findViewById(R.id.line22);
			 line33 = (ImageView)findViewById(R.id.line33);
			 line44 = (ImageView)findViewById(R.id.line44);
			 line55 = (ImageView)findViewById(R.id.line55);
			 line66 = (ImageView)findViewById(R.id.line66);
			 line77 = (ImageView)findViewById(R.id.line77);
			 line88 = (ImageView)findViewById(R.id.line88);
			 
			 
			 iconRow = (LinearLayout)findViewById(R.id.ComapanyIcon);
			 // The icon row and line11 disappear only when none of the three flags is true;
			 // otherwise each badge is shown or hidden separately. MASTER and GODKJENT_ANSVARSRETT
			 // are compared case-sensitively while HASSTORE ignores case, so True hides the master
			 // badge but shows the shop badge. All three extras must be non-null here.
			 if(
			    ! masterBundle.equals("true") && 
			 		! godkjentAnsvarsrettBundle.equals("true") && 
			 			! hasStore.equalsIgnoreCase("true")){
			 iconRow.setVisibility(View.GONE);
			 line11.setVisibility(View.GONE);
			 }else{
			 
			 companyMaster =(ImageView)findViewById(R.id.companyMaster);
			 if(masterBundle.equals("true")){
				 companyMaster.setVisibility(View.VISIBLE);
			 }else
				 companyMaster.setVisibility(View.GONE);
			
			 companySentral =(ImageView)findViewById(R.id.companySentral);
			 if(godkjentAnsvarsrettBundle.equals("true")){
				 companySentral.setVisibility(View.VISIBLE);
			 }else
				 companySentral.setVisibility(View.GONE);
			 
			 companyShop =(ImageView)findViewById(R.id.companyShop);
				 if(hasStore.equalsIgnoreCase("true")){
					 companyShop.setVisibility(View.VISIBLE);
				 }else
					 companyShop.setVisibility(View.GONE);
			 }
			 
			openigHoursRow = (RelativeLayout)findViewById(R.id.openigHoursRow);
			openingHoursLabel =  (TextView) findViewById(R.id.companyOpeningHoursLabel);
			openingHoursLabel.setTypeface(typefaceSemiBold);
			openingHoursContent =  (TextView) findViewById(R.id.companyOpeningHoursContent);
			openingHoursContent.setTypeface(typefaceReg);
			// The opening-hours row and line88 are always hidden; nothing here fills its content.
			openigHoursRow.setVisibility(View.GONE);
	    		line88.setVisibility(View.GONE);
	    	
	    	
			 // address
		    addressRow = (RelativeLayout)findViewById(R.id.addressRow);
		    addressContent = (TextView) findViewById(R.id.companyAddressContent);	
		    TextView label = (TextView) findViewById(R.id.companyAddressLabel);
		    label.setTypeface(typefaceSemiBold);
		    addressContent.setTypeface(typefaceReg);
		    
		    if(addressBundle !=null && addressBundle.toString().length()>0){
		    	addressRow.setVisibility(View.VISIBLE);
		    	// Address lines arrive joined by a double colon, so Main Street 1::1234 Town shows
		    	// as two lines.
		    	String tempAdd = addressBundle.replaceAll("::", "\n");
			   	 addressContent.setText(""+tempAdd);
		    }else{
		 			addressRow.setVisibility(View.GONE);
		 			line22.setVisibility(View.GONE);
		 		}
		    
		    /*
		     * 
		     * web Site
		     * */
			 webRow = (RelativeLayout)findViewById(R.id.webRow);
			 webSite =(Button) findViewById(R.id.companyWebsiteContent);
			 webSite.setTypeface(typefaceSemiBold);
			 
			 webRowBedriftsInfo = (RelativeLayout) findViewById(R.id.webRowBedriftsInfo);
			 btnBedriftsInfo =(Button) findViewById(R.id.companyWebsiteBedriftsInfo);
			 btnBedriftsInfo.setTypeface(typefaceSemiBold);
			 // The member-info row starts visible and the plain website row is always hidden,
			 // leaving memberUrlBundle as the only web link on screen.
			 webRowBedriftsInfo.setVisibility(View.VISIBLE);
			 webRow.setVisibility(View.GONE);
			 line77.setVisibility(View.GONE);
	 			
			 // Without a member URL, both the button and its row are hidden, so the button needs
			 // no listener.
			 if(memberUrlBundle !=null && memberUrlBundle.length()>0){
				 btnBedriftsInfo.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
						    intent.setAction(Intent.ACTION_VIEW);
						    // Surrounding whitespace is trimmed before parsing; the URL opens in
						    // whichever app handles ACTION_VIEW for its scheme.
						    intent.setData(Uri.parse(""+memberUrlBundle.toString().trim()));
						 	Log.e("BedriffInfo",""+memberUrlBundle);
						    startActivity(intent);							
						}
						
					});
			
			 }else{
					 btnBedriftsInfo.setVisibility(View.GONE);
					 webRowBedriftsInfo.setVisibility(View.GONE);
			 }
			
			 relativeManagerPhoneRow = (RelativeLayout)findViewById(R.id.phoneRowManager);
			 TextView phoneLabelManager = (TextView) findViewById(R.id.companyPhoneLabelManager);
			 phoneLabelManager.setTypeface(typefaceSemiBold);
			 textViewManagerPhone = (TextView) findViewById(R.id.companyPhoneContentManager);	
			 textViewManagerPhone.setTypeface(typefaceReg);
			
			 // A non-empty manager phone shows the row; otherwise the row and line44 are hidden.
			 if(managerPhone !=null && managerPhone.length()>0){
				 relativeManagerPhoneRow.setVisibility(View.VISIBLE);
				 textViewManagerPhone.setText(""+managerPhone);  
			 }else{
						relativeManagerPhoneRow.setVisibility(View.GONE);
						line44.setVisibility(View.GONE);
					}
			 // The listener is attached even when the row is hidden; a view inside a GONE row gets
			 // no taps, so managerPhone is non-empty whenever this runs.
			 textViewManagerPhone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						// Several numbers may be separated by slashes, and only the first is
						// dialled after trimming: 22 33 44 55 / 99 88 77 66 calls 22 33 44 55. The
						// length check covers input made only of slashes, for which split returns
						// an empty array.
						String[] splitContent = managerPhone.split("/");
						if(splitContent !=null && splitContent.length>0){
							callIntent.setData(Uri.parse("tel:"+splitContent[0].trim()));
							startActivity(callIntent);
						}

			}
			 });
			 
			
			 

		    phoneRow = (RelativeLayout)findViewById(R.id.phoneRow);
			 TextView phoneLabelTemp = (TextView) findViewById(R.id.companyPhoneLabel);
			 phoneLabelTemp.setTypeface(typefaceSemiBold);
			 phone = (TextView) findViewById(R.id.companyPhoneContent);	
			 phone.setTypeface(typefaceReg);
			
			 // The EMERGENCYCALL extra must be present, since its length is read here with no null
			 // test; an empty value hides the row and line55.
			 if(emergencyCallBundle.toString().length()>0){
				 phone.setText(""+emergencyCallBundle);
			 }else{
					
					phoneRow.setVisibility(View.GONE);
					line55.setVisibility(View.GONE);
				}

			phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					// Same first-number rule as the manager phone: the text before the first
					// slash, trimmed, is dialled.
					if(emergencyCallBundle !=null && emergencyCallBundle.length()>0){
						String[] splitContent = emergencyCallBundle.split("/");
						if(splitContent !=null && splitContent.length>0){
						callIntent.setData(Uri.parse("tel:"+splitContent[0].trim()));
						startActivity(callIntent);
					}
				}

			}
			});
			
			emailRow = (RelativeLayout)findViewById(R.id.emailRow);
			 TextView emailLabel = (TextView) findViewById(R.id.companyEmailLabel);
			 emailLabel.setTypeface(typefaceSemiBold);
			 email = (TextView) findViewById(R.id.companyEmailContent);	
			 email.setTypeface(typefaceReg);
			 
			 
			 // The EMAIL extra must be present for the same reason; an empty address hides the row
			 // and line33.
			 if(emailBundle.length()>0){
				 email.setText(""+emailBundle);
			 }
			 else{
				 emailRow.setVisibility(View.GONE);
				 line33.setVisibility(View.GONE);
			 }
			
				email.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						// The address is read back from the view at tap time, which is the
						// emailBundle text set above.
						String[] emailAddress = { (String) email.getText() };
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,emailAddress);
					    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My subject");
					   
					    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "My message body.");

					    startActivity(emailIntent);

						
						}
				});
				
			 mapView = (Button) findViewById(R.id.finn_map_view);
			 // Only 0 hides the button, and INVISIBLE keeps its space in the layout, unlike the
			 // GONE used for the rows.
			 if(isMapButtonShow == 0){
				 mapView.setVisibility(View.INVISIBLE);
			 }else{
				 mapView.setVisibility(View.VISIBLE);
			 }
		 
			 //setting on click listner for map
			 mapView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Coordinates are forwarded as the strings received, under the LAT and LON
					// keys, with no parsing or checks here.
					Intent intent = new Intent(getApplicationContext(),ShowOnMapActivity.class);
					intent.putExtra("LAT", latitudeBundle);
					intent.putExtra("LON", longitudeBundle);
					
					startActivity(intent);
				}
			});
			 // Get Direction
			 getDirection = (Button) findViewById(R.id.get_direction);
			 getDirection.setTypeface(typefaceSemiBold);
			 
 getDirection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getUserLocation();
				}
			});
		 }
	 
	 
	    /**
	     * Shows progress dialog 2 before asking for a fix. On a false return, the dialog is closed
	     * and the alert shown at once; otherwise the dialog stays up until locationResult runs.
	     */
	    public void getUserLocation(){
	        showDialog(2);
	        
	        if(!myLocation.getLocation(this, locationResult)){
	        	dismissDialog(2);
	        	alertBox("Kan ikke få plasseringen prøv igjen");
	        }

	    }
	    
	    @Override
	    protected Dialog onCreateDialog(int id)
	    {
	        // Every dialog id gets the same non-cancelable spinner, and the activity caches it, so
	        // showDialog(2) and dismissDialog(2) work on one instance.
	        ProgressDialog dialog = new ProgressDialog(this);
	        dialog.setMessage("Vennligst vent mens få Location ...");
	        dialog.setIndeterminate(true);
	        dialog.setCancelable(false);
	        return dialog;
	    }
	    
	    /**
	     * Non-cancelable, so the user has to press OK, which only dismisses the dialog.
	     */
	    private void alertBox(String message) {
			new AlertDialog.Builder(this)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK",

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).show();
		}


	
	 }
