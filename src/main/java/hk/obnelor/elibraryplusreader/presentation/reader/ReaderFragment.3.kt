package hk.obnelor.elibraryplusreader.presentation.reader

import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.lifecycleScope
import app.bookinfo.AudioPlayerHelper
import app.reader.ui.BaseBindingFragment
import reader.epub.BookType
import bookmarks.sync.BookmarkCallback
import com.ralravik.eclass.R
import di.InjectionComponent
import reader.highlight.EpubHighlight
import reader.highlight.HighlightContent
import highlight.HighlightType
import logging.AppLogger
import ui.ReaderBinding
import util.setVisible
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlinx.coroutines.launch
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

class ReaderFragment : BaseBindingFragment<ReaderBinding>(ReaderBinding::inflate), InjectionComponent {

    var lastLocator: Locator? = null

    var pendingPage: Int? = null

    var pageOffset: Int = 0

    var isLoaded: Boolean = false

    var audioSource: String? = null

    var bookmarkManager: HighlightContent? = null

    var lastScrollX: Int = 0

    var lastScrollY: Int = 0

    var firstPageNumber: Int? = null

    lateinit var audioHelper: AudioPlayerHelper

    var lastPageEnd: Int? = null

    var highlightOverlay: HighlightOverlayView? = null

    var popupWindow: PopupWindow? = null

    var connectivityManager: ConnectivityManager? = null

    var navigatorFragment: EpubNavigatorFragment? = null

    val minScale: Float

    val maxScale: Float

    val scaleStep: Double

    val pendingItems: List<*>

    fun updateAudioTimeLabels() {
        val helper: AudioPlayerHelper = audioHelper
        val currentMs =
            try {
                // While not playing, and on any player error, the position falls back to 0, so the
                // label reads "0:00".
                if (helper.isPlaying) {
                    helper.mediaPlayer.currentPosition.toLong()
                } else 0L
            } catch (e: Exception) {
                AppLogger.error(e, "[AudioPlayerHelper] Failed to get current position")
                0L
            }
        // Example: 125400 ms gives 125 s, which shows as "2:05".
        val currentSec = currentMs / 1000L

        val totalSec = (audioHelper.duration() / 1000L)

        val b = binding

        // Update slider unless it is selected
        if (!b.progressSlider.isSelected) {
            // A selected slider keeps its current value instead of following playback.
            b.progressSlider.setValue(currentMs)
        }

        // Update time labels
        b.pageNumberView.text =
            String.format(Locale.US, "%d:%02d", currentSec / 60, currentSec % 60)
        // Minutes never roll into hours, so 3725 s shows as "62:05".
        b.chapterView.text = String.format(Locale.US, "%d:%02d", totalSec / 60, totalSec % 60)
    }

    /** Shared bookmark toggle logic */
    fun toggleBookmark(callback: BookmarkCallback) {
        when (readingMode) {
            BookType.TEXT -> {
                val colorName = viewModel.colorName.value
                // An existing selection means recolouring its first item rather than adding a new
                // note.
                if (viewModel.selection.value.isNotEmpty()) {
                    val selectedBookmark = viewModel.selection.value.first()
                    viewModel.updateBookmarkColor(selectedBookmark, callback)
                } else {
                    val rawSelectedText = viewModel.locatorPair.value?.first
                    val selectedText = rawSelectedText?.takeWords(50)

                    val href = currentPageKey
                    if (colorName != null && href != null) {
                        var queryPart: String? = null
                        // The query part is used only when there is no selected text. It is
                        // appended as a fragment, so "ch1.xhtml" becomes "ch1.xhtml#<query>".
                        if (selectedText == null) {
                            queryPart = viewModel.selectedText.value?.first?.first()
                        }
                        var href = href
                        if (queryPart != null) {
                            href = "$href#$queryPart"
                        }
                        // With no selected text, the note text is stored as an empty string.
                        viewModel.addNote(colorName, null, selectedText ?: "", href, callback)
                    } else {
                        AppLogger.warn(
                            "[Bookmark] Toggle Bookmark Failed. cfiRange / href is null"
                        )
                    }
                }
            }

            BookType.FIXED,
            BookType.IMAGE -> {
                if (viewModel.selection.value.isNotEmpty()) {
                    val selectedBookmark = viewModel.selection.value.first()
                    viewModel.updateBookmarkColor(selectedBookmark, callback)
                } else {
                    // IMAGE books take the fragment's page index and FIXED books the view model's.
                    // Either may be null and is passed on as is.
                    val pageNum =
                        if (readingMode == BookType.IMAGE) currentPageIndex
                        else viewModel.pageIndex.value
                    val href = currentPageKey
                    if (href == null) {
                        AppLogger.warn("[Bookmark] Toggle Bookmark Failed. href is null")
                    } else {
                        AppLogger.info("[Bookmark] Adding bookmark for pageNum: $pageNum, href: $href")
                        viewModel.addNote(
                            null,
                            pageNum,
                            getString(R.string.elpr_page_format, viewModel.fontSize.value),
                            href,
                            callback,
                        )
                    }
                }
            }
        }

        // The palette is hidden on every path, including the failure warnings.
        hideBookmarkPalette()
    }

