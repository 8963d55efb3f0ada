/*
 * Viewer activity for PDF documents, supplying the shared base viewer with a decode service built
 * on a PdfContext.
 */
package com.lanlarix.pdfdroid;

import com.lanlarix.core.BaseViewerActivity;
import com.lanlarix.core.DecodeService;
import com.lanlarix.core.DecodeServiceBase;
import com.lanlarix.pdfdroid.codec.PdfContext;

public class PdfViewerActivity extends BaseViewerActivity {

	@Override
	protected DecodeService createDecodeService() {
        return new DecodeServiceBase(new PdfContext());

	}

}
