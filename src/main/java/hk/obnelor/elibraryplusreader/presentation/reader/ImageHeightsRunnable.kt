/*
 * Reads the page image heights from the WebView's DOM and passes them, together with the viewport
 * height and the layout flags, to ImageMarginCallback through a ValueCallbackDispatcher. It only
 * gathers these inputs; the margins are computed and applied by the callback.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import com.ralravik.eclass.eenrolment.ValueCallbackDispatcher

// Measures the page images in the WebView and hands their heights to ImageMarginCallback
    class ImageHeightsRunnable : Runnable {

        private val reader: ReaderFragment
        private val webView: WebView
        private val isTwoPageMode: Boolean
        private val isCoverVisible: Boolean
        private val isRtl: Boolean

        constructor(
            readerFragment: ReaderFragment,
            webView: WebView,
            isTwoPageMode: Boolean,
            isRtl: Boolean,
            isCoverVisible: Boolean
        ) {
            reader = readerFragment
            this.webView = webView
            this.isTwoPageMode = isTwoPageMode
            this.isRtl = isRtl
            this.isCoverVisible = isCoverVisible
        }

        override fun run() {
            val density = webView.context.resources.displayMetrics.density
            // Converts the view height from device pixels to CSS pixels so it is comparable with
            // the image heights; for example 2400 px at density 3.0 gives 800 CSS px.
            val viewportHeightCssPx = webView.height / density
            // The script returns a JSON string with null for any image that is absent; the first
            // selector also matches a cover image, so a cover fills the image1Height slot.
            webView.evaluateJavascript(
                """
(function() {
    var img1 = document.querySelector('#page1 img, .cover-container img');
    var img2 = document.querySelector('#page2 img');
    return JSON.stringify({ 
        image1Height: img1 ? img1.height : null,
        image2Height: img2 ? img2.height : null
    });
})();
            """.trimIndent(), ValueCallbackDispatcher(ImageMarginCallback(webView,
                    viewportHeightCssPx,
                    isTwoPageMode,
                    isRtl,
                    isCoverVisible), 3))
        }
    }
