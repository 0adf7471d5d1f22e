/*
 * After a one-second suspend, runs the script in the WebView and hands its result to
 * ShowPageCallback along with the reader and 1.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import kotlinx.coroutines.delay

class DelayedJsEvaluator(private val webView: WebView, private val script: String, private val reader: ReaderFragment) {
    suspend fun execute() { delay(1000); webView.evaluateJavascript(script, ShowPageCallback(webView, reader, 1)) }
}
