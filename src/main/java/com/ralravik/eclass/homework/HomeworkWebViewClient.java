package com.ralravik.eclass.homework;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralravik.eclass.includes.file.PdfActivity;

/**
 * Decides where links opened from a homework page are shown, as on the report card page: a PDF
 * viewer link opens in PdfActivity, any other link stays in the homework WebView.
 */
class HomeworkWebViewClient extends WebViewClient {
    final HomeworkWebFragment fragment;

    public HomeworkWebViewClient(HomeworkWebFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("pdf_viewer_module.php")) {
            Intent i = new Intent(fragment.getActivity(), PdfActivity.class);
            i.putExtra("pdfUrl", url);
            i.putExtra("type", 0);
            fragment.startActivity(i);
            return true;
        }
        view.loadUrl(url);
        return true;
    }
}
