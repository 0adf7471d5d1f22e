/*
 * WebView client for a CommentFragment that hides the fragment's progress bar as soon as any page
 * finishes loading.
 */
package com.ralravik.eclass.digitalchannels;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class CommentPageClient extends WebViewClient {
    final CommentFragment fragment;

    public CommentPageClient(CommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.progressBar.setVisibility(View.GONE);
        // Only when the finished URL contains photo_comment.php does it run script in the page,
        // calling android.onData with the result of get_Comment_Fav_Data().
        if (url.contains("photo_comment.php")) {
            fragment.webView.loadUrl("javascript:android.onData(get_Comment_Fav_Data())");
        }
    }
}
