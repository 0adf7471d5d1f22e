/*
 * Receives selection rectangles from page script as JSON and turns them into RectF values. It
 * hands them, with the page's device pixel ratio, to a WebViewRectMapper in mode 0 for each
 * WebView the fragment iterates.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.graphics.RectF
import android.webkit.JavascriptInterface
import org.json.JSONObject

internal class RectBridge(private val fragment: ReaderFragment) {
    /**
     * Exposed to JavaScript, so the call arrives on the WebView's bridge thread, not the UI
     * thread.
     */
    @JavascriptInterface
    fun onRectUpdate(json: String) {
        try {
            val root = JSONObject(json)
            // A missing dpr means 1.0, so the coordinates are used unscaled.
            val dpr = root.optDouble("dpr", 1.0).toFloat()
            val arr = root.getJSONArray("rects")
            val rects = mutableListOf<RectF>()
            for (i in 0 until arr.length()) {
                val r = arr.getJSONObject(i)
                rects.add(
                        RectF(
                                r.getDouble("left").toFloat(),
                                r.getDouble("top").toFloat(),
                                r.getDouble("right").toFloat(),
                                r.getDouble("bottom").toFloat()
                        )
                )
            }
            // Mode 0 makes the mapper post the overlay update to the UI thread, which this bridge
            // thread needs.
            fragment.forEachWebViewWithHref(WebViewRectMapper(fragment, rects, dpr, 0))
        } catch (e: Exception) {}
    }
}
