/*
 * Posts a ScriptInjectionAction, built from the script and the position and animation flags, to
 * the web view behind a ScreenStateChecker when run.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView

/** Posts the script injection action to the web view */
class WebViewCallbackPoster(
    val webView: WebView,
    val reader: ReaderFragment,
    val script: String,
    val keepPosition: Boolean,
    val animated: Boolean,
    val forward: Boolean,
    val reverse: Boolean
) : Runnable {
    override fun run() {
        val injectionAction = ScriptInjectionAction(webView, reader, script, keepPosition, animated, forward, reverse)
        // Posting defers the check and the injection to a later turn of the web view's message
        // queue.
        webView.post(ScreenStateChecker(webView, injectionAction))
    }
}
