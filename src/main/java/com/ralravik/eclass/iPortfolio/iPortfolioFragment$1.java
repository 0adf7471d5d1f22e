/*
 * A WebViewClient that holds the portfolio fragment and leaves URL loading to the default
 * WebViewClient handling; IPortfolioFragment replaces it with iPortfolioFragment$4 right after
 * setting it.
 */
package com.ralravik.eclass.iPortfolio;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class iPortfolioFragment$1 extends WebViewClient {
    final IPortfolioFragment fragment;

    public iPortfolioFragment$1(IPortfolioFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
