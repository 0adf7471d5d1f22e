/*
 * A WebViewClient that sends each requested URL back into the WebView it came from. Returning true
 * tells the WebView the request is already handled.
 */
package com.ralravik.eclass.iPortfolio;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class iPortfolioFragment$4 extends WebViewClient {
    final IPortfolioFragment fragment;

    public iPortfolioFragment$4(IPortfolioFragment fragment) {
        this.fragment = fragment;
    }

    // Keeps every navigation inside this WebView
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