    /** Builds decorations for the given highlights and applies them on the navigator asynchronously. */
    fun applyDecorations(highlights: List<EpubHighlight>) {
        // Returns without decorating when highlighting is off or its setting is absent (null is
        // not true), or when there is no navigator.
        if (
            viewModel.uiState.value.book?.displaySettings?.enableHighlight != true ||
                navigatorFragment == null
        )
            return

        fun applyHighlightToDecoration(h: EpubHighlight): Decoration {
            // The stored highlight href gets an "OEBPS/" prefix to form the publication href the
            // navigator resolves.
            val href = Url("OEBPS/${h.href}")!!
            val content = h.content
            return Decoration(
                id = h.highlightId,
                locator =
                    Locator(
                        href,
                        MediaType.XHTML,
                        text = Locator.Text(content.after, content.before, content.highlight),
                    ),
                style =
                    when (h.type) {
                        HighlightType.UNDERLINE ->
                            Decoration.Style.Underline(Color.parseColor(h.color.hex), true)

                        HighlightType.HIGHLIGHT ->
                            Decoration.Style.Highlight(Color.parseColor(h.color.hex), true)
                    },
            )
        }

        val decorations = highlights.map(::applyHighlightToDecoration)
        // The list is built synchronously. Only the navigator call runs in lifecycleScope, which
        // is cancelled with the fragment.
        lifecycleScope.launch {
            // Decorations in the "highlights" group are replaced as a set, so callers pass the
            // complete list each time.
            navigatorFragment?.applyDecorations(decorations, "highlights")
        }
    }

    /** Clears all highlight graphics and cached references. */
    fun clearHighlights() {
        // Clear highlight overlay rectangles
        highlightOverlay?.let {
            it.rects.clear()
            it.invalidate()
        }

        // Reset bookmark manager and audio source
        bookmarkManager = null
        audioSource = null
    }

    fun updateControlsLayout() {
        val b = binding
        // Portrait always forces the controls visible; landscape leaves them as they are.
        if (!isLandscape()) toggleControlsVisibility(show = true)

        val wv = b.webView
        val lp = wv.layoutParams as ConstraintLayout.LayoutParams

        // All four horizontal anchors are reset first so no constraint from the other orientation
        // lingers.
        lp.startToStart = ConstraintLayout.LayoutParams.UNSET
        lp.endToStart = ConstraintLayout.LayoutParams.UNSET
        lp.endToEnd = ConstraintLayout.LayoutParams.UNSET
        lp.startToEnd = ConstraintLayout.LayoutParams.UNSET

        if (isLandscape()) {
            // Landscape: WebView sits between the side buttons
            lp.endToStart = b.themeButton.id
            lp.startToEnd = b.backButton.id
        } else {
            // Portrait: WebView spans the full width of the parent
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }

        wv.layoutParams = lp
    }

