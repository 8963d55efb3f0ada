/*
 * Viewer activity for DjVu documents, supplying the shared base viewer with a decode service built
 * on a DjvuContext.
 */
package com.lanlarix.djvudroid;

import com.lanlarix.core.BaseViewerActivity;
import com.lanlarix.core.DecodeService;
import com.lanlarix.core.DecodeServiceBase;
import com.lanlarix.djvudroid.codec.DjvuContext;

public class DjvuViewerActivity extends BaseViewerActivity {

	@Override
	protected DecodeService createDecodeService() {
	    return new DecodeServiceBase(new DjvuContext());
	}



}
