package hk.obnelor.elibraryplusreader.presentation.reader

import app.util2.CommonUtils.lastSegmentBeforeHash
import androidx.lifecycle.lifecycleScope
import reader.epub.BookType
import kotlinx.coroutines.launch
import logging.AppLogger
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator
import app.util2.CommonUtils

/**
 * Listener for page change events in the Readium navigator.
 */
class PageChangeListener(private val fragment: ReaderFragment) : EpubNavigatorFragment.PaginationListener {

    override fun onPageChanged(pageIndex: Int, pageCount: Int, locator: Locator) {
        AppLogger.logger.log("[LOCATOR] Current Locator: $locator")

        // Report a page change that happened without a validated navigation
        if (fragment.lastPageIndex == 0) {
            fragment.setLoadingStatus("Page change completed without validation", false)
        }

        val href = locator.href.toString()
        val progression = locator.locations.progression
        val chapterTitle =
                when (fragment.getReadingMode()) {
                    BookType.TEXT -> {
                        // Find chapter by matching href and progression
                        fragment.glossaryService.getChapterTitleForHref(
                                fragment.requireContext(),
                                href,
                                progression
                        )
                    }
                    BookType.IMAGE -> {
                        // Find chapter by matching href
                        fragment.glossaryService.getChapterTitleForHref(
                                fragment.requireContext(),
                                href,
                                null
                        )
                    }
                    // No chapter lookup, so updateState below receives a null title.
                    BookType.NONE -> {
                        null
                    }
                    else -> null
                }

        fragment.viewModel.updateState(href = href, chapterTitle = chapterTitle)

        // Track if book_info is being opened
        if (href.lastSegmentBeforeHash() == "book_info.xhtml") {
            // Reload book content
            // Use viewLifecycleOwner to ensure coroutine is cancelled when view is destroyed
            fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.loadBookContent() }
        }

        if (fragment.getReadingMode() == BookType.TEXT) {
            // Update progress
            val idx =
                    fragment.glossaryService.locators.indexOfFirst {
                        // Matched by position only. indexOfFirst gives -1 when none match.
                        it.locations.position == locator.locations.position
                    }
            // If found, use its total progression, else the locator's own
            val (progress, isLast) =
                    if (idx != -1) {
                        // isLast covers the final two entries. Example: with 10 locators, index 8
                        // or 9 counts.
                        Pair(
                                fragment.glossaryService.locators[idx].locations.totalProgression
                                        ?: 0.0,
                                idx >= fragment.glossaryService.locators.size - 2
                        )
                    } else {
                        Pair(locator.locations.totalProgression ?: 0.0, false)
                    }
            // Fraction to truncated percent: 0.456 becomes 45. On first load, either of the last
            // two entries forces 100.
            var calculatedProgress = (progress * 100).toInt()
            if (fragment.isFirstLoad && isLast) {
                calculatedProgress = 100
            }
            fragment.viewModel.updateState(progress = calculatedProgress)
        }
        // Runs for every reading mode, including NONE.
        fragment.refreshPage()

        // Apply pending book settings if any
        val bookSettings = fragment.bookSettings
        // Pending settings apply on the first page change after they are set, and only once, since
        // they are cleared right after.
        if (bookSettings != null) {
            val tab = bookSettings.initialTabIndex
            val chapterId = bookSettings.chapterId
            fragment.openDetailFragment(tab, chapterId)
            // Clear the settings after applying them
            fragment.bookSettings = null
        }
    }

}