    fun updatePageText(hasSelection: Boolean) {
        if (readingMode == BookType.TEXT) {
            binding.onScreenPageTextFirstPage.setVisible(false)
            binding.onScreenPageTextSecondPage.setVisible(false)
            return
        }

        // Nothing is updated while no page index is known.
        val pageIndex =
            (if (readingMode == BookType.IMAGE) currentPageIndex else viewModel.pageIndex.value)
                ?: return

        val totalPages = glossaryService.chapterCount
        // With no chapters there is nothing to number.
        if (totalPages == 0) return

        // Example: pageIndex 10 and chapterCount 20 give startPage 8 and endPage 18. With
        // hasSelection, left-to-right shows (8, 9) and right-to-left shows (9, 8).
        val startPage = pageIndex - 2
        val endPage = totalPages - 2

        // RTL books show the two pages in reverse order
        val isRtl =
            viewModel.uiState.value.book?.displaySettings?.isRightToLeft ==
                true

        val (first, second) =
            if (!hasSelection) startPage to null
            else {
                if (isRtl) pageIndex - 1 to startPage else startPage to pageIndex - 1
            }

        val firstPage = first
        // A second page number is kept only when hasSelection is true. Otherwise lastPageEnd
        // becomes null, and the second indicator stays hidden.
        val secondPage = if (hasSelection) second else null

        this.firstPageNumber = firstPage
        this.lastPageEnd = secondPage

        showPageIndicator(binding.onScreenPageTextFirstPage, firstPage, endPage)

        if (hasSelection && secondPage != null) {
            showPageIndicator(binding.onScreenPageTextSecondPage, secondPage, endPage)
        }

        updatePageTextVisibility(hasSelection)
    }

    /**
     * Handles visibility, layout constraints, and indicator texts based on mode and selection
     * state.
     */
    fun updatePageTextVisibility(hasSelection: Boolean) {
        // A missing page number counts as 0, and the checks below require 1 or more, so its
        // indicator is hidden.
        val firstPage = firstPageNumber ?: 0
        val secondPage = lastPageEnd ?: 0

        val b = binding

        when (readingMode) {
            BookType.TEXT -> {
                b.onScreenPageTextFirstPage.setVisible(false)
                b.onScreenPageTextSecondPage.setVisible(false)
            }

            BookType.FIXED -> {
                val selected = viewModel.selectedText.value
                // Once text is selected, each indicator also needs its side of the selection to be
                // non-empty.
                if (selected == null) {
                    b.onScreenPageTextFirstPage.setVisible(firstPage >= 1)
                    b.onScreenPageTextSecondPage.setVisible(secondPage >= 1)
                } else {
                    b.onScreenPageTextFirstPage.setVisible(
                        firstPage >= 1 && selected.first.isNotEmpty()
                    )
                    b.onScreenPageTextSecondPage.setVisible(
                        secondPage >= 1 && selected.second.isNotEmpty()
                    )
                }
            }

            BookType.IMAGE -> {
                b.onScreenPageTextFirstPage.setVisible(firstPage >= 1)
                b.onScreenPageTextSecondPage.setVisible(secondPage >= 1)
            }
        }

        // The root's current constraints are cloned so only the indicator constraints change.
        val containerCS = ConstraintSet()
        containerCS.clone(b.root)

        val firstPageTextId = b.onScreenPageTextFirstPage.id
        val secondPageTextId = b.onScreenPageTextSecondPage.id

        // Clear previous constraints
        containerCS.clear(firstPageTextId, ConstraintSet.START)
        containerCS.clear(firstPageTextId, ConstraintSet.END)
        containerCS.clear(firstPageTextId, ConstraintSet.LEFT)
        containerCS.clear(firstPageTextId, ConstraintSet.RIGHT)

        containerCS.clear(secondPageTextId, ConstraintSet.START)
        containerCS.clear(secondPageTextId, ConstraintSet.END)
        containerCS.clear(secondPageTextId, ConstraintSet.LEFT)
        containerCS.clear(secondPageTextId, ConstraintSet.RIGHT)

        if (!hasSelection) {
            b.onScreenPageTextSecondPage.setVisible(false)
            containerCS.connect(firstPageTextId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            containerCS.connect(firstPageTextId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            // With start and end both tied to the parent, a bias of 0.9 places the single
            // indicator 90% of the way toward the end edge.
            containerCS.getConstraint(firstPageTextId).layout.horizontalBias = 0.9f
        } else {
            when (readingMode) {
                BookType.TEXT -> {
                    b.onScreenPageTextFirstPage.setVisible(false)
                    b.onScreenPageTextSecondPage.setVisible(false)
                    // Returning here skips applyTo, so the constraints cleared above are never
                    // applied to the layout.
                    return
                }
                BookType.FIXED, BookType.IMAGE -> {
                    val startGuidelineId = View.generateViewId()
                    val endGuidelineId = View.generateViewId()

                    if (b.root.findViewById<View>(startGuidelineId) == null) {
                        val startGuideline = Guideline(b.root.context).apply { id = startGuidelineId }
                        val lp =
                            ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                )
                                .apply {
                                    orientation = ConstraintLayout.LayoutParams.VERTICAL
                                    // The two guidelines sit at 10% and 90% of the width. Each
                                    // indicator connects both its start and end to one guideline,
                                    // which centres it there.
                                    guidePercent = 0.1f
                                }
                        b.root.addView(startGuideline, lp)
                    }

                    if (b.root.findViewById<View>(endGuidelineId) == null) {
                        val endGuideline = Guideline(b.root.context).apply { id = endGuidelineId }
                        val lp =
                            ConstraintLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                )
                                .apply {
                                    orientation = ConstraintLayout.LayoutParams.VERTICAL
                                    guidePercent = 0.9f
                                }
                        b.root.addView(endGuideline, lp)
                    }

                    containerCS.connect(firstPageTextId, ConstraintSet.BOTTOM, b.bottomBar.id, ConstraintSet.TOP)
                    containerCS.connect(secondPageTextId, ConstraintSet.BOTTOM, b.bottomBar.id, ConstraintSet.TOP)

                    containerCS.connect(firstPageTextId, ConstraintSet.START, startGuidelineId, ConstraintSet.START)
                    containerCS.connect(firstPageTextId, ConstraintSet.END, startGuidelineId, ConstraintSet.END)

                    containerCS.connect(secondPageTextId, ConstraintSet.START, endGuidelineId, ConstraintSet.START)
                    containerCS.connect(secondPageTextId, ConstraintSet.END, endGuidelineId, ConstraintSet.END)
                }
            }
        }

        containerCS.applyTo(b.root)
        // Clearing the layout's stored set keeps it from later reapplying old constraints over the
        // ones applyTo just wrote.
        b.root.setConstraintSet(null)
        b.root.requestLayout()
    }

