package com.lanlarix.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * What the viewer asks of a document: open it, count its pages and render one.
 */
public interface DecodeService {

	void setContentResolver(ContentResolver contentResolver);

	/**
	 * The viewer calls this after setContentResolver and before it asks for the page count or any
	 * page.
	 */
	void open(Uri fileUri) throws IOException;

	int getPageCount();

	Bitmap renderPage(int pageIndex, int width);
}
