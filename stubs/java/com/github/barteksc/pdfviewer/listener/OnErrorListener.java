// Stand-in for android-pdf-viewer's OnErrorListener (com.github.barteksc.pdfviewer; the served
// viewer needs native pdfium code): told why a document could not be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
