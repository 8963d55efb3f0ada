// Stand-in for the PDF page decoder: counts the file's /Type /Page objects, pages drawn blank.
package com.lanlarix.pdfdroid.codec;

import com.lanlarix.core.codec.CodecContext;

public class PdfContext extends CodecContext {

	public PdfContext() {
		super("%PDF", "/Type\\s*/Page(?![A-Za-z])");
	}
}
