// Stand-in for android-pdf-viewer's PageRenderingException (com.github.mhiew:android-pdf-viewer
// needs native pdfium, so the app uses the PDFView stand-in beside this file's package).
package com.github.barteksc.pdfviewer.exception;

public class PageRenderingException extends Exception {
    private final int page;

    public PageRenderingException(int page, Throwable cause) {
        super(cause);
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
