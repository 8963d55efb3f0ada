/*
 * Turns a Uri into a filesystem path: file Uris give their path directly, and any other scheme is
 * looked up in the content resolver's _data column.
 */
package com.lanlarix.core.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class PathFromUri {
	public static String retrieve(ContentResolver cr, Uri uri) {
	    if (uri.getScheme().equals("file"))
	        return uri.getPath();
	  
	    Cursor metaCursor = cr.query(uri, new String[]{"_data"}, null, null, null);
	    try {
	        // A query with no rows throws rather than returning null, and the finally block closes
	        // the cursor on both the return and the throw.
	        if (!metaCursor.moveToFirst())
	            throw new RuntimeException("Can't retrieve path from uri: " + uri.toString());
	       
	        return metaCursor.getString(0);
	    } finally {
	        metaCursor.close();
	    }
	}
}
