package hk.obnelor.elibraryplusreader.presentation.reader

import android.os.Bundle
import logging.AppLogger
import org.readium.r2.shared.publication.Locator

/**
 * Fragment result callback. Kind 0 handles a navigation request carrying a locator and optional
 * targets; any other kind only sets a page index.
 */
class ReaderResultListener(private val fragment: ReaderFragment, private val kind: Int) : Function2<String, Bundle, Unit> {
    override fun invoke(requestKey: String, bundle: Bundle) {
        when (kind) {
            0 -> {
                val locator = bundle.getParcelable<Locator>("locator")
                // Missing int keys read as -1, which is treated as absent below.
                val pageNumber = bundle.getInt("page_num", -1)
                val text = bundle.getString("text")
                val initialTabIndex = bundle.getInt("initial_tab_index", -1)
                val cfiRange = bundle.getString("cfi_range")
                val imageName = bundle.getString("image_name")
                val chapterId = bundle.getString("chapter_id")
                // Note context is stored only when both the chapter id and the tab index are
                // present.
                if (chapterId != null && initialTabIndex != -1) fragment.bookSettings = NoteContextNavigation(chapterId, initialTabIndex)
                fragment.currentLocator = locator
                // The pick, not the page left (ReaderFragment.onDestroyView), is where the reader goes.
                fragment.pendingLocator = null
                fragment.lastPageIndex = 3
                // All four targets are cleared first so a target from an earlier request cannot
                // outlive this one.
                fragment.pendingCfiRange = null
                fragment.pendingImageName = null
                fragment.currentLabel = null
                fragment.pendingPage = null
                // The page left's text is dropped, so a pick on that page reaches the landing
                // check (ReaderFlowCollector kind 1) when the page reports the same text.
                fragment.viewModel._locatorPair.value = null
                // Only the first available target is kept for validation
                when {
                    cfiRange != null -> fragment.pendingCfiRange = cfiRange
                    imageName != null -> fragment.pendingImageName = imageName
                    text != null -> fragment.currentLabel = text
                    pageNumber != -1 -> fragment.pendingPage = pageNumber
                    // Nothing to check (a chapter from the contents): its page's change ends the
                    // loading (PageChangeListener).
                    else -> fragment.lastPageIndex = 0
                }
                fragment.currentLocator2 = locator
                fragment.setLoadingStatus("Navigating to locator", true)
                // The contents lie over the reader, whose navigator goes there now; a screen that
                // replaced the reader leaves none, and the reader opens at the pick
                // (NavigatorSetupCoroutine).
                locator?.let { fragment.navigatorFragment?.go(it, false) }
                AppLogger.d("[LOCATOR] locator = $locator")
                AppLogger.d("[LOCATOR] validateCfiRange = ${fragment.pendingCfiRange}")
                AppLogger.d("[LOCATOR] validateImageName = ${fragment.pendingImageName}")
                AppLogger.d("[LOCATOR] validateText = ${fragment.currentLabel}")
                AppLogger.d("[LOCATOR] validatePageNumber = ${fragment.pendingPage}")
            }

            else -> {
                // A missing page_number is passed on as -1.
                val page = bundle.getInt("page_number", -1)
                fragment.viewModel.setPageIndex(page)
            }
        }
    }

}
