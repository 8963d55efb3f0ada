package com.lanlarix;

import net.sf.andpdf.pdfviewer.PdfViewerActivity;

/**
 * Fallback PDF viewer, started with the extra "net.sf.andpdf.extra.PDFFILENAME" when no other app
 * views PDFs.
 */
public class pdfView extends PdfViewerActivity {
}
