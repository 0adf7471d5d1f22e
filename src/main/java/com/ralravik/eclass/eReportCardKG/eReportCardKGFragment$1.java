/*
 * Handles every navigation in the report card WebView. A URL containing "pdf_viewer_module.php"
 * opens PdfActivity with the URL as "pdfUrl" and type 0. Any other URL loads in the same WebView.
 * Both branches return true, so the system never handles the navigation itself.
 */
package com.ralravik.eclass.eReportCardKG;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralravik.eclass.includes.file.PdfActivity;

class eReportCardKGFragment$1 extends WebViewClient {
    final ReportCardKGFragment fragment;

    public eReportCardKGFragment$1(ReportCardKGFragment fragment) { super(); this.fragment = fragment; }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String currentUrl = fragment.url;

        if (url.contains("pdf_viewer_module.php")) {
            Intent i = new Intent(fragment.getActivity(), PdfActivity.class);
            i.putExtra("pdfUrl", url);
            i.putExtra("type", 0);
            fragment.startActivity(i);
            return true;
        } else {
            view.loadUrl(url);
            return true;
        }

    }

}
