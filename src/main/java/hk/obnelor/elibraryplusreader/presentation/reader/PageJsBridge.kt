/*
 * Forwards a page number sent by page JavaScript to the web view's pageToGoCallback.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.JavascriptInterface

class PageJsBridge(val webView: CustomWebView) {
    @JavascriptInterface
    public fun pageToGo(page: String) {
        // Non-numeric text gives null and is dropped.
        val pageNumber = page.toIntOrNull()
        if (pageNumber != null) {
            webView.pageToGoCallback?.invoke(pageNumber)
        }
    }
}
