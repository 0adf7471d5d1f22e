/*
 * After each page finishes loading, sets the visibility of the ESportFragment's favMenuItem. It is
 * hidden on URLs containing "landing.php" and shown on all others. Navigation decisions are left
 * to the default WebViewClient behaviour.
 */
package com.ralravik.eclass.eSport;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ESportFragment$3 extends WebViewClient {
    final ESportFragment fragment;

    public ESportFragment$3(ESportFragment fragment) { super(); this.fragment = fragment; }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // favMenuItem is captured only in onPrepareOptionsMenu. A page that finishes before the
        // menu is prepared therefore skips the toggle instead of throwing.
        if (fragment.favMenuItem != null) {
            if (url.contains("landing.php")) {
                fragment.favMenuItem.setVisible(false);
            } else {
                fragment.favMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

}
