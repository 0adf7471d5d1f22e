/*
 * Runs up to three scripts in a WebView once that WebView is available. The first reads the audio
 * sources of the left and right page elements. The second lists the names of images lying inside
 * each visible page. The third resets the page zoom, and runs only when a zoom reset was asked
 * for. Each result goes to a parser or dispatcher; the parsers are paired with a
 * ReaderActionCallback whose kind picks the view model update (1 for audio sources, 2 for image
 * names). The calls are issued back to back without waiting, so results come back asynchronously
 * through their callbacks.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import com.ralravik.eclass.eenrolment.ValueCallbackDispatcher

/**
 * resetZoom is nullable, and only a true value triggers the zoom script; keepPosition and twoPage
 * are passed on to the result parsers.
 */
internal class AddToPendingDeletesContinuation(private val reader: ReaderFragment,
    private val resetZoom: Boolean?,
    private val keepPosition: Boolean,
    private val twoPage: Boolean
): (Any?) -> Any {
    override fun invoke(result: Any?): Any {
        // The cast throws ClassCastException if the continuation is resumed with anything other
        // than a WebView.
        val v = result as WebView
        val audioCallback = ReaderActionCallback(reader, 1)
        // Each field is null when its audio element is missing or neither the element nor its
        // first source child has a non-empty src.
        var js = """(function() {
    // Helper to get the src from an <audio> element (directly or from its <source>)
    function getAudioSrcById(audioId) {
        var audio = document.getElementById(audioId);
        if (!audio) return null;
        if (audio.src && audio.src.length > 0) {
            return audio.src;
        }
        var source = audio.querySelector('source');
        if (source && source.src && source.src.length > 0) {
            return source.src;
        }
        return null;
    }

    var audioSrcFirstPage = getAudioSrcById('audio-page-left');
    var audioSrcSecondPage = getAudioSrcById('audio-page-right');

    return {
        audioSrcFirstPage: audioSrcFirstPage,
        audioSrcSecondPage: audioSrcSecondPage
    };
})();"""
        // Callback kind 1 stores whatever the parser produces as the pair of audio sources in the
        // view model.
        v.evaluateJavascript(js, ReaderJsResultParser(keepPosition, audioCallback, 1))

        // Collect image names on the visible pages
        val imageCallback = ReaderActionCallback(reader, 2)
        // In two-page mode each page gets half the viewport. With a 1000 px viewport and
        // scrollLeft 0, the first page band is 50..450 and the second is 550..950. With one page
        // the first band is 50..950 and the second is 1050..1950, outside the viewport.
        val divisor = if (twoPage) 2 else 1
        // Page bands are inset 50 px from each page edge, and the vertical band runs from 50 px
        // above the viewport top to 10 px below its bottom, so an image spanning both bands is
        // listed on both pages. A name comes from a p.hidden-text under the image's parent, else
        // the last src path segment, else the trimmed alt. Images hidden by display, visibility or
        // zero opacity are skipped. scrollTo and scrollBy are no-ops during the scan and are
        // restored before returning.
        js = """
    (function() {
        // Save and lock initial state to prevent any scrolling
        const initialState = {
            scrollX: window.pageXOffset || document.documentElement.scrollLeft,
            scrollY: window.pageYOffset || document.documentElement.scrollTop,
            viewportWidth: window.innerWidth,
            viewportHeight: window.innerHeight
        };
        
        // Lock scroll position
        const originalScrollTo = window.scrollTo;
        const originalScrollBy = window.scrollBy;
        window.scrollTo = function() {};
        window.scrollBy = function() {};

        function isVisible(node) {
            if (!(node instanceof Element)) return true;
            const style = window.getComputedStyle(node);
            return style && style.display !== 'none' && style.visibility !== 'hidden' && style.opacity !== '0';
        }

        // Use initial state values for calculations
        const scrollLeft = initialState.scrollX;
        const rawColumnWidth = parseFloat(initialState.viewportWidth);
        
        const pageLeftFirstPage = scrollLeft + 50;
        const pageRightFirstPage = scrollLeft + rawColumnWidth / $divisor - 50;
        const pageLeftSecondPage = scrollLeft + rawColumnWidth / $divisor + 50;
        const pageRightSecondPage = scrollLeft + (rawColumnWidth / $divisor) * 2 - 50;
        const pageTop = -50; // More aggressive top threshold
        const pageBottom = initialState.viewportHeight + 10; // Small bottom extension

        function isImageVisible(img, isFirstPage) {
            const rect = img.getBoundingClientRect();
            const absLeft = rect.left + scrollLeft;
            const absRight = rect.right + scrollLeft;
            
            // More aggressive vertical bounds check
            const isVerticallyVisible = rect.bottom > pageTop && rect.top < pageBottom;
            
            if (isVerticallyVisible) {
                if (isFirstPage &&
                    absRight > pageLeftFirstPage &&
                    absLeft < pageRightFirstPage) {
                    return true;
                }
                if (!isFirstPage &&
                    absRight > pageLeftSecondPage &&
                    absLeft < pageRightSecondPage) {
                    return true;
                }
            }
            return false;
        }

        function extractImageName(img) {
            // First try to get the name from the hidden-text paragraph
            const hiddenText = img.parentElement.querySelector('p.hidden-text');
            if (hiddenText && hiddenText.textContent) {
                return hiddenText.textContent.trim();
            }
            
            // If no hidden-text, try to extract from src attribute
            const src = img.src;
            if (src) {
                // Extract filename from path
                const filename = src.split('/').pop();
                if (filename) {
                    return filename;
                }
            }
            
            // Fallback to alt text if available
            if (img.alt && img.alt.trim() !== '') {
                return img.alt.trim();
            }
            
            return null;
        }

        const visibleImagesFirstPage = [];
        const visibleImagesSecondPage = [];
        const allImages = document.querySelectorAll('img');

        for (let i = 0; i < allImages.length; i++) {
            const img = allImages[i];
            if (!isVisible(img)) continue;
            
            const imageName = extractImageName(img);
            if (!imageName) continue;
            
            if (isImageVisible(img, true)) {
                visibleImagesFirstPage.push(imageName);
            }
            if (isImageVisible(img, false)) {
                visibleImagesSecondPage.push(imageName);
            }
        }
        
        // Restore scroll functions
        window.scrollTo = originalScrollTo;
        window.scrollBy = originalScrollBy;
        
        return {
            imagesFirstPage: visibleImagesFirstPage,
            imagesSecondPage: visibleImagesSecondPage
        };
    })();
    """.trimIndent()
        // Callback kind 2 stores the parsed pair of image name lists in the view model.
        v.evaluateJavascript(js, ReaderJsResultParser(twoPage, imageCallback, 0))

        // Reset zoom if requested
        if (resetZoom == true) {
            // Returns NEED_INIT when the zoom globals are not initialised, and SKIP_RESET while
            // the user is zooming, panning or scaled above 1.0. Otherwise it returns RESET_DONE,
            // calling __ZOOM_RESET only if that function exists.
            val resetJs = """(function() {
    if (typeof window.__ZOOM_INITIALIZED === 'undefined' || !window.__ZOOM_INITIALIZED) {
        return 'NEED_INIT';
    } else {
        // Check if user is currently in a zoom gesture or zoomed in
        if (typeof window.__ZOOM_GET_STATE !== 'undefined') {
            var state = window.__ZOOM_GET_STATE();
            
            // Don't reset if:
            // 1. User is actively zooming (isZooming=true)
            // 2. User is panning (isPanning=true) 
            // 3. User is zoomed in (currentScale > 1.0)
            if (state.isZooming || state.isPanning || state.currentScale > 1.0) {
                return 'SKIP_RESET';
            }
        }
        
        if (typeof window.__ZOOM_RESET !== 'undefined') {
            window.__ZOOM_RESET();
        }
        return 'RESET_DONE';
    }
})();"""
            v.evaluateJavascript(resetJs, ValueCallbackDispatcher(v, 4))
        }
        // Unit satisfies the (Any?) -> Any function type; the script results are handled only
        // through the callbacks.
        return Unit
    }
}
