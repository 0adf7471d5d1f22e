/*
 * Receives the result of a JavaScript style check and, unless the style exists and replacement was
 * not requested, applies the image margin override and posts image height handling 80 ms later on
 * the view's queue.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.ValueCallback
import android.webkit.WebView
import logging.AppLogger

class StyleCheckCallback(
    private val replaceExisting: Boolean,
    private val webView: WebView,
    private val darkMode: Boolean,
    private val fragment: ReaderFragment,
    private val autoScroll: Boolean,
    private val pageMode: Boolean
) : ValueCallback<String> {
    override fun onReceiveValue(it: String?) {
        try {
            // "true" means the style is already present
            if (it == "true" && !replaceExisting) return
            WebViewScripts.setImageMarginOverride(webView, darkMode)
            webView.postDelayed(
                ImageHeightsRunnable(fragment, webView, darkMode, autoScroll, pageMode),
                80L
            )
        } catch (e: Exception) {
            // Failures are logged rather than thrown out of the WebView callback.
            AppLogger.error("Error checking for existing style: " + e.message)
        }
    }
}
