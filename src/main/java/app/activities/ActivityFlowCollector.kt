/*
 * Handles flow emissions for one of several screens, chosen by the kind number given at
 * construction, with target cast to the type that kind expects. Kind 0 renders activity statistics
 * into ActivitiesFragment, and kind 1 filters and sorts bookmarks for BookmarkFragment. Kind 2
 * forwards each value into a ProducerScope, and any other kind sets the ReaderSettingsSheet
 * controls from the emitted ReaderSettings. A mismatch between kind and target or value type fails
 * with a ClassCastException at the first cast.
 */
package app.activities

import android.provider.Settings
import android.view.View
import app.bookinfo.ReadingOrderIndexer
import app.data.realm.EPUBActivity
import format.DateFormatter
import app.epub.ReaderConstants
import logging.AppLogger
import app.reader.bookmark.BookmarkFragment
import app.reader.bookmark.BookmarkFunctionHelper
import bookmarks.sync.EpubBookmark
import com.google.android.material.slider.Slider
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderSettingsSheet
import hk.obnelor.elibraryplusreader.utils.ToggleButton
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import org.koin.core.context.GlobalContext
import reader.epub.ReaderSettings

class ActivityFlowCollector(
    private val target: Any,
    private val kind: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (this.kind) {
            0 -> {
                // A null value, such as the StateFlow's initial null, takes the zero-default
                // branch below.
                val epubActivity = value as EPUBActivity?
                val activitiesFragment = this.target as ActivitiesFragment
                if (ReaderConstants.hideValues) {
                    activitiesFragment.binding!!.progressText.setText("")
                    activitiesFragment.binding!!.readingTimeText.setText("")
                    activitiesFragment.binding!!.totalViewsText.setText("")
                    activitiesFragment.binding!!.lastAccessedText.setText("")
                } else {
                    // Stays N/A when lastAccessed is null or formatDate returns null.
                    var lastAccessedValue = "N/A"
                    if (epubActivity != null) {
                        // maxProgress is shown with a percent sign, so 42 becomes 42%.
                        activitiesFragment.binding!!.progressText.setText("${epubActivity.maxProgress}%")
                        val contextRequireContext = activitiesFragment.requireContext()
                        activitiesFragment.binding!!.readingTimeText.setText(DateFormatter.formatDuration(epubActivity.totalReadingTime, contextRequireContext))
                        activitiesFragment.binding!!.totalViewsText.setText(epubActivity.totalViews.toString())
                        val lastAccessed = epubActivity.lastAccessed
                        if (lastAccessed != null) {
                            val strFormatDate = DateFormatter.formatDate(lastAccessed, "yyyy-MM-dd HH:mm:ss")
                            if (strFormatDate != null) {
                                lastAccessedValue = strFormatDate
                            }
                        }
                        activitiesFragment.binding!!.lastAccessedText.setText(lastAccessedValue)
                    } else {
                        activitiesFragment.binding!!.progressText.setText("0%")
                        val contextRequireContext2 = activitiesFragment.requireContext()
                        activitiesFragment.binding!!.readingTimeText.setText(DateFormatter.formatDuration(0, contextRequireContext2))
                        activitiesFragment.binding!!.totalViewsText.setText("0")
                        activitiesFragment.binding!!.lastAccessedText.setText("N/A")
                    }
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                var list = value as List<EpubBookmark>
                AppLogger.Logger2.log("[BOOKMARK] Collected bookmarks in BookmarkFragment: " + list)
                val bookmarkFragment = this.target as BookmarkFragment
                val indexer = GlobalContext.get().get<ReadingOrderIndexer>()
                // When selectedText is set, only bookmarks whose resolved chapter id equals the
                // chapter of selectedText are kept; otherwise the whole list is used.
                val str = bookmarkFragment.selectedText
                if (str != null) {
                    val arrayList = ArrayList<EpubBookmark>()
                    for (bookmark in list) {
                        val pageNum = bookmark.pageNum
                        // Odd pages resolve at the start of the spread, even pages at its middle
                        val offset = if ((pageNum ?: 0) % 2 != 0) 0.0 else 0.5
                        // Example: pageNum 3 resolves with offset 0.0, while pageNum 4 or a null
                        // pageNum, which counts as 0, resolves with 0.5.
                        val chapterId = indexer.resolveChapterId(bookmark.href, offset)
                        if (chapterId == indexer.resolveChapterId(str, null)) {
                            arrayList.add(bookmark)
                        }
                    }
                    list = arrayList
                }
                val bookmarkFunctionHelper = BookmarkFunctionHelper(bookmarkFragment, 0)
                // The sort uses the helper's comparison result cast to Int; the sorted copy is
                // submitted to the adapter only in the non-empty case.
                val listSortedWith = list.sortedWith { a, b -> bookmarkFunctionHelper(a, b) as Int }
                val bookmarkBinding = bookmarkFragment.binding!!
                // The empty check uses the filtered list, so a selection with no matching
                // bookmarks shows the empty view even when other bookmarks exist.
                if (list.isEmpty()) {
                    bookmarkBinding.emptyView.setVisibility(View.VISIBLE)
                    bookmarkBinding.recyclerView.setVisibility(View.GONE)
                } else {
                    bookmarkBinding.emptyView.setVisibility(View.GONE)
                    bookmarkBinding.recyclerView.setVisibility(View.VISIBLE)
                    bookmarkFragment.bookmarkAdapter.submitList(listSortedWith, null)
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val producerScope = this.target as ProducerScope<Any?>
                // send suspends while the producer's channel cannot accept the value, so the
                // upstream flow waits on the consumer.
                producerScope.send(value)
            }
            else -> {
                val readerSettings = value as ReaderSettings
                val readerSettingsSheet = this.target as ReaderSettingsSheet
                val readerSettingsBinding = readerSettingsSheet.binding
                val fontSizeRatio = readerSettings.fontSizeRatio
                // Exact float comparison: only ratios 1.9, 2.0 and 2.1 select small, medium and
                // large; any other ratio falls back to medium.
                val buttonFontSize: ToggleButton = if (fontSizeRatio == 1.9f) {
                    readerSettingsBinding.textSizeSmall
                } else if (fontSizeRatio == 2.0f) {
                    readerSettingsBinding.textSizeMedium
                } else if (fontSizeRatio == 2.1f) {
                    readerSettingsBinding.textSizeLarge
                } else {
                    readerSettingsBinding.textSizeMedium
                }
                readerSettingsBinding.fontSizeToggleGroup.select(buttonFontSize)
                val columnCount = readerSettings.columnCount
                // Column counts other than 1 or 2 fall back to the single-page button.
                val buttonColumn: ToggleButton = if (columnCount == 1) {
                    readerSettingsBinding.singlePageButton
                } else if (columnCount == 2) {
                    readerSettingsBinding.doublePageButton
                } else {
                    readerSettingsBinding.singlePageButton
                }
                readerSettingsBinding.displayModeToggleGroup.select(buttonColumn)
                // Buttons are chosen by enum ordinal, so they follow the theme enum's declaration
                // order; an ordinal above 3 throws NoWhenBranchMatchedException.
                val buttonTheme: ToggleButton = when (readerSettings.theme.ordinal) {
                    0 -> readerSettingsBinding.lightThemeButton
                    1 -> readerSettingsBinding.sepiaThemeButton
                    2 -> readerSettingsBinding.paleThemeButton
                    3 -> readerSettingsBinding.darkThemeButton
                    else -> throw NoWhenBranchMatchedException()
                }
                readerSettingsBinding.themeToggleGroup.select(buttonTheme)
                var screenBrightness = readerSettingsSheet.requireActivity().window.attributes.screenBrightness
                // A negative window brightness means the system setting is in use
                if (screenBrightness < 0.0f) {
                    // The system value is read on a 0 to 255 scale, defaulting to 255, and divided
                    // into 0 to 1; for example 128 becomes about 0.502.
                    screenBrightness = Settings.System.getInt(
                        readerSettingsSheet.requireContext().contentResolver,
                        "screen_brightness",
                        255
                    ) / 255.0f
                }
                val brightnessSlider: Slider = readerSettingsBinding.brightnessSlider
                var fValueOf: Float? = null
                // NaN, infinite and negative brightness leave fValueOf null, so the slider falls
                // back to its minimum.
                if (Math.abs(screenBrightness) <= Float.MAX_VALUE) {
                    if (!(screenBrightness < 0.0f)) {
                        fValueOf = screenBrightness
                    }
                }
                val clamped = if (fValueOf != null) {
                    fValueOf.coerceIn(brightnessSlider.valueFrom, brightnessSlider.valueTo)
                } else {
                    brightnessSlider.valueFrom
                }
                // Example: with valueFrom 0.0, stepSize 0.1 and clamped 0.502, the quotient 5.02
                // rounds to 5, giving a slider value of 0.5.
                val valueFrom = brightnessSlider.valueFrom
                val stepSize = brightnessSlider.stepSize
                // Snap the value onto the slider's step grid
                brightnessSlider.setValue(Math.round((clamped - valueFrom) / stepSize) * stepSize + valueFrom)
            }
        }
    }
}
