/*
 * Adapts a codec context to the viewer's decode service. open resolves the URI to a path through
 * the stored content resolver, hands that path to the context and keeps the page count it returns.
 * Rendering is passed straight to the context. setContentResolver must be called before open.
 */
package com.lanlarix.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanlarix.core.codec.CodecContext;
import com.lanlarix.core.utils.PathFromUri;

import java.io.IOException;

/**
 * Opens a document through the codec context of its format.
 */
public class DecodeServiceBase implements DecodeService {

	private final CodecContext codecContext;
	private ContentResolver contentResolver;
	/**
	 * Zero until an open succeeds; a failed open throws before the assignment and leaves the
	 * previous count.
	 */
	private int pageCount;

	public DecodeServiceBase(CodecContext codecContext) {
		this.codecContext = codecContext;
	}

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public void open(Uri fileUri) throws IOException {
		pageCount = codecContext.openDocument(PathFromUri.retrieve(contentResolver, fileUri));
	}

	public int getPageCount() {
		return pageCount;
	}

	public Bitmap renderPage(int pageIndex, int width) {
		return codecContext.renderPage(pageIndex, width);
	}
}
