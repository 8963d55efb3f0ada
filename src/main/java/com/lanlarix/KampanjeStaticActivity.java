/*
 * Shows the kampanje_static layout as it is; unlike KampanjeActivity, it reads no preferences and
 * sets no content.
 */
package com.lanlarix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

public class KampanjeStaticActivity extends Activity {
	
	 public static final String PREF_FILE_NAME = "PrefFile";
   
   SharedPreferences preferences;
   TextView title;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.kampanje_static);
   }
}
