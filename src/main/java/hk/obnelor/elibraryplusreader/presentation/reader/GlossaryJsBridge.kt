package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.JavascriptInterface

/**
 * JavaScript bridge to handle glossary term taps from JavaScript.
 */
class GlossaryJsBridge(private val fragment: ReaderFragment) {
    @JavascriptInterface
    fun onGlossaryTapped(json: String) {
        // JavaScript interface calls arrive on a WebView background thread, so handling moves to
        // the UI thread.
        fragment.requireActivity().runOnUiThread(JsRunnable(json,fragment))
    }
}
