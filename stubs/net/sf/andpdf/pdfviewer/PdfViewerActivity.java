// Stand-in for andpdf's PdfViewerActivity (net.sf.andpdf.pdfviewer): shows the PDF file's name instead of rendering it.
package net.sf.andpdf.pdfviewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class PdfViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("net.sf.andpdf.extra.PDFFILENAME");
		if (path == null && getIntent().getData() != null)
			path = getIntent().getData().getPath();
		TextView text = new TextView(this);
		text.setText(path != null && new File(path).exists() ? new File(path).getName() : "cannot open " + path);
		setContentView(text);
	}
}
