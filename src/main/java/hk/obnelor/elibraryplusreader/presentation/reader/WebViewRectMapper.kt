/*
 * Converts rectangles from one WebView's page into coordinates relative to the fragment's root
 * view. It gives them to the highlight overlay, either posted to the UI thread or applied
 * directly.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.graphics.RectF
import android.webkit.WebView

internal class WebViewRectMapper(
        private val fragment: ReaderFragment,
        private val rects: List<RectF>,
        private val dpr: Float,
        private val mode: Int
) : Function1<WebView, Unit> {
    override fun invoke(webView: WebView) {
        val webViewLoc = IntArray(2)
        val parentLoc = IntArray(2)
        webView.getLocationOnScreen(webViewLoc)
        fragment.binding!!.root.getLocationOnScreen(parentLoc)
        // Example: WebView at screen y 210 and root at y 90 give offsetY 120. A top of 50 with dpr
        // 2.0 then maps to 50 × 2 + 120 = 220.
        val offsetX = (webViewLoc[0] - parentLoc[0]).toFloat()
        val offsetY = (webViewLoc[1] - parentLoc[1]).toFloat()

        val mappedRects =
                rects.map { r ->
                    RectF(
                            r.left * dpr + offsetX,
                            r.top * dpr + offsetY,
                            r.right * dpr + offsetX,
                            r.bottom * dpr + offsetY
                    )
                }

        // Mode 0 posts the update to the UI thread, any other mode applies it directly
        if (mode == 0) {
            // Each call passes a fresh ArrayList copy of the mapped rectangles.
            fragment.requireActivity().runOnUiThread { fragment.highlightOverlay?.setSelectionRects(ArrayList(mappedRects)) }
        } else {
            fragment.highlightOverlay?.setSelectionRects(ArrayList(mappedRects))
        }
    }
}
