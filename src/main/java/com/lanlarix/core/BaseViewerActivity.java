/*
 * Builds a vertical column of page images inside a scroll view and fills it from the decode
 * service that the subclass supplies. The service gets the content resolver, opens the intent's
 * data, reports a page count and renders each page at the screen width. Any exception while
 * opening or rendering stops the loop and appends one line of error text naming the data, and
 * pages already added stay in the column.
 */
package com.lanlarix.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the pages of the document named by the intent's data, one under another. A document
 * that cannot be opened is reported on screen.
 */
public abstract class BaseViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout pagesView = new LinearLayout(this);
		pagesView.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(pagesView);
		setContentView(scrollView);

		// The resolver has to be set before open, because open uses it to turn the URI into a
		// path.
		DecodeService decodeService = createDecodeService();
		decodeService.setContentResolver(getContentResolver());
		try {
			decodeService.open(getIntent().getData());
			// Every page is rendered at the display width in pixels, so each one fills the column
			// horizontally.
			int width = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < decodeService.getPageCount(); i++) {
				ImageView page = new ImageView(this);
				page.setImageBitmap(decodeService.renderPage(i, width));
				// Eight pixels of bottom padding separate one page from the next.
				page.setPadding(0, 0, 0, 8);
				pagesView.addView(page);
			}
		} catch (Exception e) {
			TextView error = new TextView(this);
			error.setText("Kan ikke åpne dokumentet: " + getIntent().getData());
			pagesView.addView(error);
		}
	}

	protected abstract DecodeService createDecodeService();
}
