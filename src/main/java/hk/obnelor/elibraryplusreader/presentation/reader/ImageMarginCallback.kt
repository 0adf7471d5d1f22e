/*
 * Receives the two measured image heights in CSS pixels and first replaces a base style element in
 * the page. When at least one height is present, it computes a vertical margin that centres the
 * taller image in the viewport, plus a text alignment for each page. It then runs a script that
 * checks whether either page image source contains blank_img.png. That result, together with the
 * computed values, goes to MarginStyleInjector.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import kotlin.math.max
import logging.AppLogger

// Applies page margins computed from the measured image heights
    class ImageMarginCallback :
        Function2<Float?, Float?, Any> {

        private val webView: WebView
        private val viewportHeightCssPx: Float
        private val isCoverVisible: Boolean
        private val isTwoPageMode: Boolean
        private val isRtl: Boolean
        constructor(
            webView: WebView,
            viewportHeightCssPx: Float,
            isTwoPageMode: Boolean,
            isRtl: Boolean,
            isCoverVisible: Boolean
        ) {

            this.webView = webView
            this.viewportHeightCssPx = viewportHeightCssPx
            this.isTwoPageMode = isTwoPageMode
            this.isRtl = isRtl
            this.isCoverVisible = isCoverVisible
        }

         override operator fun invoke(p1: Float?, p2: Float?): Any {
            val image1HeightCssPx: Float? = p1
            val image2HeightCssPx: Float? = p2
            AppLogger.debug(
                "[IMAGE MARGIN] WebView height: ${webView.height}px (${viewportHeightCssPx}px CSS), " +
                        "Image heights: image1=${image1HeightCssPx}px, image2=${image2HeightCssPx}px"
            )
            // Removing both ids before appending leaves only one basic-css-override element after
            // repeated calls, and also clears any image-margin-initial-override element.
            webView.evaluateJavascript(
                """
            (function() {
                ['basic-css-override', 'image-margin-initial-override']
                    .forEach(id => document.getElementById(id)?.remove());
                
                var style = document.createElement('style');
                style.id = 'basic-css-override';
                style.textContent = `.tag-container, .metadata-item { 
    direction: ltr !important; 
}
#page1, #page2 {
    width: 100% !important;
}`;
                document.head.appendChild(style);
            })();
        """.trimIndent(), null)
            // With both heights null the base style is still applied, but no margin is computed
            // and MarginStyleInjector is never invoked.
            if (image1HeightCssPx == null && image2HeightCssPx == null) {
                AppLogger.debug("[IMAGE MARGIN] No images loaded in this WebView")
            } else {
                // Takes the larger height when both exist and otherwise the one present; the !! in
                // the else branch cannot fail because the check above already excludes both being
                // null.
                val maxImageHeightCssPx =
                    (if (image1HeightCssPx != null && image2HeightCssPx != null) {
                        max(image1HeightCssPx!!, image2HeightCssPx!!)
                    } else {
                        if (image1HeightCssPx != null) image1HeightCssPx else image2HeightCssPx!!
                    }).toFloat()
                val imageHeightRatio =
                    if (image1HeightCssPx != null && image2HeightCssPx != null) {
                        // Ratio of the second image's height to the first, and 1 with only one
                        // image; heights 600 and 450 give 0.75. Float division means a zero first
                        // height gives Infinity or NaN, not an exception.
                        image2HeightCssPx / image1HeightCssPx
                    } else if (image1HeightCssPx != null) 1.0f else 1.0f
                // Half of the leftover viewport height: an 800 CSS px viewport with a 600 px image
                // gives 100. An image taller than the viewport gives a negative value, which the
                // next step clamps to 0.
                val verticalMarginCssPx: Float =
                    ((viewportHeightCssPx - maxImageHeightCssPx) / 2)
                val updatedMarginCssPx: kotlin.Float =
                    kotlin.math.max(0.0.toFloat(), verticalMarginCssPx.toFloat())
                val coverVisible =
                    isCoverVisible
                AppLogger.debug(
                    "[IMAGE MARGIN] Calculated margins: verticalMargin=${verticalMarginCssPx}px, " +
                            "updatedMargin=${updatedMarginCssPx}px, ratio=${imageHeightRatio}, " +
                            "isTwoPageMode=${isTwoPageMode}"
                )
                // Single-page mode centres both pages; in two-page mode page1 is right-aligned and
                // page2 left-aligned, and the two are swapped when isRtl is true.
                val page1TextAlign = if (!isTwoPageMode) "center" else if (isRtl) "left" else "right"
                val page2TextAlign = if (!isTwoPageMode) "center" else if (isRtl) "right" else "left"
                // The script's Boolean result reaches MarginStyleInjector as the string passed to
                // evaluateJavascript's callback; the argument order here must match that
                // constructor.
                webView.evaluateJavascript("(function() {\n" +
                        "    var img1 = document.querySelector('#page1 img');\n" +
                        "    var img2 = document.querySelector('#page2 img');\n" +
                        "    var image1Src = img1 ? (img1.src || img1.getAttribute('src') || '') : '';\n" +
                        "    var image2Src = img2 ? (img2.src || img2.getAttribute('src') || '') : '';\n" +
                        "    var hasBlankImage = image1Src.indexOf('blank_img.png') !== -1 || image2Src.indexOf('blank_img.png') !== -1;\n" +
                        "    return hasBlankImage;\n" +
                        "})();", MarginStyleInjector(
                    imageHeightRatio, coverVisible, updatedMarginCssPx, page1TextAlign, viewportHeightCssPx, page2TextAlign, webView))
            }
            return kotlin.Unit
        }
    }
