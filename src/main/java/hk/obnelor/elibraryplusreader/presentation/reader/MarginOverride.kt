package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import logging.AppLogger

/** Which margin override a page gets: the book cover's, or the page images'. */
enum class MarginOverrideStyle { IMAGE, BOOK_COVER }

/**
 * Injects the margin override of [style], replacing any the page has: the images are sized, measured
 * and centred from their heights (WebViewCallbackPoster, as updateImagePageLayout does).
 */
fun WebView.toggleMarginOverride(style: MarginOverrideStyle, log: ReaderFragment) {
    val isRtl = log.viewModel.uiState.value.book?.displaySettings?.isRightToLeft == true
    val isCover = style == MarginOverrideStyle.BOOK_COVER
    AppLogger.debug("[IMAGE MARGIN] Injecting ${style.name} margin override")
    val checkScript = "(function() { return document.getElementById('${if (isCover) "book-cover-margin-override" else "image-margin-override"}') !== null; })();"
    post(WebViewCallbackPoster(this, log, checkScript, !isCover && log.isDoublePageMode(), true, isRtl, isCover))
}

/**
 * After a switch from two columns in landscape to one column, moves the page back to the start of
 * the column it was showing, unless [keepPosition] asks to stay where it is.
 */
fun WebView.adjustScrollForColumnSwitch(
    wasPaginated: Boolean,
    wasTwoColumnLandscape: Boolean,
    isLandscape: Boolean,
    keepPosition: Boolean,
    log: ReaderFragment
) {
    if (keepPosition || !wasPaginated || !wasTwoColumnLandscape || isLandscape) return
    val pageWidth = width
    if (pageWidth <= 0) return
    val target = (scrollX / pageWidth) * pageWidth
    AppLogger.debug("[IMAGE MARGIN] Column switch: scrollX $scrollX -> $target (page ${log.currentPage})")
    scrollTo(target, scrollY)
}
