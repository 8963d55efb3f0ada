// Stand-in for the page decoders of the document viewer (no PDF or DjVu decoder that runs here is
// served): it opens the file, takes the page count from the file itself and draws each page blank.
package com.lanlarix.core.codec;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CodecContext {

	private final String magic;
	private final Pattern page;

	protected CodecContext(String magic, String pageRegex) {
		this.magic = magic;
		this.page = Pattern.compile(pageRegex, Pattern.DOTALL);
	}

	/** Opens the file and returns its page count; a file of another format throws. */
	public int openDocument(String path) throws IOException {
		String content = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
		if (!content.startsWith(magic)) {
			throw new IOException("Not a " + magic + " file: " + path);
		}
		int pages = 0;
		for (Matcher matcher = page.matcher(content); matcher.find();) {
			pages++;
		}
		return pages;
	}

	/** A blank page of the given width, in A4 proportions. */
	public Bitmap renderPage(int pageIndex, int width) {
		Bitmap bitmap = Bitmap.createBitmap(width, width * 297 / 210, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
