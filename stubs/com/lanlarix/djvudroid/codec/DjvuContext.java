// Stand-in for the DjVu page decoder: counts the file's FORM:DJVU chunks, pages drawn blank.
package com.lanlarix.djvudroid.codec;

import com.lanlarix.core.codec.CodecContext;

public class DjvuContext extends CodecContext {

	public DjvuContext() {
		super("AT&TFORM", "FORM.{4}DJVU");
	}
}
