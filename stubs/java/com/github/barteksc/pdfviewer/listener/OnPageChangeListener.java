// Stand-in for android-pdf-viewer's OnPageChangeListener (com.github.barteksc.pdfviewer; the
// served viewer needs native pdfium code): told the page shown at the top, from 0.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
