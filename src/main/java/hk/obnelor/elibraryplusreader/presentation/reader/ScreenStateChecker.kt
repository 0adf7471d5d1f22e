package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView

/**
 * Runs [action] with the address of the page [webView] shows when it runs (null before a page has
 * loaded), so the action can tell the cover and info pages from the others.
 */
class ScreenStateChecker(
    private val webView: WebView,
    private val action: (String?) -> Unit
) : Runnable {
    override fun run() {
        action(webView.url)
    }
}
