/*
 * Shows a campaign screen from values saved in the PrefFile shared preferences: an image loaded
 * from a stored URL and an HTML description rendered in a transparent WebView. Tapping the image
 * opens a PDF at a fixed path on external storage in PdfViewerActivity, but only when a PDF URL
 * has been stored.
 */
package com.lanlarix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.lanlarix.pdfdroid.PdfViewerActivity;

import java.io.File;

public class KampanjeActivity extends Activity {
	
   WebView webview;
   SharedPreferences preferences;
	ImageView imageView;
	String pdf_File;
	
	/**
	 * These key names must match the ones used when PrefFile is written; only the image, PDF and
	 * description keys and IS_KATALOG are read here.
	 */
	public static final String PREF_FILE_NAME = "PrefFile";
	public static final String IMAGURL_KAMPANJE = "imageUrl_kampanje";
	public static final String PDFURL_KAMPANJE = "pdfUrl_kampanje";
	public static final String DESC_KAMPANJE = "desc_kampanje";
	public static final String ISUPCOMMING_KAMPAIN = "isUpcomming_kampain";
	public static final String ISACTIVE_KAMPAIN = "isActive_kampain";
	public static final String STARTDATE_KAMPAIN = "startDate_kampain";
	public static final String IS_KATALOG = "iskatalog";
	  
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.kampanje_static);
       
       preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
       
      
    // The default noone marks a missing image URL, so no download starts and the view keeps
    // whatever image it already has.
    String img_value = preferences.getString(IMAGURL_KAMPANJE, "noone");
    pdf_File = preferences.getString(PDFURL_KAMPANJE,"");
       
       imageView = (ImageView) findViewById(R.id.kampain_Image);
       
       if(!img_value.equalsIgnoreCase("noone")){
    	   UrlImageViewHelper.setUrlDrawable(imageView,img_value);
       }
       
       
  //Handling click on image
      
       
       imageView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The stored PDF URL only acts as a flag. Its value is not used; the file opened is
			// always vvs/vvs_kampanje.pdf under external storage, so that file must already exist.
			if(pdf_File.length() != 0)
			{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		File pdf = new File(Environment.getExternalStorageDirectory(), "vvs/vvs_kampanje.pdf");
		Uri path = Uri.fromFile(pdf); 
		intent.setData(path);
		// IS_KATALOG goes to the viewer as false, and setClass sends the intent to
		// PdfViewerActivity rather than to an outside PDF app.
		intent.putExtra(IS_KATALOG,false);
		intent.setClass(getApplicationContext(), PdfViewerActivity.class);
		startActivity(intent);
			}
			
		}
	});
     
     
       
   webview = (WebView) findViewById(R.id.kampain_webview);
   webview.getSettings().setJavaScriptEnabled(true);
   webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
   webview.setBackgroundColor(Color.TRANSPARENT);
   // A missing description renders as the text No data; the stored value is placed as raw HTML
   // inside the body element.
   String desc_String = preferences.getString(DESC_KAMPANJE, "No data");
   
   String summary = "<html><body>"+desc_String+"</body></html>";
   String mimeType = "text/html";
   String encoding = "utf-8";
    // A null base URL loads the markup with an about:blank origin, decoded as UTF-8.
    webview.loadDataWithBaseURL(null, summary, mimeType, encoding, null);
	
   }
  
   
   
  
   
   
   
}
