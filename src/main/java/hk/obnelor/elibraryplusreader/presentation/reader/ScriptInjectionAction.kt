/*
 * Receives a page reference once the page has loaded and runs scriptToInject in the WebView,
 * handing the result with the layout flags to StyleCheckCallback. Auto-resize follows isPaginated
 * except on the two named pages.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import app.util2.CommonUtils.lastSegmentBeforeHash
import android.webkit.WebView
import app.util2.CommonUtils

class ScriptInjectionAction(
    private val webView: WebView,
    private val readerFragment: ReaderFragment,
    private val scriptToInject: String,
    private val isPaginated: Boolean,
    private val isVertical: Boolean,
    private val maintainScrollPosition: Boolean,
    private val isAnimationEnabled: Boolean
) : (String?) -> Unit {
    override fun invoke(param: String?) {
        // The cover and info pages are never auto-resized
        val autoResizeJSScript =
            if (param?.let { it.lastSegmentBeforeHash() } != "book_cover.xhtml" && param?.let { it.lastSegmentBeforeHash() } != "book_info.xhtml") {
                isPaginated
            } else {
                false
            }
        webView.evaluateJavascript(
            scriptToInject,
            StyleCheckCallback(
                isVertical,
                webView,
                autoResizeJSScript,
                readerFragment,
                maintainScrollPosition,
                isAnimationEnabled
            )
        )
    }
}