    fun updateBottomBarConstraints() {
        val b = binding
        val bottomBarCS = ConstraintSet()
        bottomBarCS.clone(b.bottomBar)

        val infoId = b.infoView.id

        // The info view's end is re-anchored to the settings button for TEXT books and to the next
        // button otherwise.
        bottomBarCS.clear(infoId, ConstraintSet.END)
        val anchorId =
            when (readingMode) {
                BookType.TEXT -> b.settingsButton.id
                else -> b.nextButton.id
            }
        bottomBarCS.connect(infoId, ConstraintSet.END, anchorId, ConstraintSet.START)

        bottomBarCS.applyTo(b.bottomBar)
        b.bottomBar.setConstraintSet(null)
        b.bottomBar.requestLayout()
    }

    fun downloadPdf(href: String, zipEntry: ZipEntry, parentZip: ZipFile) {
        try {
            AppLogger.info("[PDF DOWNLOAD] Starting download for: $href")

            // From API 29 the file goes through saveExtractedPdf. The public Downloads path below
            // is used only on older versions.
            if (Build.VERSION.SDK_INT >= 29) {
                saveExtractedPdf(href, zipEntry, parentZip)
                return
            }

            // 1. Get the system's public Downloads directory
            val downloadsDir =
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )

            if (!downloadsDir.exists()) {
                // The result of mkdirs is not checked. If the directory is missing, opening the
                // output stream throws FileNotFoundException, which the IOException handler
                // catches.
                downloadsDir.mkdirs()
            }

            // 2. Build the destination file name
            val fileName = generatePdfFileName(href)
            val destFile = File(downloadsDir, fileName)

            // 3. Reuse an already downloaded file
            if (destFile.exists()) {
                AppLogger.info("[PDF DOWNLOAD] File already exists: ${destFile.absolutePath}")

                // Open the file
                openPdfFile(destFile)
                return // Exit the function immediately so we don't overwrite it!
            }

            // Copy bytes from the archive entry to the new file
            parentZip.getInputStream(zipEntry).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }

            AppLogger.info("[PDF DOWNLOAD] Successfully downloaded: ${destFile.absolutePath}")
            // Open the file
            openPdfFile(destFile)
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception propagates to the caller.
            AppLogger.error(e, "[PDF DOWNLOAD] Failed to download PDF: $href")
        }
    }
}
