/*
 * Shows an open book in a Readium EPUB navigator and runs the screen around it: toolbar and bars,
 * page numbers and sliders, highlights, bookmarks, notes, glossary popups, page audio and speech,
 * sample-book page limits, and PDFs or images linked from the book. State is read from
 * ReaderViewModel flows on each call, while fields hold views, popups, audio helpers and
 * bookkeeping between calls. Page work runs JavaScript in the navigator's WebViews, mostly through
 * forEachWebViewWithHref, which only touches the page showing the current resource. PDFs and audio
 * are read from the archive or from its unpacked copy at <temp>/epub_contents_<bookId>.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import T2.ReaderLaunchState
import app.bookinfo.AudioCompletionListener
import app.bookinfo.AudioErrorListener
import app.bookinfo.AudioPreparedListener
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.activities.ActivitiesFragment
import app.addnote.AddNoteFragment
import app.background.ViewUtils
import app.bookinfo.AudioHelper
import app.bookinfo.AudioPlayerHelper
import app.bookinfo.BookInfoHtml
import app.bookinfo.ReadingOrderIndexer
import app.bookinfo.TtsSpeakAction
import org.koin.core.component.KoinComponent as ComponentAccessor
import app.download.HtmlLoadTask
import app.epub.ReaderConstants
import reader.limit.PreviewLimitParser
import app.glossary.GlossaryFragment
import logging.AppLogger
import app.network.NetworkStateCallback
import app.reader.ReaderUiState
import app.reader.ReaderViewModel
import app.reader.LoadBookJob
import app.reader.ui.BaseBindingFragment
import app.readium.ReadiumInitializer
import app.readium.ReadiumPublicationData
import app.review.ui.ReviewFragment
import app.util2.CommonUtils
import bookmarks.sync.BookmarkColor
import app.reader.bookmark.BookmarkTaskRunner
import com.bumptech.glide.Glide
import com.ralravik.eclass.R
import app.book2.Book
import app.book2.BookSummary
import dialog.AlertType
import dialog.ConfirmDialogFragment
import dialog.NoteDialogFragment
import extensions.isVisible
import extensions.setVisible
import reader.highlight.HighlightStyle
import app.util2.CommonUtils.lastSegmentBeforeHash
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import keyboard.KeyboardController
import kotlin.math.abs
import kotlinx.coroutines.launch
import logging.AppLogger.Logger2 as Logger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.preferences.Color as ReadiumColor
import org.readium.r2.navigator.preferences.ColumnCount
import org.readium.r2.navigator.preferences.ReadingProgression
import org.readium.r2.navigator.preferences.Spread
import org.readium.r2.shared.ExperimentalReadiumApi
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import reader.epub.ReaderSettings
import reader.epub.ReaderTheme
import reader.highlight.EpubHighlight
import reader.highlight.HighlightContent
import org.koin.core.Koin
import org.koin.core.component.get
import app.book.BookmarkSync
import org.koin.core.context.GlobalContext
import selection.SelectedText
import state.DateFormatter
import app.util2.CommonUtils.takeWords
import ui.ReaderBinding
import app.util2.CommonUtils.lastPathSegment
import app.util2.CommonUtils.takePathSegments
import app.util2.CommonUtils.firstPathSegment

// The ReaderFragment class: sample book limit check, PDF downloads, loading of book content,
// the glossary popup, toolbar navigation, highlights, audio, page layout and preferences.
/**
 * ReaderFragment - EPUB content viewer with integrated toolbar navigation
 *
 * - WebView-based content rendering with Readium
 * - Toolbar controls for search, notes, bookmark, reviews, activities, settings and glossary
 */
@OptIn(ExperimentalReadiumApi::class)
@SuppressLint("ClickableViewAccessibility")
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
class ReaderFragment :
    BaseBindingFragment<ReaderBinding> (ReaderBindingInflater.INSTANCE),
    ComponentAccessor {

    var bookSettings: NoteContextNavigation? = null
    var startLocator: Locator? = null
    var currentLocator: Locator? = null // Track current locator
    var currentHref: String? = null // Store current href
    var pendingImageName: String? = null
    var currentLabel: String? = null
    var pendingPage: Int? = null
    var lastPageIndex: Int = 0
    /**
     * Read by the play buttons wired in setupWindow: true makes a tap stop the audio, false makes
     * it play.
     */
    var audioEnabled: Boolean = false

    /**
     * audioSource and bookmarkManager hold what the current text selection captured.
     * handleHighlightAction's add-note path needs both to be non-null, and its speak path needs
     * bookmarkManager. clearHighlights sets both to null, so after a refresh those buttons only
     * log until a new selection fills them again.
     */
    var audioSource: String? = null
    var bookmarkManager: HighlightContent? = null

    /**
     * Despite its name, it guards showSampleEndDialog so the dialog opens once. refreshPage's
     * image branch sets it back to false, and onPause hands it to the view model as the audio
     * state.
     */
    var isAudioPlaying: Boolean = false
    var firstLoad: Boolean = false

    /**
     * Loading timeout timer owned by setLoadingState: it is replaced on each call that turns
     * loading on, and cancelled when loading ends and in onDestroyView.
     */
    var autoHideTimer: Timer? = null
    /**
     * The page index that updateAudioButtonVisibility saw last. It compares each new index against
     * this value to decide whether to update the buttons now or defer, and it stores the new index
     * on every path.
     */
    var currentPage: Int = 0

    var bookPath: String? = null
    @set:JvmName("setIsFirstLoad")
    var isFirstLoad: Boolean = false
    var isImageBook: Boolean = false
    var isAudioPlaying2: Boolean = false
    var isLoadingChapter: Boolean = false

    var searchPopup: PopupWindow? = null
    var currentPage2: Int = 0

    /**
     * dismissToolbarPopup closes this popup and searchPopup. showGlossaryMenu also stores its menu
     * here, so that menu closes with the others.
     */
    var settingsPopup: PopupWindow? = null
    var lastPageNumber: Int? = null // Track the last lastPageNumber value
    var toolbarView: View? = null // Reference to current toolbar view

    var pendingPageCount: Int? = null // Store pending pageCount update

    var glossaryView: View? = null // Glossary popup view reference

    /**
     * Created and initialized in onViewCreated and released in onDestroyView. The speak paths
     * check isAvailable before they use textToSpeech.
     */
    lateinit var ttsHelper: AudioHelper

    var firstPageNumber: Int? = null // Track the first pageNumber value
    /**
     * Page-audio player state, created in onViewCreated with a main-looper Handler. onClickedMp3
     * swaps its MediaPlayer, and onDestroyView stops it and clears its handler and listener.
     */
    lateinit var audioHelper: AudioPlayerHelper

    var lastPageEnd: Int? = null // Track the last pageEnd value

    /**
     * Draws the selection rectangles. The clearing methods pass it an empty list and invalidate
     * it, so the old rectangles disappear.
     */
    var highlightOverlay: SelectionHandlesView? = null

    var bottomBar: View? = null

    var highlightPopup: PopupWindow? = null // Track the highlight popup window

    @JvmField
    var lastUpdateTime = 0L

    var glossaryPopup: PopupWindow? = null // Glossary popup window

    /**
     * Set once in onViewCreated, where the null check prevents a second registration while the
     * fragment stays attached. It is cleared in onDetach, together with the callback it
     * registered.
     */
    var connectivityManager: ConnectivityManager? = null
    var networkCallback: NetworkStateCallback? = null

    var isInitialized = false // Track initialization

    /**
     * Supplies the Readium publication for book search, headword search and page-limit navigation;
     * each of these logs and stops, or does nothing, while it is null.
     */
    var publicationState: ReadiumPublicationData? = null
    /**
     * The Readium navigator. Most page methods read its currentLocator or the WebViews under its
     * view, and they do nothing while it is null. onDestroyView sets it to null.
     */
    @JvmField
    var navigatorFragment: EpubNavigatorFragment? = null
    lateinit var currentLocator2: Locator

    val viewModel: ReaderViewModel by viewModel()

    val glossaryServiceInstance: Any by inject()

    val bookmarksInstance: Any by inject()

    var controlsVisible = true // Track if controls are visible
    val maxPopupWidth = 986f
    val density = 650f

    /**
     * Despite its name, showGlossaryMenu treats it as "glossary shown": it is set to false when
     * the book disables the glossary, and otherwise it picks the hide or show icon.
     * applyGlossaryHighlight ORs it into the button's selected state.
     */
    var allowFontChange = true

    val scaleFactor: Double = 10.0

    val imageExtensions = CommonUtils.listOfAll(
        ".jpg", ".jpeg", ".png", ".gif", ".webp", ".svg")

    /**
     * injectMarginOverride captures this as "was paginated" for its scroll correction and then
     * sets it to false. applyTheme sets it to true again after submitting new preferences.
     */
    var isPaginated = true

    val layoutMode = 0x32

    val pageSelectedListener = PageChangeListener(this)

    val sliderState = SelectionActionCallback()

    @JvmField
    val debounceMillis: Long = 300L

    val fragmentCallback = ReaderAudioCallback(this)

    val fragmentListener = TtsListener(this)

    companion object {
        // Enables or disables a toolbar button and gives it the alpha and icon tint in one call.
        @JvmStatic
        fun setButtonState(isEnabled: Boolean, alpha: Float, fontSettingsButton: AppCompatImageButton, iconColor: Int) {
            fontSettingsButton.isEnabled = isEnabled
            fontSettingsButton.alpha = alpha
            fontSettingsButton.imageTintList = ColorStateList.valueOf(iconColor)
        }

        // Keeps the last path segment and inserts a timestamp before its extension, so
        // "../External/TA/1.pdf" becomes "1_" plus a yyyyMMdd_HHmmss stamp plus ".pdf". A new
        // SimpleDateFormat is created on each call, so no formatter instance is shared between
        // threads.
        fun generatePdfFileName(originalPdfSrc: String): String {
            // With no slash, the whole source string is used as the name.
            val safeName = originalPdfSrc.substringAfterLast("/", originalPdfSrc)
            val timeStampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val formattedDate = timeStampFormat.format(Date())
            // With no dot, the extension is empty and the base name is the whole segment.
            val extension = safeName.substringAfterLast(".", "")
            val nameWithoutExt = safeName.substringBeforeLast(".", safeName)
            val suggestedName = "${nameWithoutExt}_$formattedDate.$extension"
            AppLogger.logger.info("[PDF DOWNLOAD] Generated file name: $suggestedName")
            return suggestedName
        }
        // Shows "current / last" on the indicator, for example "5 / 38". Page numbers below 1 hide
        // it; updatePageText passes 0 for pages past the end.
        @JvmStatic
        fun showPageIndicator(pageIndicator: TextView, currentPage: Int, lastPageNumber: Int) {
            if (currentPage >= 1) {
                pageIndicator.text = "$currentPage / $lastPageNumber"
                ViewUtils.setVisible(pageIndicator, true)
            } else {
                ViewUtils.setVisible(pageIndicator, false)
            }
        }
        // Maps a file extension to a MIME type, ignoring case: "a/B.JPG" gives image/jpeg. A path
        // without a dot is matched as a whole, so only a bare name such as "css" maps to a type.
        // Everything unmatched is application/octet-stream.
        @JvmStatic
        fun getMimeType(path: String): String {
            return when (path.substringAfterLast('.', path).lowercase()) {
                "html", "htm" -> "text/html"
                "css" -> "text/css"
                "js" -> "application/javascript"
                "png" -> "image/png"
                "jpg", "jpeg" -> "image/jpeg"
                "gif" -> "image/gif"
                "svg" -> "image/svg+xml"
                "webp" -> "image/webp"
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                "mp4" -> "video/mp4"
                "pdf" -> "application/pdf"
                else -> "application/octet-stream"
            }
        }

        /**
         * Resolves the PDF file path based on the EPUB structure.
         *
         * If the input starts with "../", it directly resolves the file as "OEBPS/" + relative path.
         * Otherwise, it assumes it's a full URI and searches for "/OEBPS/External/".
         *
         * @param pdfSrc The PDF source path, e.g., "../External/TA/1.pdf" or full URI.
         * @return The resolved File object or null if the path cannot be resolved.
         */
        @Throws(IOException::class)
        fun resolvePdfFile(pdfSrc: String): File? {
            AppLogger.logger.info("[Convert PDF] Input pdfSrc: $pdfSrc")

            return if (pdfSrc.startsWith("../")) {
                // Direct relative path handling
                val relativePath = pdfSrc.substringAfter("../") // "External/TA/1.pdf"
                // The base is the platform temp directory. Both branches build the
                // same "epub_contents_<bookId>" directory, so they must stay in step.
                val baseDir =
                    File(File(System.getProperty("java.io.tmpdir")), "epub_contents_${ReaderConstants.bookId}")
                // Only the first "../" is removed, so "../External/TA/1.pdf" maps to
                // <base>/OEBPS/External/TA/1.pdf. Any further ".." segments are left for
                // fileInsideBase to judge.
                val filePath = File(baseDir, "OEBPS/$relativePath")
                AppLogger.logger.info("[Convert PDF] Built file path for relative path: ${filePath.absolutePath}")
                fileInsideBase(baseDir, filePath)
            } else {
                // URI-based path handling
                val uri: URI = try {
                    // java.net.URI accepts both absolute URIs and bare paths. A syntax error makes
                    // the method log and return null.
                    URI(pdfSrc)
                } catch (e: Exception) {
                    AppLogger.logger.error("[Convert PDF] Invalid URI: $pdfSrc, error: ${e.message}")
                    return null
                }

                val path = uri.path ?: run {
                    AppLogger.logger.error("[Convert PDF] URI has no path: $pdfSrc")
                    return null
                }

                // For the path "/a/OEBPS/External/TA/1.pdf", the kept part starts at the marker:
                // "/OEBPS/External/TA/1.pdf". File(parent, child) joins it under baseDir despite
                // the leading slash.
                val marker = "/OEBPS/External/"
                val index = path.indexOf(marker)
                if (index == -1) {
                    AppLogger.logger.error("[Convert PDF] Marker not found in path: $path")
                    return null
                }

                val relativePath = path.substring(index) // "/OEBPS/External/TA/1.pdf"
                val baseDir =
                    File(File(System.getProperty("java.io.tmpdir")), "epub_contents_${ReaderConstants.bookId}")
                fileInsideBase(baseDir, File(baseDir, relativePath))
            }
        }

        // Accepts the file only when its canonical path lies below baseDir's canonical path, so
        // ".." segments or symbolic links that lead out of the book folder give null. The
        // separator suffix stops a sibling such as epub_contents_12 from matching the base
        // epub_contents_1. canonicalPath can throw IOException, which both this method and
        // resolvePdfFile declare.
        @Throws(IOException::class)
        private fun fileInsideBase(baseDir: File, file: File): File? {
            val basePath = baseDir.canonicalPath
            val filePath = file.canonicalPath
            if (!filePath.startsWith(basePath + File.separator)) {
                AppLogger.logger.error("[Convert PDF] Path outside book contents: ${file.path}")
                return null
            }
            return file
        }
    }

    /**
     * Slides topCard to translation 0 when isVisible is true, or down by its own height when it is
     * false, over 200 ms. It then sets the on-screen page-audio buttons by book-type ordinal. For
     * ordinal 0, each button follows whether locatorPair has text for its page. For ordinal 1,
     * showing the bar hides both buttons, and hiding it recomputes them through
     * updateAudioButtonVisibility. Other types leave the buttons as they are.
     */
    fun showAudioProgress(isVisible: Boolean) {
        val heightForAudioProgressView = binding!!.pageNumberView.height.toFloat()
        AppLogger.logger.info("[Audio] showAudioProgressBar isVisible=$isVisible, heightForAudioProgressView=$heightForAudioProgressView")
        // Nothing happens until pageNumberView has a height from layout; that includes the button
        // updates below.
        if (heightForAudioProgressView <= 0) return

        binding!!.topCard.animate()
            .translationY(if (isVisible) 0f else binding!!.topCard.height.toFloat())
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .start()

        // Branches follow the declaration order of the book types
        when (getReadingMode().ordinal) {
            0 -> {
                // Show the per-page audio buttons when the page has audio
                val firstPageAudio = viewModel.locatorPair.value?.first
                updateButtonVisibility(binding!!.onScreenAudioPlayButtonFirstPage, !firstPageAudio.isNullOrEmpty())

                val secondPageAudio = viewModel.locatorPair.value?.second
                updateButtonVisibility(binding!!.onScreenAudioPlayButtonSecondPage, !secondPageAudio.isNullOrEmpty())
            }
            1 -> {
                if (isVisible) {
                    ViewUtils.setVisible(binding!!.onScreenAudioPlayButtonFirstPage, false)
                    ViewUtils.setVisible(binding!!.onScreenAudioPlayButtonSecondPage, false)
                } else {
                    AppLogger.logger.info("[Audio] showAudioProgressBar updateAudioPlayButtonsVisibility")
                    // Update Forward button visibility based on current locator's buttons list
                    updateAudioButtonVisibility()
                }
            }
            else -> {}
        }
    }

    /**
     * Show headword glossary popup near the long-pressed word
     * @param rect Rectangle around the long-pressed word
     * @param wordKey The headword to look up
     */
    fun showGlossaryPopup(rect: Rect, wordKey: String, glossaryLookupKey: String) {
        // Look up glossary item by key on the current page
        AppLogger.logger.info("[Glossary] Showing popup for key: $wordKey, text: $glossaryLookupKey, rect: $rect")
        val glossaries = viewModel.uiState.value.glossaries
        if (glossaries.isEmpty()) {
            AppLogger.logger.warn("[Glossary] Glossaries not loaded or empty, cannot show popup.")
            return
        }
        val currentPageHref = viewModel.href.value // Safely get href
        if (currentPageHref == null) {
            AppLogger.logger.warn("[Glossary] Current page href is null, cannot show popup.")
            return
        }
        // Matches on lastSegmentBeforeHash of both the item's href and the current href, and on
        // the exact term. The same word defined for another page is therefore not picked.
        val glossaryItem = glossaries.find {
            it.href.lastSegmentBeforeHash() == currentPageHref.lastSegmentBeforeHash() &&
                it.term == wordKey
        }
        if (glossaryItem == null) {
            AppLogger.logger.warn("[Glossary] No glossary item found for key: $wordKey")
            return
        }

        // Only dismiss the current popup if a different item is being opened
        val isPopupShowing = (glossaryPopup?.isShowing == true)
        // The open popup is identified by the text it shows, "wording (part of speech)". That text
        // is built the same way below, and the two must keep the same format for this check to
        // work.
        val currentGlossaryWordingTextView = glossaryView?.findViewById<TextView>(R.id.wordingTextView)
        val currentGlossaryText = currentGlossaryWordingTextView?.text?.toString()
        val newGlossaryText = "${glossaryItem.wording} (${glossaryItem.partOfSpeech.label})"
        AppLogger.logger.info("[Glossary] Checking if same popup is already showing: existing='${currentGlossaryText}', new='${newGlossaryText}'")
        if (isPopupShowing && currentGlossaryText == newGlossaryText) {
            // If the same popup is already showing, do not dismiss or reopen
            AppLogger.logger.info("[Glossary] Same glossary popup already showing, skipping")
            return
        }
        // Closes the toolbar's search and settings popups. glossaryPopup is then pointed at the
        // new window.
        dismissToolbarPopup()

        // Create custom view for glossary popup using XML layout
        val definition = glossaryItem.definition
        val popupView = LayoutInflater.from(requireContext())
            .inflate(R.layout.elpr_dialog_glossary_popup, null)
        val wordingTextView: TextView = popupView.findViewById(R.id.wordingTextView)
        val translationTextView: TextView = popupView.findViewById(R.id.translationTextView)
        val ttsButton: ImageButton = popupView.findViewById(R.id.ttsButton)
        val searchButton: ImageButton = popupView.findViewById(R.id.searchButton)
        // Set content
        wordingTextView.text = "${glossaryItem.wording} (${glossaryItem.partOfSpeech.label})"
        translationTextView.text = definition
        // Show/hide TTS button based on mode
        ViewUtils.setVisible(ttsButton, isImageBook)
        // Set button click listeners
        ttsButton.setOnClickListener {
            speakHeadword(
                glossaryItem.wording,
                viewLifecycleOwner.lifecycleScope
            )
        }
        searchButton.setOnClickListener {
            searchHeadword(
                glossaryLookupKey,
                viewLifecycleOwner.lifecycleScope
            )
        }

        // Measure dimensions
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // Get measured dimensions
        val popupWidth0 = popupView.measuredWidth
        val popupHeight0 = popupView.measuredHeight
        AppLogger.logger.info("[Glossary] Measured popup dimensions: width=$popupWidth0, height=$popupHeight0")

        // Create popup window
        val popupWindow = PopupWindow(popupView, popupWidth0, popupHeight0, true)
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.elevation = 8f
        popupWindow.animationStyle = android.R.style.Animation_Dialog

        glossaryPopup = popupWindow

        // Get parent view and calculate popup position
        val parentView = binding!!.root
        // Calculate popup position (below the long-pressed word, kept inside the parent)
        val density = requireContext().resources.displayMetrics.density
        // Worked example at density 2.75: a left of 50 gives x = 137, clamped to 0..(parent width
        // − popup width), for example 0..480 for widths 1080 and 600. A top of 300 gives y =
        // (300+100)×2.75 = 1100, capped at parent height − popup height, for example 1600 for
        // heights 2000 and 400. The +100 places the popup below the word.
        val popupX = (rect.left * density).toInt()
            .coerceIn(0, (parentView.width - popupWidth0).coerceAtLeast(0))
        val popupY = ((rect.top + 100) * density).toInt()
            .coerceAtMost(parentView.height - popupHeight0)

        glossaryView = popupView
        // Show popup
        try {
            glossaryPopup?.showAtLocation(parentView, Gravity.NO_GRAVITY, popupX, popupY)
        } catch (e: Exception) {
            AppLogger.logger.exception(e, "[Glossary] Failed to show popup window")
        }
    }

    /**
     * Checks the sample book page limit for the given page.
     * Returns whether the limit page is reached and whether navigation is blocked.
     */
    fun checkSampleLimit(currentPage: Int): Pair<Boolean, Boolean> {
        // Detect book type
        val bookType = getReadingMode()

        // Books that are not samples are never limited, and neither are limits that cannot be
        // parsed or are given as percentages.
        if (!ReaderConstants.isSample) {
            return Pair(false, false) // Not a sample book, no limit checks
        }

        // Fetch sample limits and get the max page/limit
        val maxLimit = PreviewLimitParser.parse(ReaderConstants.pageLimit) ?: return Pair(
            false,
            false
        ) // Could not parse limit

        // Do NOT handle percentage-based limits
        if (maxLimit.isPercentage) return Pair(false, false)

        // Worked with maxPage 10: page 10, or page 9 in an image book's two-page mode (where the
        // second page shown is 10), opens the sample-end dialog and returns (true, false). Page 11
        // or later calls navigateImageBookPage, which moves image and interactive books back to
        // page 10, and returns (false, true). Lower pages return (false, false).
        val maxPage = maxLimit.value.toInt()

        // Calculate nextDisplayingPage for double page mode
        val nextDisplayingPage: Int? = if (bookType == BookType.IMAGE && isDoublePageMode()) {
            currentPage + 1
        } else null

        // Check if any of the current displaying pages equals maxPage
        return if (currentPage == maxPage || (nextDisplayingPage != null && nextDisplayingPage == maxPage)) {
            showSampleEndDialog()
            Pair(true, false)
        } else if (currentPage > maxPage || (nextDisplayingPage != null && nextDisplayingPage > maxPage)) {
            // Current page exceeds page-based limit, immediately navigate to allowed last page
            isAudioPlaying2 = false
            // Both branches navigate back to the limit; interactive books also get the sample-end
            // dialog through showLimitMessage.
            if (bookType == BookType.INTERACTIVE) {
                showLimitMessage("Sample interactive book limit exceeded", true)
                navigateImageBookPage()
                Pair(false, true) // Block current page navigation
            } else {
                navigateImageBookPage()
                Pair(false, true) // Block current page navigation
            }
        } else {
            isAudioPlaying2 = false
            // Current page does not exceed limits, allow navigation
            Pair(false, false)
        }
    }

    /**
     * Only PDF links are handled. The whole book is unpacked first so that resolvePdfFile can
     * confirm the linked file exists. The bytes are then copied from the matching archive entry by
     * downloadPdf, and any exception along the way is logged.
     */
    fun handleDownload(url: String, fileName: String) {
        try {
            AppLogger.logger.info("[Download] Handling file download: $url -> $fileName")

            // The URL is lowercased before the check, so ".PDF" passes too.
            if (!url.lowercase().endsWith(".pdf")) {
                AppLogger.logger.info("[Download] Not a PDF file, skipping: $url")
                return
            }

            // Every entry is written again on each call, replacing the earlier copies.
            extractEpubContents()

            val existingFile = resolvePdfFile(url)
            if (existingFile == null || !existingFile.exists()) {
                AppLogger.logger.warn("[Download] PDF file not found: $url")
                return
            }

            AppLogger.logger.info("[Download] Found PDF file: ${existingFile.absolutePath}")

            // Without a loaded book there is no archive to read, so nothing more happens.
            val book = viewModel.uiState.value.book ?: return
            // use closes the archive when the block ends, including on the early return when no
            // entry matches. downloadPdf therefore has to finish with the ZipFile inside this
            // block.
            ZipFile(book.filePath).use { zipFile ->

            val relativePath = url.substringAfter("../")
            val fullPath = if (relativePath.startsWith("External/")) "OEBPS/$relativePath" else relativePath
            // The first entry whose name ends with either form, ignoring case, is taken. With
            // several matches, archive order decides.
            val zipEntry = zipFile.entries().asSequence().find { entry ->
                entry.name.endsWith(fullPath, ignoreCase = true) ||
                        entry.name.endsWith(url, ignoreCase = true)
            }
            if (zipEntry == null) {
                AppLogger.logger.warn("[Download] PDF not found in EPUB: $url")
                return
            }

            downloadPdf(url, zipEntry, zipFile)
            }

        } catch (e: Exception) {
            AppLogger.logger.exception(e, "[Download] Failed to handle file download: $url")
        }
    }

    /**
     * Makes sure the book information page exists and points bookPath at it. When its content can
     * be read and the current href's firstPathSegment ends with book_info.xhtml, the generated
     * script is posted to each navigator WebView through WebViewScripts.postForHref. An
     * interactive book with no navigator view gets scrollToDeviceContainer instead, which builds
     * its own script. A null result from either BookInfoHtml step ends the method.
     */
    suspend fun loadBookContent() {
        // Ensure book_info.xhtml exists if possible
        val bookInfoPath = BookInfoHtml.ensureBookInfoHtml(
            requireContext(),
            ReaderConstants.bookId,
            bookPath,
            ReaderConstants.role,
        )
        if (bookInfoPath != null) {
            bookPath = bookInfoPath
            val extracted = BookInfoHtml.extractBookInfoContent(bookInfoPath)
            if (extracted != null) {
                val (metadata, coverBase64) = extracted
                val rawScript = BookInfoHtml.createBookInfoInjectionScript(
                    metadata = metadata,
                    coverBase64 = if (metadata.length <= 2_000_000) coverBase64 else coverBase64,
                    selector = ".book-page, .r2-container, [role=\"main\"]",
                    debug = true
                )
                val href = viewModel.href.value
                if (href != null && href.firstPathSegment().endsWith("book_info.xhtml")) {
                    val navigatorView = navigatorFragment?.view
                    if (navigatorView != null) {
                        // filterIsInstance keeps only the WebView results from findWebViews.
                        for (webView in WebViewScripts.findWebViews(navigatorView).filterIsInstance<WebView>()) {
                            val callback = HighlightInjector(webView, rawScript, this)
                            WebViewScripts.postForHref(webView, href, callback)
                        }
                    } else if (getReadingMode() == BookType.INTERACTIVE) {
                        // Without a navigator view, fall back to scrolling to the device container
                        scrollToDeviceContainer()
                    }
                }
            }
        }
    }

    /**
     * Runs for every uiState emission (observeUiState). A state without a book leaves the title
     * unchanged, and a failure is only logged.
     */
    fun updateTitle(state: ReaderUiState) {
        // Update toolbar title from the book
        try {
            state.book?.let { book ->
                binding!!.toolbar.title = book.title
            }
        } catch (e: Exception) {
            AppLogger.logger.exception(e, "Error in updateUI")
        }
    }

    var selectedHighlight: HighlightContent? = null
    var currentImage: String? = null
    /**
     * Shows the highlight palette popup for the given selection
     */
    fun showHighlightPopup(rect: Rect, highlightId: String?) {
        dismissHighlightPopup()
        val popupView = LayoutInflater.from(requireContext())
            .inflate(R.layout.elpr_dialog_highlight_palette, null)
        // Delete is only offered for an existing highlight
        popupView.findViewById<View>(R.id.deleteButton)?.setVisible(!highlightId.isNullOrEmpty())
        // The speak button is offered only when isImageBook is set, the same rule as for the
        // glossary popup's TTS button.
        popupView.findViewById<View>(R.id.ttsButton)?.setVisible(isImageBook)
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredWidth = popupView.measuredWidth
        val measuredHeight = popupView.measuredHeight
        // Stored in highlightPopup before HighlightPopupAction places it, so later calls can find
        // it and close it through dismissHighlightPopup; the call at the top closes any earlier
        // popup.
        highlightPopup = PopupWindow(popupView, measuredWidth, measuredHeight, true).apply {
            setBackgroundDrawable(null)
            isOutsideTouchable = true
            isTouchable = true
            elevation = 8f
            animationStyle = android.R.style.Animation_Dialog
        }
        val rootLayout = binding!!.root
        val density = requireContext().resources.displayMetrics.density
        // The popup is placed once for each web view this visits, so the last call decides where
        // it ends up; each placing wires the palette's buttons to this selection or [highlightId].
        forEachWebViewWithHref(
            HighlightPopupAction(this, highlightId, rect, density, measuredWidth, rootLayout, measuredHeight, popupView)
        )
    }

    /**
     * Opens the add-note screen for the page being read. Text books label the note with
     * takeWords(50, …) of the first page's text, or an empty string when there is none; other
     * books use a formatted page label. The page start CFI, page number and page key go with it.
     * The reader is replaced on the back stack under its class name, so back returns here, and
     * onDestroyView records where reading stopped.
     */
    fun openDetailFragment(startPage: Int, addNoteFile: String?) {
        val tag: String
        when (getReadingMode()) {
            BookType.TEXT -> {
                val pair = viewModel.locatorPair.value
                tag = pair?.first?.let { takeWords(50, it) } ?: ""
            }
            else -> {
                tag = getString(R.string.elpr_page_format, viewModel.pageNumber.value)
            }
        }

        val bookType = getReadingMode()
        val displaySettings = viewModel.uiState.value.book?.displaySettings ?: EpubDisplaySettings()
        val colorName = viewModel.pageStartCfi.value
        val pageNumber = viewModel.pageNumber.value
        val pageKey = getCurrentPageKey()
        val addNoteFragment = AddNoteFragment().apply {
            this.bookType = bookType
            bookData = displaySettings
            noteText = colorName
            this.pageNumber = pageNumber
            addNoteContent = tag
            addNoteHref = pageKey
            this.startPage = startPage
            this.addNoteFile = addNoteFile
        }

        DateFormatter.enabled = true
        // Add the fragment
        requireActivity().supportFragmentManager.beginTransaction().apply {
            replace(R.id.elpr_fragment_container, addNoteFragment)
            addToBackStack(ReaderFragment::class.java.simpleName)
            commit()
        }
    }

    /**
     * Wires the toolbar, bottom-bar and audio buttons to the methods below. The on-screen
     * page-audio buttons are bound by the book type known when this runs: text books read the page
     * aloud (speakPage), and other books play or stop the page's audio file.
     */
    override fun setupWindow() {
        super.setupWindow()
        binding!!.run {
            toolbar.setNavigationOnClickListener { closeReader() }
            zoomInButton.setOnClickListener { showAudioProgress(false) }
            searchButton.setOnClickListener { searchEpub() }
            settingsButton.setOnClickListener { showSettingsMenu() }
            fontButton.setOnClickListener { changeFontSize() }
            tocButton.setOnClickListener(ReaderToolbarClickListener(this@ReaderFragment, 6))
            moreButton.setOnClickListener(ReaderToolbarClickListener(this@ReaderFragment, 5))
            hideBarsButton.setOnClickListener(ReaderToolbarClickListener(this@ReaderFragment, 8))
            glossaryPopupButton.setOnClickListener(ReaderToolbarClickListener(this@ReaderFragment, 7))
            // lastTapTime is captured by the listener and updated on each touch event. The
            // listener returns false, so the toolbar still handles the touch.
            var lastTapTime = 0L
            toolbar.setOnTouchListener { _, _ ->
                val now = System.currentTimeMillis()
                // Double tap: toggle audio play/pause
                if (now - lastTapTime < 300 && isImageBook) {
                    if (audioEnabled) {
                        stopAudio()
                    } else {
                        playAudio(viewModel.noteText.value?.first)
                    }
                }
                lastTapTime = now
                false
            }
            // In text books the on-screen buttons read the first or second page aloud. In other
            // books they play or stop the first or second page's audio.
            if (getReadingMode() == BookType.TEXT) {
                onScreenAudioPlayButtonFirstPage.setOnClickListener { speakPage(true) }
            } else {
                onScreenAudioPlayButtonFirstPage.setOnClickListener {
                    if (audioEnabled) {
                        stopAudio()
                    } else {
                        playAudio(viewModel.noteText.value?.first)
                    }
                }
            }

            if (getReadingMode() == BookType.TEXT) {
                onScreenAudioPlayButtonSecondPage.setOnClickListener { speakPage(false) }
            } else {
                onScreenAudioPlayButtonSecondPage.setOnClickListener {
                    if (audioEnabled) {
                        stopAudio()
                    } else {
                        playAudio(viewModel.noteText.value?.second)
                    }
                }
            }
            audioPlayButton.setOnClickListener {
                if (audioEnabled) {
                    stopAudio()
                } else {
                    playAudio(viewModel.noteText.value?.first)
                }
            }
            // Stops the parent from intercepting the slider's drags. Returning false leaves the
            // event to the slider itself.
            progressSlider.setOnTouchListener { v, _ ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
            audioPopupButton.setOnClickListener { showAudioProgress(true) }
            // The audio bar's play/pause: what is loaded, the first (or only) page's, the second page's.
            prevButton.setOnClickListener(ReaderToolbarClickListener(this@ReaderFragment, 3))
            zoomOutButton.setOnClickListener(ReaderToolbarClickListener(this@ReaderFragment, 10))
            shareButton.setOnClickListener(ReaderToolbarClickListener(this@ReaderFragment, 12))
        }
    }

    // ========================================
    // PDF HANDLING
    // ========================================

    /**
     * Opens PDF file in external viewer
     */
    fun openPdfFile(file: File) {
        try {
            // The authority must match a FileProvider declared in the manifest as
            // "<package>.fileprovider", and the file must lie in a path that provider shares;
            // otherwise getUriForFile throws IllegalArgumentException. That exception, and
            // ActivityNotFoundException when no app opens PDFs, are logged.
            val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
            AppLogger.logger.info("[PDF DOWNLOAD] showPdfDownloadSuccess Opening PDF: ${file.absolutePath}")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(intent)
        } catch (e: Exception) {
            AppLogger.logger.error(e, "[PDF DOWNLOAD] Failed to open PDF: ${file.absolutePath}")
        }
    }

    /**
     * Opens PDF from MediaStore URI in external viewer
     */
    fun openPdfFromMediaStore(uri: Uri) {
        try {
            // A MediaStore Downloads URI is handed to the viewer as it is. The read grant lets the
            // chosen app open it.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(intent)
        } catch (e: Exception) {
            AppLogger.logger.error(e, "[PDF DOWNLOAD] Failed to open PDF from MediaStore")
        }
    }

    /**
     * Shows sample end dialog
     */
    fun showSampleEndDialog() {
        // isAudioPlaying works as a shown-once flag here. It is set before the dialog appears, so
        // repeated limit checks on later page changes do not stack dialogs.
        if (isAudioPlaying) return
        isAudioPlaying = true
        val titleText = getString(R.string.elpr_sample_ends)
        // Confirming leaves the reader by finishing its activity.
        val onConfirm = { closeReader() }
        val dialog = ConfirmDialogFragment()
        dialog.titleText = titleText
        dialog.positiveCallback = onConfirm
        dialog.show(this)
    }

    /**
     * With no argument, flips controlsVisible; passing a value forces it. The top views (bookmark
     * icon, cover image, toolbar) slide up by the toolbar's height, and the bottom ones (bottom
     * bar, title, time and, in image books, both page-audio buttons) slide down by the bottom
     * bar's height, each over 200 ms. Hiding also slides the audio bar away. isImmersiveMode reads
     * the flag for fullscreen.
     */
    fun toggleControlsVisibility(visible: Boolean? = null) {
        controlsVisible = visible ?: !controlsVisible
        binding!!.run {
            bookmarkIcon.animate()
                .translationY(if (controlsVisible) 0f else -toolbar.height.toFloat())
                .setDuration(200)
                .setInterpolator(DecelerateInterpolator())
                .start()

            coverImage.animate()
                .translationY(if (controlsVisible) 0f else -toolbar.height.toFloat())
                .setDuration(200)
                .setInterpolator(DecelerateInterpolator())
                .start()

            toolbar.animate()
                .translationY(if (controlsVisible) 0f else -toolbar.height.toFloat())
                .setDuration(200)
                .setInterpolator(DecelerateInterpolator())
                .start()

            bottomBar.animate()
                .translationY(if (controlsVisible) 0f else bottomBar.height.toFloat())
                .setDuration(200)
                .setInterpolator(DecelerateInterpolator())
                .start()

            if (isImageBook) {

                onScreenAudioPlayButtonFirstPage.animate()
                    .translationY(if (controlsVisible) 0f else bottomBar.height.toFloat())
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .start()

                onScreenAudioPlayButtonSecondPage.animate()
                    .translationY(if (controlsVisible) 0f else bottomBar.height.toFloat())
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }

            titleView.animate()
                .translationY(if (controlsVisible) 0f else bottomBar.height.toFloat())
                .setDuration(200)
                .setInterpolator(DecelerateInterpolator())
                .start()

            timeView.animate()
                .translationY(if (!controlsVisible) bottomBar.height.toFloat() else 0f)
                .setDuration(200)
                .setInterpolator(DecelerateInterpolator())
                .start()

            if (controlsVisible.not())
                showAudioProgress(false)
        }
    }

    var pageLayoutTwoPage = false // The page mode the on-screen audio buttons were last laid out for

    /**
     * Places the on-screen audio buttons above the bottom bar and records the mode in
     * pageLayoutTwoPage, which refreshPage compares against to skip repeated layouts. For one
     * page, the first button is centred across the parent and the second is hidden. For two pages,
     * each button is centred on a vertical guideline at 25% or 75% of the width, and the second
     * button shows only when noteText has a second source.
     */
    fun applyPageLayout(isTwoPageMode: Boolean) {
        pageLayoutTwoPage = isTwoPageMode
        binding!!.run {
            val rootLayout = root
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootLayout)

            val buttonAudio1 = onScreenAudioPlayButtonFirstPage.id
            val buttonAudio2 = onScreenAudioPlayButtonSecondPage.id

            // All four horizontal anchors of both buttons are cleared first, so anchors from the
            // previous mode (start/end or left/right) cannot pull against the new ones.
            constraintSet.clear(buttonAudio1, ConstraintSet.START)
            constraintSet.clear(buttonAudio1, ConstraintSet.END)
            constraintSet.clear(buttonAudio1, ConstraintSet.LEFT)
            constraintSet.clear(buttonAudio1, ConstraintSet.RIGHT)
            constraintSet.clear(buttonAudio2, ConstraintSet.START)
            constraintSet.clear(buttonAudio2, ConstraintSet.END)
            constraintSet.clear(buttonAudio2, ConstraintSet.LEFT)
            constraintSet.clear(buttonAudio2, ConstraintSet.RIGHT)

            if (!isTwoPageMode) {
                constraintSet.connect(buttonAudio1, ConstraintSet.BOTTOM, bottomBar.id, ConstraintSet.TOP)
                constraintSet.connect(buttonAudio1, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(buttonAudio1, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.getConstraint(buttonAudio1).layout.verticalBias = 0.5f
                onScreenAudioPlayButtonSecondPage.setVisible(false)
            } else {
                val isSecondEmpty =
                    viewModel.noteText.value?.second.isNullOrEmpty()
                onScreenAudioPlayButtonSecondPage.setVisible(!isSecondEmpty)
                // Guidelines at a quarter and three quarters of the width centre the two page buttons
                val guideline1Id = View.generateViewId()
                val guideline2Id = View.generateViewId()

                if (rootLayout.findViewById<View>(guideline1Id) == null) {
                    val guideline1 = Guideline(rootLayout.context).apply {
                        id = guideline1Id
                    }
                    rootLayout.addView(guideline1, ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        orientation = ConstraintLayout.LayoutParams.VERTICAL
                        guidePercent = 0.25f
                    })
                }

                if (rootLayout.findViewById<View>(guideline2Id) == null) {
                    val guideline2 = Guideline(rootLayout.context).apply {
                        id = guideline2Id
                    }
                    rootLayout.addView(guideline2, ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        orientation = ConstraintLayout.LayoutParams.VERTICAL
                        guidePercent = 0.75f
                    })
                }

                constraintSet.connect(buttonAudio1, ConstraintSet.BOTTOM, bottomBar.id, ConstraintSet.TOP)
                constraintSet.connect(buttonAudio2, ConstraintSet.BOTTOM, bottomBar.id, ConstraintSet.TOP)

                constraintSet.connect(buttonAudio1, ConstraintSet.START, guideline1Id, ConstraintSet.START)
                constraintSet.connect(buttonAudio1, ConstraintSet.END, guideline1Id, ConstraintSet.END)

                constraintSet.connect(buttonAudio2, ConstraintSet.START, guideline2Id, ConstraintSet.START)
                constraintSet.connect(buttonAudio2, ConstraintSet.END, guideline2Id, ConstraintSet.END)
            }

            // applyTo writes the constraints into the children's layout params.
            // setConstraintSet(null) removes any set stored on the layout, so no stored set
            // overrides them on the next layout pass.
            constraintSet.applyTo(rootLayout)
            rootLayout.setConstraintSet(null)
            rootLayout.requestLayout()
        }
    }

    /**
     * Updates audio play button visibility based on current page navigation
     */
    fun updateAudioButtonVisibility() {
        val logger = AppLogger.logger

        logger.info("current onScreenAudioPlayButtonFirstPage: ${binding!!.onScreenAudioPlayButtonFirstPage.isVisible()}, SecondPage: ${binding!!.onScreenAudioPlayButtonSecondPage.isVisible()}, PopupButton: ${binding!!.audioPopupButton.isVisible()}")

        // Nothing happens while the navigator has no locator.
        getCurrentPageIndex()?.let { pageIndex ->
            val pageAudioSrcs = viewModel.noteText.value
            logger.info("[Audio] Checking visibility update - Current page: $pageIndex, Previous page: $currentPage")

            // Defers, only recording the new index, when the index jumps by more than one, moves
            // forward onto an odd index, or moves back onto an even one; the other single steps
            // update the buttons here. Examples: 4→5 and 5→4 defer, 5→6 and 6→5 update, 3→7
            // defers.
            if (abs(pageIndex - currentPage) > 1) {
                logger.info("[Audio] Skip page detected ($currentPage -> $pageIndex), waiting for Flow collection")
                currentPage = pageIndex
                return@let
            }

            val isNextPage = pageIndex > currentPage
            val isOddToEven = currentPage % 2 != 0 && pageIndex % 2 == 0
            val isEvenToOdd = currentPage % 2 == 0 && pageIndex % 2 != 0

            if (isNextPage && isEvenToOdd) {
                logger.info("[Audio] Even to Odd transition ($currentPage -> $pageIndex), waiting for Flow collection")
                currentPage = pageIndex
                return@let
            }
            if (!isNextPage && isOddToEven) {
                logger.info("[Audio] Odd to Even transition ($currentPage -> $pageIndex), waiting for Flow collection")
                currentPage = pageIndex
                return@let
            }
            logger.info("[Audio] Direct update for transition ($currentPage -> $pageIndex)")
            currentPage = pageIndex

            // In single-page mode one button stands for the page shown: the first source when the
            // locator's progression is exactly 0.0 (isAtBookStart), otherwise the second. An empty
            // source, or the text "null", counts as no audio.
            if (!isDoublePageMode()) {
                logger.info("[Audio] Single page mode detected, updating audio play button visibility")

                val targetAudioSrc = when {
                    isAtBookStart() -> pageAudioSrcs?.first.also {
                        logger.info("[Audio] Current page is odd for image book, using first page audio source")
                    }
                    else -> pageAudioSrcs?.second.also {
                        logger.info("[Audio] Current page is even for image book, using second page audio source")
                    }
                }

                logger.info("[Audio] Target audio source for single page: $targetAudioSrc with currentPageAudioSrcs = $pageAudioSrcs")

                updateButtonVisibility(binding!!.onScreenAudioPlayButtonFirstPage, !targetAudioSrc.isNullOrEmpty() && targetAudioSrc != "null")
                binding!!.onScreenAudioPlayButtonSecondPage.setVisible(false)
                binding!!.audioPopupButton.setVisible(!targetAudioSrc.isNullOrEmpty() && targetAudioSrc != "null")
            } else {
                logger.info("[Audio] Two page mode detected, updating audio play button visibility")

                updateButtonVisibility(binding!!.onScreenAudioPlayButtonFirstPage,
                    !pageAudioSrcs?.first.isNullOrEmpty() && pageAudioSrcs?.first != "null")
                updateButtonVisibility(binding!!.onScreenAudioPlayButtonSecondPage,
                    !pageAudioSrcs?.second.isNullOrEmpty() && pageAudioSrcs?.second != "null")

                // Show button if either page has audio
                binding!!.audioPopupButton.setVisible(
                    (!pageAudioSrcs?.first.isNullOrEmpty() && pageAudioSrcs?.first != "null") ||
                    (!pageAudioSrcs?.second.isNullOrEmpty() && pageAudioSrcs?.second != "null")
                )
            }

            // The bar's play button shows when at least one on-screen button ended up visible;
            // updateButtonVisibility can still hide it on the cover or info page, or in text
            // books.
            updateButtonVisibility(binding!!.audioPlayButton,
                binding!!.onScreenAudioPlayButtonFirstPage.isVisible() || binding!!.onScreenAudioPlayButtonSecondPage.isVisible())
            // The audio bar plays the same pages as the on-screen buttons.
            binding!!.zoomOutButton.setVisible(binding!!.onScreenAudioPlayButtonFirstPage.isVisible())
            binding!!.shareButton.setVisible(binding!!.onScreenAudioPlayButtonSecondPage.isVisible())
            binding!!.prevButton.setVisible(binding!!.audioPopupButton.isVisible())

            logger.info("[Audio] Updated audio play buttons visibility: firstPage=${binding!!.onScreenAudioPlayButtonFirstPage.isVisible()}, secondPage=${binding!!.onScreenAudioPlayButtonSecondPage.isVisible()}, popupButton=${binding!!.audioPopupButton.isVisible()}")
        }
    }
    var lastLocator: Locator? = null

    var pageOffset: Int = 0

    var isLoaded: Boolean = false

    /** The open book's table of contents, and whether its highlights were handed to the page (collectReaderState). */
    var universalTocChapters: List<reader.toc.Chapter> = emptyList()
    var annotationsDisplayed = false

    var lastScrollX: Int = 0

    var lastScrollY: Int = 0

    var popupWindow: PopupWindow? = null

    val minScale: Float = 1f

    val maxScale: Float = 3f

    val scaleStep: Double = 0.5

    val pendingItems: List<*> = emptyList<Any>()

    /**
     * Writes elapsed and total time as m:ss into pageNumberView and chapterView; for example,
     * 125000 ms gives "2:05". The position is read only while the helper reports playing;
     * otherwise, or if reading it throws, the elapsed time is 0. The slider is left alone while it
     * is selected, so a drag in progress is not overwritten.
     */
    fun updateAudioTimeLabels() {
        val helper: AudioPlayerHelper = audioHelper
        val currentMs =
            try {
                if (helper.isPlaying) {
                    helper.mediaPlayer.currentPosition.toLong()
                } else 0L
            } catch (e: Exception) {
                AppLogger.error(e, "[AudioPlayerHelper] Failed to get current position")
                0L
            }
        val currentSec = currentMs / 1000L

        val totalSec = (audioHelper.duration() / 1000L)

        val b = binding!!

        // Update slider unless it is selected
        if (!b.progressSlider.isSelected) {
            b.progressSlider.setValue(currentMs.toFloat())
        }

        // Update time labels
        b.pageNumberView.text =
            String.format(Locale.US, "%d:%02d", currentSec / 60, currentSec % 60)
        // Locale.US keeps the digits and format the same whatever the device locale.
        b.chapterView.text = String.format(Locale.US, "%d:%02d", totalSec / 60, totalSec % 60)
    }

    /** Shared bookmark toggle logic */
    fun toggleBookmark(callback: BookmarkColor) {
        // When the view model has a selected bookmark, text, fixed and image books only recolour
        // it. Otherwise text books add a note at the page start CFI with takeWords(50, …) of the
        // first page as its text, and fixed and image books add one with a page number and a
        // formatted page label. The palette closes afterwards in every case, even when nothing was
        // added.
        when (getReadingMode()) {
            BookType.TEXT -> {
                val colorName = viewModel.pageStartCfi.value
                if (viewModel.selection.value.isNotEmpty()) {
                    val selectedBookmark = viewModel.selection.value.first()
                    viewModel.updateBookmarkColor(selectedBookmark, callback)
                } else {
                    val rawSelectedText = viewModel.locatorPair.value?.first
                    val selectedText = rawSelectedText?.let { takeWords(50, it) }

                    val href = getCurrentPageKey()
                    if (colorName != null && href != null) {
                        var queryPart: String? = null
                        // With no page text, the key gets a "#" fragment taken from
                        // viewModel.selectedText, so a key K becomes "K#<fragment>".
                        if (selectedText == null) {
                            queryPart = viewModel.selectedText.value?.first?.first()
                        }
                        var href = href
                        if (queryPart != null) {
                            href = "$href#$queryPart"
                        }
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
                    // Image books take the page number from the navigator's locator
                    // (getCurrentPageIndex), and fixed books take it from viewModel.pageIndex. The
                    // value may be null and is passed on as it is.
                    val pageNum =
                        if (getReadingMode() == BookType.IMAGE) getCurrentPageIndex()
                        else viewModel.pageIndex.value
                    val href = getCurrentPageKey()
                    if (href == null) {
                        AppLogger.warn("[Bookmark] Toggle Bookmark Failed. href is null")
                    } else {
                        AppLogger.info("[Bookmark] Adding bookmark for pageNum: $pageNum, href: $href")
                        viewModel.addNote(
                            null,
                            pageNum,
                            getString(R.string.elpr_page_format, viewModel.pageNumber.value),
                            href,
                            callback,
                        )
                    }
                }
            }
            else -> {}
        }

        hideBookmarkPalette()
    }

    /** Builds decorations for the given highlights and applies them on the navigator asynchronously. */
    fun applyDecorations(highlights: List<EpubHighlight>) {
        // Nothing is drawn when the book disables highlights or before the navigator exists, and
        // the highlights passed in are not kept for later.
        if (
            viewModel.uiState.value.book?.displaySettings?.enableHighlight != true ||
                navigatorFragment == null
        )
            return

        // Stored highlight hrefs are relative to the OEBPS folder, so "Text/ch1.xhtml" becomes
        // "OEBPS/Text/ch1.xhtml". The locator carries the highlighted text with its left and right
        // context, from which the navigator finds the range. Url(...)!! throws on an href it
        // cannot parse, and Color.parseColor throws on a malformed colour.
        fun applyHighlightToDecoration(h: EpubHighlight): Decoration {
            val href = Url("OEBPS/${h.href}")!!
            val content = h.content
            return Decoration(
                id = h.highlightId,
                locator =
                    Locator(
                        href,
                        MediaType.XHTML,
                        text = Locator.Text(before = content.leftContext, highlight = content.highlight, after = content.rightContext),
                    ),
                style =
                    when (h.type) {
                        HighlightStyle.UNDERLINE ->
                            Decoration.Style.Underline(Color.parseColor(h.color.hex), true)

                        HighlightStyle.HIGHLIGHT ->
                            Decoration.Style.Highlight(Color.parseColor(h.color.hex), true)
                    },
            )
        }

        val decorations = highlights.map(::applyHighlightToDecoration)
        // The decorations are built on the calling thread; only applying them runs in a coroutine
        // on the fragment's lifecycleScope, not the view's.
        lifecycleScope.launch {
            applyHighlights(this@ReaderFragment, decorations)
        }
    }

    /** Clears all highlight graphics and cached references. */
    fun clearHighlights() {
        // Clear highlight overlay rectangles
        highlightOverlay?.let {
            it.setSelectionRects(ArrayList())
            it.invalidate()
        }

        // Reset bookmark manager and audio source
        bookmarkManager = null
        audioSource = null
    }

    /**
     * Lays the main WebView out for the current orientation: between backButton and themeButton in
     * landscape, and across the full width in portrait, where the controls are first forced
     * visible. The four horizontal anchors are reset to UNSET before either layout, so no anchor
     * from the other orientation remains.
     */
    fun updateControlsLayout() {
        val b = binding!!
        if (!isLandscape()) toggleControlsVisibility(visible = true)

        val wv = b.webView
        val lp = wv.layoutParams as ConstraintLayout.LayoutParams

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

    /**
     * Computes the page numbers shown under the pages and stores them in firstPageNumber and
     * lastPageEnd for updatePageTextVisibility. Numbers are the page index minus 2, and the last
     * page is the chapter count minus 2. Example: index 7 of 40 gives 5 of 38; with hasSelection,
     * which asks for two numbers here, it gives 5 and 6, or 6 and 5 in right-to-left books. A
     * first number past 38 becomes 0 and is hidden, and a second number past it is dropped.
     */
    fun updatePageText(hasSelection: Boolean) {
        if (getReadingMode() == BookType.TEXT) {
            binding!!.onScreenPageTextFirstPage.setVisible(false)
            binding!!.onScreenPageTextSecondPage.setVisible(false)
            return
        }

        // Returns without changes when the index is unknown, which for image books means the
        // navigator has no locator.
        val pageIndex =
            (if (getReadingMode() == BookType.IMAGE) getCurrentPageIndex() else viewModel.pageIndex.value)
                ?: return

        val totalPages = glossaryService.chapterCount
        // A book with no chapters changes nothing, and the stored numbers keep their previous
        // values.
        if (totalPages == 0) return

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

        // A page number past the book's last page (the one after the last spread's right page)
        // is not shown.
        val firstPage = if (first <= endPage) first else 0
        val secondPage = if (hasSelection && second != null && second <= endPage) second else null

        this.firstPageNumber = firstPage
        this.lastPageEnd = secondPage

        showPageIndicator(binding!!.onScreenPageTextFirstPage, firstPage, endPage)

        if (hasSelection && secondPage != null) {
            showPageIndicator(binding!!.onScreenPageTextSecondPage, secondPage, endPage)
        }

        updatePageTextVisibility(hasSelection)
    }

    /**
     * Handles visibility, layout constraints, and indicator texts based on mode and selection
     * state.
     */
    fun updatePageTextVisibility(hasSelection: Boolean) {
        val firstPage = firstPageNumber ?: 0
        val secondPage = lastPageEnd ?: 0

        val b = binding!!

        when (getReadingMode()) {
            BookType.TEXT -> {
                b.onScreenPageTextFirstPage.setVisible(false)
                b.onScreenPageTextSecondPage.setVisible(false)
            }

            // Fixed-layout books with known selectedText show only the sides whose text is
            // non-empty; without selectedText, each side numbered 1 or more is shown.
            BookType.FIXED -> {
                val selected = viewModel.selectedText.value
                if (selected == null) {
                    b.onScreenPageTextFirstPage.setVisible(firstPage >= 1)
                    b.onScreenPageTextSecondPage.setVisible(secondPage >= 1)
                } else {
                    b.onScreenPageTextFirstPage.setVisible(
                        firstPage >= 1 && !selected.first.isNullOrEmpty()
                    )
                    b.onScreenPageTextSecondPage.setVisible(
                        secondPage >= 1 && !selected.second.isNullOrEmpty()
                    )
                }
            }

            BookType.IMAGE -> {
                b.onScreenPageTextFirstPage.setVisible(firstPage >= 1)
                b.onScreenPageTextSecondPage.setVisible(secondPage >= 1)
            }
            else -> {}
        }

        // The constraints are rebuilt on every call from the root's current ones.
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

        // A single number is centred across the parent with horizontal bias 0.9, which places it
        // near the end edge.
        if (!hasSelection) {
            b.onScreenPageTextSecondPage.setVisible(false)
            containerCS.connect(firstPageTextId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            containerCS.connect(firstPageTextId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            containerCS.getConstraint(firstPageTextId).layout.horizontalBias = 0.9f
        } else {
            when (getReadingMode()) {
                // Text books return before applyTo, leaving the constraints as they were.
                BookType.TEXT -> {
                    b.onScreenPageTextFirstPage.setVisible(false)
                    b.onScreenPageTextSecondPage.setVisible(false)
                    return
                }
                BookType.FIXED, BookType.IMAGE -> {
                    // With two numbers, each text is centred on a vertical guideline at 10% or 90%
                    // of the width, above the bottom bar.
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
                else -> {}
            }
        }

        containerCS.applyTo(b.root)
        b.root.setConstraintSet(null)
        b.root.requestLayout()
    }

    /**
     * Anchors infoView's end to the settings button in text books and to nextButton in all others.
     * Cloning from bottomBar requires that view to be a ConstraintLayout.
     */
    fun updateBottomBarConstraints() {
        val b = binding!!
        val bottomBarCS = ConstraintSet()
        bottomBarCS.clone(b.bottomBar)

        val infoId = b.infoView.id

        bottomBarCS.clear(infoId, ConstraintSet.END)
        val anchorId =
            when (getReadingMode()) {
                BookType.TEXT -> b.settingsButton.id
                else -> b.nextButton.id
            }
        bottomBarCS.connect(infoId, ConstraintSet.END, anchorId, ConstraintSet.START)

        bottomBarCS.applyTo(b.bottomBar)
        b.bottomBar.setConstraintSet(null)
        b.bottomBar.requestLayout()
    }

    /**
     * Copies a PDF entry out of the open archive and opens it. From API 29 (Q), the copy goes
     * through MediaStore (saveExtractedPdf), which needs no storage permission for its own
     * inserts. Below that, it writes straight into the public Downloads folder, which on those
     * versions needs the external-storage write permission. An existing file with the generated
     * name is opened instead of being overwritten.
     */
    fun downloadPdf(href: String, zipEntry: ZipEntry, parentZip: ZipFile) {
        try {
            AppLogger.info("[PDF DOWNLOAD] Starting download for: $href")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveExtractedPdf(href, zipEntry, parentZip)
                return
            }

            // 1. Get the system's public Downloads directory
            val downloadsDir =
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )

            if (!downloadsDir.exists()) {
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
            // Only IOException is caught here; other exceptions propagate to the caller.
            AppLogger.error(e, "[PDF DOWNLOAD] Failed to download PDF: $href")
        }
    }
    /**
     * The navigation target that refreshPage retries in text books; which of pendingImageName,
     * pendingText or pendingPage is set decides the retry's log line. It must be non-null whenever
     * one of them is set, because refreshPage reads it with !!. onDestroyView also stores the
     * navigator's locator here when the fragment is removed.
     */
    var pendingLocator: Locator? = null
    var pendingText: String? = null
    // Remaining attempts to re-validate a pending navigation target
    var validationRetriesLeft: Int = 0

    // Set when a navigation target could not be validated before the navigator was available
    var needsValidationRetry: Boolean = false

    /**
     * Until a book is loaded, every caller sees TEXT, so the text-book branches run then.
     */
    fun getReadingMode(): BookType {
        return viewModel.uiState.value.book?.bookType
            ?: BookType.TEXT
    }

    /**
     * The cover and info pages always hide the button. In text books, the button shows only when
     * enableButton is true and isImageBook is set. In other books, it follows enableButton.
     */
    fun updateButtonVisibility( button: AppCompatImageButton, enableButton: Boolean) {
        val isHonbunFile = viewModel.href.value?.contains("book_cover.xhtml") == true ||
                viewModel.href.value?.contains("book_info.xhtml") == true

        if (isHonbunFile) {
            button.setVisible(false)
            return
        }
        if (getReadingMode() == BookType.TEXT) {
            if (enableButton && !isImageBook) {
                button.setVisible(false)
            } else {
                button.setVisible(enableButton)
            }
        } else {
            button.setVisible(enableButton)
        }
    }

    /**
     * Builds the page key stored with notes and bookmarks. Text books use takePathSegments(2, …)
     * of the current href. Image books use the navigator's href plus "#right_page" when
     * progression is strictly between 0.4 and 0.6 and "#left_page" otherwise (0.5 gives right; 0.0
     * or 0.4 give left). The fragment is kept only if imageToShortStringMap has a key equal to
     * that name's lastPathSegment. Interactive books use the current page's href, and other cases
     * give null.
     */
    fun getCurrentPageKey(): String? {
        return when (getReadingMode()) {
            BookType.TEXT -> {
                val href = viewModel.href.value ?: return null
                takePathSegments(2, href)
            }
            BookType.IMAGE -> {
                val locatorToUse = navigatorFragment?.currentLocator?.value
                val href = locatorToUse?.href?.toString()
                val progression = locatorToUse?.locations?.progression

                if (href != null && progression != null) {
                    val glossaryService = glossaryService
                    Logger.info("[Add Note] getHrefWithProgressForImageBook: href=$href, progress=$progression")
                    val baseHref = href.firstPathSegment()

                    val firstPage = if (progression > 0.4 && progression < 0.6) "#right_page" else "#left_page"
                    val newImageName = "$baseHref$firstPage"

                    // Only keep the page fragment when the indexer knows that image
                    val imageMap = glossaryService.imageToShortStringMap
                    val matchingEntryFound = imageMap.any { (src, _) ->
                        newImageName.lastPathSegment() == src
                    }

                    val resultImageName = if (matchingEntryFound) newImageName else baseHref

                    takePathSegments(2, resultImageName)
                } else {
                    null
                }
            }
            BookType.INTERACTIVE -> {
                val href = viewModel.uiState.value.currentPage?.href ?: return null
                takePathSegments(2, href)
            }
            else -> null
        }
    }

    /**
     * The view model maps the navigator's locator to a page number; the result is null while the
     * navigator or its locator is missing.
     */
    fun getCurrentPageIndex(): Int? {
        val locator = navigatorFragment?.currentLocator?.value
        return locator?.let { viewModel.getPageNumber(it) }
    }

    /**
     * True only for a progression of exactly 0.0, the start of the current resource; no locator
     * gives false.
     */
    fun isAtBookStart(): Boolean  {
        val navigator = navigatorFragment
        val locator = navigator?.currentLocator?.value
        val progress = locator?.locations?.progression
        return progress == 0.0
    }

    /**
     * Two pages are shown only in landscape with more than one column set, and never on the cover
     * or info page.
     */
    fun isDoublePageMode(): Boolean {
        val isSingle =
            viewModel.href.value?.lastSegmentBeforeHash() == "book_cover.xhtml" ||
                    viewModel.href.value?.lastSegmentBeforeHash() == "book_info.xhtml" ||
                    viewModel.settings.value.columnCount <= 1 ||
                    !isLandscape()
        return !isSingle
    }

    fun getLocatorAtProgress(progress: Float): Locator? {
        // An image book's progress runs over its pages (refreshPage), not its files: the page at
        // [progress] is in its file, a right page halfway through it.
        if (getReadingMode() == BookType.IMAGE) {
            // Example with pageCount 41: progress 0.5 gives page round(20)+1 = 21, which is spine
            // index (21−3)/2+2 = 11 at progression 0.0. Page 22 is the same item at 0.5, and pages
            // 1 and 2 are spine items 0 and 1. An index past the reading order gives null.
            // navigateImageBookPage uses the same page-to-spine mapping.
            val page = Math.round(progress * (glossaryService.pageCount - 1)) + 1
            val link = glossaryService.readingOrder.getOrNull(if (page <= 2) page - 1 else (page - 3) / 2 + 2) ?: return null
            val locator = link.toLocator()
            return locator.copy(locations = locator.locations.copy(progression = if (page > 2 && page % 2 == 0) 0.5 else 0.0))
        }
        val locator = glossaryService.getLocatorAt(progress) ?: return null
        // The last locator is pinned to the very end of its resource
        if (locator == glossaryService.locators.lastOrNull()) {
            return locator.copy(locations = locator.locations.copy(progression = 1.0))
        }
        return locator
    }

    /**
     * Copies every PDF in the archive into <temp>/epub_contents_<book id>/OEBPS/External under its
     * bare file name. Folders are flattened, so a later entry with the same name replaces an
     * earlier one. A non-empty External folder counts as done and skips the work. An entry that
     * fails is logged and skipped without stopping the rest.
     */
    @Throws(IOException::class)
    fun extractPdfFiles() {
        val book = viewModel.uiState.value.book ?: return
        val epubPath = book.filePath
        val epubFile = File(epubPath)
        val extractionDir = File(File(System.getProperty("java.io.tmpdir")), "epub_contents_${book.id}")
        val externalDir = File(extractionDir, "OEBPS/External")

        // Check if already extracted
        if (externalDir.exists() && (externalDir.listFiles()?.isNotEmpty() == true)) {
            Logger.info("✅ [PDF EXTRACTION] PDF directory already exists")
            return
        }

        var extractedCount = 0
        try {
            externalDir.mkdirs()
            ZipFile(epubFile).use { zipFile ->
            zipFile.entries().asSequence()
                .filter { it.name.lowercase().endsWith(".pdf") && !it.isDirectory }
                .forEach { pdfEntry ->
                    val pdfFileName = File(pdfEntry.name).name
                    val pdfFile = File(externalDir, pdfFileName)
                    try {
                        zipFile.getInputStream(pdfEntry).use { input ->
                            pdfFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                        extractedCount++
                    } catch (e: Exception) {
                        Logger.error(e, "❌ Failed to extract $pdfFileName")
                    }
                }
            }
            Logger.info("✅ [PDF EXTRACTION] Extracted $extractedCount PDF files")
        } catch (e: Exception) {
            Logger.error(e, "❌ [PDF EXTRACTION] Error extracting PDF files")
        }
    }

    /**
     * Submits the reader settings to the navigator and adjusts the page margins. In landscape,
     * away from the cover and info pages, the settings go as they are, and the audio bar is shown
     * when two columns are set. Otherwise the column count is forced to 1 and the audio bar is
     * hidden, and only the cover page gets the cover margin style.
     */
    fun applyPreferences() {
        val settings = buildReaderSettings()
        val isRTL = viewModel.uiState.value.book?.displaySettings?.isRightToLeft == true

        if (isLandscape() && viewModel.href.value?.lastSegmentBeforeHash() != "book_cover.xhtml" && viewModel.href.value?.lastSegmentBeforeHash() != "book_info.xhtml") {
            val preferences: EpubPreferences = buildEpubPreferences(settings)
            navigatorFragment?.submitPreferences(preferences)
            val isDoublePageMode = settings.columnCount == 2
            injectMarginOverride(isRTL, isBookCover = false)
            showAudioProgress(isDoublePageMode)
        } else {
            val modifiedSettings = settings.copy(columnCount = 1)
            val preferences: EpubPreferences = buildEpubPreferences(modifiedSettings)
            navigatorFragment?.submitPreferences(preferences)
            val isChapterOrEmptyPage = viewModel.href.value?.lastSegmentBeforeHash() == "book_cover.xhtml"
            injectMarginOverride(isRTL, isChapterOrEmptyPage)
            showAudioProgress(false)
        }
    }

    /** The WebViews in this view's hierarchy (see [WebViewScripts.findWebViews]). */
    fun findWebViews(view: View): List<WebView> = WebViewScripts.findWebViews(view).filterIsInstance<WebView>()

    /**
     * Runs the action at once on every WebView under the navigator's view; with no navigator view,
     * nothing runs.
     */
    fun forEachWebView(action: (WebView) -> Unit) {
        navigatorFragment?.view?.let { findWebViews(it) }?.forEach(action)
    }

    // Runs the action on each web view once it shows the currently selected resource
    fun forEachWebViewWithHref(action: (WebView) -> Unit) {
        // The check runs in a post to each WebView, so the action runs later on the main thread,
        // after work already queued. A WebView whose URL does not contain the current href as a
        // substring is skipped. With no current href, nothing runs.
        val href = viewModel.href.value ?: return
        navigatorFragment?.view?.let { findWebViews(it) }?.forEach { webView ->
            val callback = { isCurrentPage: Boolean -> if (isCurrentPage) action(webView) }
            webView.post { callback(webView.url?.contains(href) == true) }
        }
    }

    /**
     * Re-applies what depends on the page, the settings and the orientation. Text books stop
     * speech, update the chapter buttons and preferences, retry a pending navigation once the
     * navigator exists, then set font size, theme and one- or two-column layout on the WebViews.
     * Image books recompute progress, stop and reset page audio, re-apply preferences, load the
     * page's audio in a coroutine, and prepare each WebView (long-press off, download hook, spread
     * class) before laying out the images.
     */
    fun refreshPage() {
        highlightOverlay?.let {
            it.setSelectionRects(ArrayList())
            it.invalidate()
        }
        val settings = viewModel.settings.value
        val isDoublePageMode = settings.columnCount > 1 && isLandscape()
        val isDarkTheme = settings.theme == ReaderTheme.DARK
        val isVertical = viewModel.uiState.value.book?.displaySettings?.isVertical
        val isRTL = viewModel.uiState.value.book?.displaySettings?.isRightToLeft == true

        when (getReadingMode()) {
            BookType.TEXT -> {
                val tts = ttsHelper
                if (!tts.isAvailable) {
                    Logger.warn("TTS not available")
                } else if (tts.textToSpeech.isSpeaking) {
                    tts.textToSpeech.stop()
                    Logger.info("[TTS] Stopped")
                }
                updateNavigationButtons()
                applyPreferences()
                if (needsValidationRetry) {
                    val navigator = navigatorFragment
                    // The retry runs only when a navigator exists and retries are left, and the
                    // flag is cleared after that one attempt.
                    if (navigator != null && validationRetriesLeft > 0) {
                        if (pendingImageName != null) {
                            navigator.go(pendingLocator!!, false)
                            Logger.info("[LOCATOR] Retrying image validation after epubNavigatorFragment became available: imageName=$pendingImageName")
                        } else if (pendingText != null) {
                            navigator.go(pendingLocator!!, false)
                            validationRetriesLeft--
                            Logger.info("[LOCATOR] Retrying text validation after epubNavigatorFragment became available, text=$pendingText")
                        } else if (pendingPage != null) {
                            navigator.go(pendingLocator!!, false)
                            validationRetriesLeft--
                            Logger.info("[LOCATOR] Retrying page validation after epubNavigatorFragment became available, page=$pendingPage")
                        }
                        needsValidationRetry = false
                    }
                }
                forEachWebView(ReaderWebViewInitializer(settings.fontSizeRatio, isDarkTheme, this, isDoublePageMode))
                forEachWebViewWithHref { webView ->
                    updatePageLayout(webView, isDoublePageMode)
                }
                forEachWebViewWithHref(WebViewPageScanner(this, isDoublePageMode))
            }
            BookType.IMAGE -> {
                // Example with pageCount 41: index 10 gives (10−1)/40×100 = 22 percent in
                // single-page mode, and (11−1)/40×100 = 25 in two-page mode, where the second page
                // shown counts. The result is capped at 100.
                val pageIndex = getCurrentPageIndex() ?: 0
                val progressPercent = minOf(
                    (((if (isDoublePageMode()) pageIndex + 1 else pageIndex) - 1.0) /
                            (glossaryService.pageCount - 1.0) * 100.0).toInt(),
                    100
                )
                viewModel.updateState(pageNumber = pageIndex, progress = progressPercent)
                updatePageSlider(true, false, progressPercent)
                // Page audio stops on every refresh, and isAudioPlaying goes back to false, which
                // lets the sample-end dialog open again.
                audioHelper.stopPlayback()
                resetAudioState()
                reloadAudioControls(false, false, null)
                isAudioPlaying = false
                applyPreferences()
                updateNavigationButtons()
                viewLifecycleOwner.lifecycleScope.launch {
                    loadAudioForCurrentPage()
                }
                navigatorFragment?.view?.let { findWebViews(it) }?.forEach { webView ->
                    webView.setSelectionEnabled(false)
                    // Replaces the page's window.downloadFile with one that sends {filePath,
                    // fileName} as JSON to the AndroidDownloadFile JavaScript interface, and logs
                    // to the console when that interface is absent or the call fails.
                    webView.evaluateJavascript(
                        "// Override the downloadFile function to send messages to Android\n(function() {\n    window.downloadFile = function(filePath, fileName) {\n        try {\n            if (window.AndroidDownloadFile && typeof window.AndroidDownloadFile.onDownloadFile === 'function') {\n                window.AndroidDownloadFile.onDownloadFile(JSON.stringify({\n                    filePath: filePath,\n                    fileName: fileName\n                }));\n            } else {\n                console.error('AndroidDownloadFile interface not available');\n            }\n        } catch(e) {\n            console.error('Failed to send download request:', e);\n        }\n    };\n})();",
                        null
                    )
                    webView.setDoublePageLayout(isDoublePageMode)
                }
                // A spread lays the audio buttons out on its two pages, the cover and info page on one,
                // and shows those of its sources when known: a page mode picked on a spread brings no new ones
                if (pageLayoutTwoPage != isDoublePageMode()) applyPageLayout(isDoublePageMode())
                if (isDoublePageMode()) updateAudioButtonVisibility()
                forEachWebViewWithHref { webView ->
                    updateImagePageLayout(webView, isVertical, isRTL, isDoublePageMode)
                }
            }
            BookType.INTERACTIVE -> {
            }
            else -> {}
        }
    }

    /**
     * For right-to-left books, the active and inactive track tints of brightnessSlider are
     * swapped; other books get them as defined.
     */
    fun updateSliderTrackColors() {
        val book = viewModel.uiState.value.book
        val isRTL = book?.displaySettings?.isRightToLeft == true

        Logger.info("[Slider] Updating slider visual for RTL mode, isRTL=$isRTL")

        val slider = binding!!.brightnessSlider
        if (isRTL) {
            // Invert colors: active becomes inactive, inactive becomes active
            val activeColor = requireContext().getColor(R.color.elpr_color_slider_track_active)
            val inactiveColor = requireContext().getColor(R.color.elpr_color_slider_track_inactive)

            slider.trackActiveTintList = ColorStateList.valueOf(inactiveColor)
            slider.trackInactiveTintList = ColorStateList.valueOf(activeColor)
        } else {
            // Normal track colors
            val activeColor = requireContext().getColor(R.color.elpr_color_slider_track_active)
            val inactiveColor = requireContext().getColor(R.color.elpr_color_slider_track_inactive)

            slider.trackActiveTintList = ColorStateList.valueOf(activeColor)
            slider.trackInactiveTintList = ColorStateList.valueOf(inactiveColor)
        }
    }

    /**
     * Saves a PDF into Downloads through MediaStore, for API 29 and up, which is how downloadPdf
     * calls it. A Downloads row with the same display name is opened instead of a new one being
     * written. A null insert ends the method silently. A null output stream skips the copy but
     * still opens the new entry.
     */
    fun saveExtractedPdf(fileName: String, entry: ZipEntry, zipFile: ZipFile) {
        try {
            val displayName = generatePdfFileName(fileName)
            val values = android.content.ContentValues().apply {
                put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }

            var contentUri: Uri? = null
            val resolver = requireContext().contentResolver
            val selection = "${android.provider.MediaStore.MediaColumns.DISPLAY_NAME} = ?"
            val selectionArgs = arrayOf(displayName)

            val cursor = resolver.query(
                android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(android.provider.MediaStore.MediaColumns._ID), selection, selectionArgs, null
            )

            contentUri = cursor?.use { c ->
                if (c.moveToFirst()) {
                    val idColumn = c.getColumnIndexOrThrow(android.provider.MediaStore.MediaColumns._ID)
                    val id = c.getLong(idColumn)
                    android.content.ContentUris.withAppendedId(
                        android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, id
                    )
                } else null
            }

            if (contentUri != null) {
                Logger.info("[PDF DOWNLOAD] File already exists, opening existing file")
                openPdfFromMediaStore(contentUri)
                return
            }

            contentUri = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return

            resolver.openOutputStream(contentUri)?.use { output -> zipFile.getInputStream(entry).use { input -> input.copyTo(output) } }

            Logger.info("[PDF DOWNLOAD] Successfully downloaded with MediaStore: $displayName")
            openPdfFromMediaStore(contentUri)
        } catch (e: Exception) {
            Logger.error(e, "[PDF DOWNLOAD] Failed to download PDF with MediaStore: $fileName")
        }
    }

    /**
     * Resolved through Koin on first use; getKoin below points get() at the global Koin context,
     * which must be started before first access.
     */
    val glossaryService: ReadingOrderIndexer by lazy { get() }
    val bookmarks: app.book.BookRepository by lazy { get() }

    // Auto-hide state
    var areControlsVisible = true
    var selectedHref: String? = null

    var targetPageNumber: Int? = null

    var selectedText: SelectedText? = null
    var pendingCfiRange: String? = null
    val defaultTextTracking = 0.0
    val pageItems: List<Any> = ArrayList()
    val contentPaddingDp = 32

    /**
     * Flipped by the show-glossary menu item; onGlossaryContentChecked applies it to the pages,
     * and applyGlossaryHighlight applies it to the button.
     */
    var isGlossaryEnabled = false

    var glossaryActionBar: View? = null

    /**
     * Reader settings for the current book type; image and interactive books always use the light theme
     */
    fun buildReaderSettings(): ReaderSettings {
        return when (getReadingMode()) {
            BookType.TEXT -> viewModel.settings.value
            BookType.IMAGE, BookType.INTERACTIVE -> ReaderSettings(
                theme = ReaderTheme.LIGHT,
                columnCount = viewModel.settings.value.columnCount
            )
            else -> viewModel.settings.value
        }
    }

    fun hideBookmarkPalette() {
        ViewUtils.setVisible(binding!!.bookmarkPaletteContainer, false)
    }

    /**
     * Also drops glossaryView, so showGlossaryPopup's same-popup check then finds no open popup.
     */
    fun dismissGlossaryPopup() {
        glossaryPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        glossaryPopup = null
        glossaryView = null
    }

    fun dismissHighlightPopup() {
        highlightPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        highlightPopup = null
    }

    /** Closes the toolbar's overflow menu and the glossary menu when they are open. */
    fun dismissToolbarPopup() {
        searchPopup?.takeIf { it.isShowing }?.dismiss()
        settingsPopup?.takeIf { it.isShowing }?.dismiss()
    }

    /** After a highlight is added, changed or deleted: closes the popups, drops the selection and redraws the page. */
    fun dismissPopupsAndRefresh() {
        dismissHighlightPopup()
        dismissToolbarPopup()
        clearHighlights()
        refreshPage()
    }

    /** A colour button of the highlight palette: adds a highlight for the selection, or recolours [highlightId]. */
    fun dispatchViewEvent(view: View, highlightId: String?) {
        forEachWebViewWithHref { HighlightInjector(highlightId, this, view)(it) }
    }

    /** The delete, note and speak buttons of the highlight palette. */
    fun onTextActionClicked(view: View, highlightId: String?) {
        handleHighlightAction(view, highlightId)
    }

    /** The href of the resource the navigator shows, where speech reads. */
    fun getHrefForCurrentTTSPosition(): String? =
        navigatorFragment?.currentLocator?.value?.href?.toString()

    /** Runs [action] once the reader's view is laid out. */
    fun runWhenReady(action: Runnable) {
        // With no view, view?.post skips the action entirely.
        view?.post(action)
    }

    /** Logs why a sample book stops here and, when [showDialog], tells the reader the sample has ended. */
    fun showLimitMessage(message: String, showDialog: Boolean) {
        AppLogger.logger.info("[LIMIT] $message")
        if (showDialog) showSampleEndDialog()
    }

    /**
     * Unpacks the open book's EPUB into "<temp>/epub_contents_<bookId>", where resolvePdfFile
     * looks for the files it links to. Entries that would land outside that folder are skipped.
     */
    fun extractEpubContents() {
        val book = viewModel.uiState.value.book ?: return
        val baseDir = File(File(System.getProperty("java.io.tmpdir")), "epub_contents_${ReaderConstants.bookId}")
        // The trailing separator makes the prefix match exact: a target under epub_contents_12
        // does not pass for the base epub_contents_1.
        val basePath = baseDir.canonicalPath + File.separator
        ZipFile(File(book.filePath)).use { zip ->
            for (entry in zip.entries()) {
                val target = File(baseDir, entry.name)
                if (!target.canonicalPath.startsWith(basePath)) continue
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        FileOutputStream(target).use { output -> input.copyTo(output) }
                    }
                }
            }
        }
    }

    /** Leaves the reader: the activity it runs in is closed. */
    fun closeReader() {
        requireActivity().finish()
    }

    /** Opens the search page over the book, as the menu's search item does. */
    fun searchEpub() {
        handleMenuAction(R.id.elpr_action_search)
    }

    /** The callers' name for [setLoadingState], which also runs the loading timeout. */
    fun setLoadingStatus(status: String, isLoading: Boolean) = setLoadingState(status, isLoading)

    fun showSettingsMenu() {
        handleMenuAction(R.id.elpr_action_settings)
    }

    /** The font size is set in the reader settings sheet. */
    fun changeFontSize() {
        handleMenuAction(R.id.elpr_action_settings)
    }

    /** Plays (or pauses) the page whose audio source is [audioSrc]; null lets the page layout choose. */
    fun playAudio(audioSrc: String?) {
        val pageAudioSrcs = viewModel.noteText.value
        // A side with no audio (null, "null" or empty) is no source, so the page layout chooses.
        onClickedMp3(if (audioSrc.isNullOrEmpty() || audioSrc == "null" || pageAudioSrcs == null) null else audioSrc == pageAudioSrcs.first)
    }

    /** Drops the loaded track so the next page starts from its own audio. */
    fun resetAudioState() {
        // release drops the loaded track, and isFirstPage returns to true, the value onViewCreated
        // starts with.
        audioHelper.release()
        audioHelper.isFirstPage = true
    }

    /**
     * Resets the audio controls to not playing, with no side marked.
     */
    fun stopAudio() {
        audioHelper.stopPlayback()
        reloadAudioControls(false, false, null)
    }

    fun closeHighlightPopup() {
        dismissHighlightPopup()
        clearTextSelection()
    }

    /**
     * Inject JavaScript to find and scroll to div with id="device-container"
     */
    suspend fun scrollToDeviceContainer() {
        // Get book_info.html file
        val bookInfoPath = BookInfoHtml.ensureBookInfoHtml(
            requireContext(),
            ReaderConstants.bookId,
            bookPath,
            ReaderConstants.role
        ) ?: return

        // Update stored path
        bookPath = bookInfoPath

        // Extract styles and body content
        val (cssStylesString, htmlBodyContent) =
            BookInfoHtml.extractBookInfoContent(bookInfoPath) ?: return

        // Create scroll injection script
        val scrollScript = BookInfoHtml.createBookInfoInjectionScript(
            cssStylesString,
            htmlBodyContent,
            ".device-container",
            false
        )

        // Execute JavaScript
        binding!!.webView.postDelayed({
            // Runs on binding.webView, the fragment's own WebView, not the navigator's.
            binding!!.webView.evaluateJavascript(scrollScript, null)
        }, 300) // Delay to allow page to load
    }

    /**
     * Inject margin override for image/book_cover content
     */
    fun injectMarginOverride(keepPosition: Boolean = false, isBookCover: Boolean = false) {
        // Returns early for interactive books, and for text books except on the book cover.
        if (getReadingMode() == BookType.INTERACTIVE || (getReadingMode() == BookType.TEXT && !isBookCover)) {
            return
        }
        // Taken from buildReaderSettings, so image and interactive books keep the user's column
        // count here.
        val activeColumnCount = buildReaderSettings().columnCount
        val wasTwoColumnLandscape = activeColumnCount == 2 && isLandscape()

        // JavaScript to check if margin override is already applied
        val checkScript = """
        (function() {
            return document.getElementById('${if (isBookCover) "book-cover-margin-override" else "image-margin-override"}') !== null;
        })();
        """.trimIndent()

        // isPaginated is read now and set to false at the end, before any posted callback runs, so
        // the callbacks must use this captured value. applyTheme sets the flag to true again.
        val wasPaginated = isPaginated
        navigatorFragment?.view?.let { rootView ->
            for (webView in findWebViews(rootView)) {
                webView.post {
                    // The check result arrives as a JSON literal, so an existing style reads
                    // "true". The style is injected every time to refresh the padding, but the
                    // scroll correction runs only on the first injection into that page.
                    webView.evaluateJavascript(checkScript) { result ->
                        val alreadyInjected = result == "true"

                        // Inject override (always, to update padding for orientation changes)
                        webView.toggleMarginOverride(
                            style = if (isBookCover) MarginOverrideStyle.BOOK_COVER else MarginOverrideStyle.IMAGE,
                            log = this@ReaderFragment
                        )

                        // Adjust scroll position for 2→1 column transition
                        if (!alreadyInjected) {
                            webView.adjustScrollForColumnSwitch(
                                wasPaginated = wasPaginated,
                                wasTwoColumnLandscape = wasTwoColumnLandscape,
                                isLandscape = isLandscape(),
                                keepPosition = keepPosition,
                                log = this@ReaderFragment
                            )
                        }
                    }
                }
            }
        }
        isPaginated = false
    }

    fun isLandscape(): Boolean {
        val orientation = resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Load page content in WebView
     */
    fun loadPageContent(page: BookSummary?) {
        if (page == null) {
            AppLogger.logger.warn("No page content to load")
            return
        }

        val pageNumber = page.pageNumber
        try {
            val isBookInfo = page.href.contains("book_info.xhtml", ignoreCase = true)

            // HtmlLoadTask runs after 100 ms and the margin override after 200 ms, so the override
            // follows the content load in the message queue.
            binding!!.webView.postDelayed(
                HtmlLoadTask(1, this, page, isBookInfo),
                100
            )

            // Inject margin override when loading new chapters
            binding!!.webView.postDelayed({
                injectMarginOverride(keepPosition = false)
            }, 200) // Small delay to ensure DOM is ready

            // Update state with current page number and progress
            val progress =
                (pageNumber - 1.0) / (glossaryService.chapterCount - 1.0) * 100.0

            // Example: page 5 of 21 chapters gives (5−1)/(21−1)×100 = 20 percent, passed to the
            // view model as an Int.
            viewModel.updateState(
                pageNumber = pageNumber,
                progress = progress.toInt()
            )
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error loading page content")
        }
    }

    /**
     * Turns reader settings into Readium EPUB preferences: colours from getColors (background
     * first, then text), one or two columns, font size as a ratio, page margins of 0.5 for text
     * books and 0 otherwise, reading progression from the book's right-to-left flag, paginated
     * instead of scrolled, and spreads always on. Any other column count passes null, which leaves
     * the navigator's default. toColorInt throws on a malformed colour.
     */
    fun buildEpubPreferences(settings: ReaderSettings): EpubPreferences {
        val (backgroundHex, foregroundTextHex) = settings.getColors()

        val backgroundColor = ReadiumColor(backgroundHex.toColorInt())
        val textColor = ReadiumColor(foregroundTextHex.toColorInt())

        // Column count: 1 = paginated/single, 2 = two-page spread
        val columns = when (settings.columnCount) {
            1 -> ColumnCount.ONE
            2 -> ColumnCount.TWO
            else -> null
        }

        val pageMargins = if (getReadingMode() == BookType.TEXT) 0.5 else 0.0

        val book = viewModel.uiState.value.book
        val readingProgression = if (book?.displaySettings?.isRightToLeft == true) {
            ReadingProgression.RTL
        } else {
            ReadingProgression.LTR
        }
        return EpubPreferences(
            backgroundColor = backgroundColor,
            columnCount = columns,
            fontSize = settings.fontSizeRatio.toDouble(),
            lineHeight = null,
            paragraphSpacing = null,
            pageMargins = pageMargins,
            textColor = textColor,
            readingProgression = readingProgression,
            scroll = false,
            spread = Spread.ALWAYS
        )
    }

    /**
     * Navigate to the current page limit for image and interactive books
     */
    fun navigateImageBookPage() {
        val bookType = getReadingMode()
        val pageLimitResult = PreviewLimitParser.parse(ReaderConstants.pageLimit) ?: return
        when (bookType) {
            BookType.TEXT -> Unit

            // Image books: page 1 is the book_cover.xhtml item and page 2 the book_info.xhtml
            // item, both found by file name. Later pages sit two to a spine item from index 2.
            // Example: limit 9 gives 9−3 = 6, spine index 3+2 = 5 at progression 0.0; limit 10
            // gives 7, the same item at 0.5. An index past the reading order, or no publication,
            // leaves the reader where it is.
            BookType.IMAGE -> {
                if (!pageLimitResult.isPercentage) {
                    var pageNumber = pageLimitResult.value.toInt()
                    var locator: Locator? = null
                    val publication = publicationState?.publication
                    if (publication != null) {
                        val readingOrder = publication.readingOrder
                        if (pageNumber == 1) {
                            // Page 1 is book_cover.xhtml
                            val link = readingOrder.firstOrNull {
                                it.href.toString().lastSegmentBeforeHash() == "book_cover.xhtml"
                            }
                            if (link != null) {
                                val href = Url(link.href.toString())!!
                                locator = Locator(href = href, mediaType = MediaType.XHTML)
                            }
                        } else if (pageNumber == 2) {
                            // Page 2 is book_info.xhtml
                            val link = readingOrder.firstOrNull {
                                it.href.toString().lastSegmentBeforeHash() == "book_info.xhtml"
                            }
                            if (link != null) {
                                val href = Url(link.href.toString())!!
                                locator = Locator(href = href, mediaType = MediaType.XHTML)
                            }
                        } else {
                            // Later pages sit two per spine item, starting at spine index 2
                            pageNumber -= 3
                            val spineIndex = pageNumber / 2 + 2
                            val initialProgression = if (pageNumber % 2 == 0) 0.0 else 0.5
                            if (spineIndex >= 0 && spineIndex < readingOrder.size) {
                                val link = readingOrder[spineIndex]
                                val href = Url(link.href.toString())!!
                                locator = Locator(
                                    href = href,
                                    mediaType = MediaType.XHTML,
                                    locations = Locator.Locations(progression = initialProgression)
                                )
                            }
                        }
                    }
                    if (locator != null) {
                        // The loading state is turned on before go(), so the loading timeout runs
                        // while the page changes.
                        setLoadingStatus("Image book: Navigate to page limit", true)
                        navigatorFragment?.go(locator, false)
                    }
                }
            }

            // Interactive books only set the view model's page index to the limit.
            BookType.INTERACTIVE -> {
                if (!pageLimitResult.isPercentage) {
                    viewModel.setPageIndex(pageLimitResult.value.toInt())
                }
            }
            else -> Unit
        }
    }

    /**
     * Performs a toolbar menu item. Search, reviews and activities need a loaded book, and search
     * also needs the publication. Notes, reviews, activities and glossary replace the reader on
     * the back stack, so back returns to it (see onDestroyView). Settings opens a bottom sheet
     * that shares this view model. Bookmark shows the colour palette. Show-glossary flips
     * isGlossaryEnabled and applies it to each page once that page reports content.
     */
    fun handleMenuAction(itemId: Int) {
        when (itemId) {
            R.id.elpr_action_search -> {
                if (viewModel.uiState.value.book != null) {
                    // Get the Publication from publicationState to inject into SearchFragment
                    val publication = publicationState?.publication

                    if (publication != null) {
                        // Get displaySettings from book
                        val book = viewModel.uiState.value.book
                        val displaySettings = book?.displaySettings ?: EpubDisplaySettings()

                        DateFormatter.openSearch(this, publication, displaySettings, null)
                    } else {
                        AppLogger.logger.warn("[SEARCH] Publication is null, cannot inject into SearchFragment")
                    }
                }
            }

            R.id.elpr_action_notes -> {
                openDetailFragment(0, null)
            }

            R.id.elpr_action_bookmark -> {
                // The separator and actions appear only while a bookmark is selected, the case in
                // which toggleBookmark recolours that selection.
                ViewUtils.setVisible(binding!!.bookmarkPaletteContainer, true)

                // Show/hide separator and actions container based on selection
                if (viewModel.selection.value.isEmpty()) {
                    ViewUtils.setVisible(binding!!.bookmarkPalette.separator, false)
                    ViewUtils.setVisible(binding!!.bookmarkPalette.actionsContainer, false)
                } else {
                    ViewUtils.setVisible(binding!!.bookmarkPalette.separator, true)
                    ViewUtils.setVisible(binding!!.bookmarkPalette.actionsContainer, true)
                }

                // Set up button click listeners
                binding!!.bookmarkPalette.bookmarkButtonRed.setOnClickListener(
                    ReaderToolbarClickListener(this, 13)
                )
                binding!!.bookmarkPalette.bookmarkButtonYellow.setOnClickListener(ReaderToolbarClickListener(this, 14))
                binding!!.bookmarkPalette.bookmarkButtonBlue.setOnClickListener(ReaderToolbarClickListener(this, 15))
                binding!!.bookmarkPalette.deleteButton.setOnClickListener(ReaderToolbarClickListener(this, 16))
            }

            R.id.elpr_action_reviews -> {
                if (viewModel.uiState.value.book != null) {
                    val fragment = ReviewFragment()
                    DateFormatter.suppressReload = true
                    requireActivity().supportFragmentManager.beginTransaction().apply {
                        replace(R.id.elpr_fragment_container, fragment)
                        addToBackStack(ReaderFragment::class.java.simpleName)
                        commit()
                    }
                }
            }

            R.id.elpr_action_activities -> {
                if (viewModel.uiState.value.book != null) {
                    val fragment = ActivitiesFragment()
                    DateFormatter.suppressReload = true
                    requireActivity().supportFragmentManager.beginTransaction().apply {
                        replace(R.id.elpr_fragment_container, fragment)
                        addToBackStack(ReaderFragment::class.java.simpleName)
                        commit()
                    }
                }
            }

            R.id.elpr_action_settings -> {
                val bottomSheet = ReaderSettingsSheet().apply {
                    this.viewModel = this@ReaderFragment.viewModel
                }
                bottomSheet.show(childFragmentManager, "ReaderSettingsBottomSheet")
            }

            R.id.elpr_action_glossary -> {
                // Resolves the current href to a chapter id, then to that chapter's TOC href,
                // which the glossary screen gets as its query. An unresolved chapter passes an
                // empty string.
                val textToPass = glossaryService
                    .resolveChapterId(viewModel.href.value ?: "", null)
                    ?.let { id -> glossaryService.tocEntries.firstOrNull { it.id == id }?.href }
                    ?: ""

                // Create GlossaryFragment and pass the text
                val fragment = GlossaryFragment().apply {
                    currentQuery = textToPass
                }
                // Navigate to GlossaryFragment
                DateFormatter.suppressReload = true
                requireActivity().supportFragmentManager.beginTransaction().apply {
                    replace(R.id.elpr_fragment_container, fragment)
                    addToBackStack(ReaderFragment::class.java.simpleName)
                    commit()
                }
            }

            R.id.elpr_action_show_glossary -> {
                AppLogger.logger.info("[Glossary] Toggling glossary highlighting: isGlossaryEnabled=$isGlossaryEnabled")

                // Toggle state
                isGlossaryEnabled = !isGlossaryEnabled

                // Check each page's content before toggling glossary highlighting
                val callback: (String?) -> Unit = { result ->
                    onGlossaryContentChecked(result)
                }
                // The check's JSON reports whether the page has a body with children. Each
                // WebView's answer goes to onGlossaryContentChecked, which applies the new state
                // to all WebViews when that answer shows content.
                navigatorFragment?.view?.let { rootView ->
                    for (webView in findWebViews(rootView)) {
                        webView.evaluateJavascript(
                            "(function() {\n    try {\n        return JSON.stringify({\n            hasDocument: typeof document !== 'undefined',\n            hasBody: !!document.body,\n            hasContent: !!document.body && document.body.children.length > 0,\n            bodyTextLength: document.body ? document.body.textContent.length : 0\n        });\n    } catch (error) {\n        return JSON.stringify({ hasContent: false });\n    }\n})();"
                        ) { result ->
                            callback(result)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only when the activity handles configuration changes itself. Fullscreen follows
     * landscape, the WebView is re-anchored, and old selection rectangles are cleared after the
     * next layout. Interactive books reload the current page, an index from 1 to the chapter count
     * matched by pageNumber. The on-screen audio buttons are hidden and laid out again for the new
     * page mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-apply fullscreen mode on orientation change
        mainActivity.setFullscreen(isLandscape())
        updateControlsLayout()
        binding!!.webContainer.post {
            highlightOverlay?.setSelectionRects(ArrayList())
        }
        if (getReadingMode() == BookType.INTERACTIVE) {
            val page = viewModel.pageIndex.value
            val chapter = viewModel.chapters.value
            if (page >= 1 && page < chapter.size + 1) {
                val book = chapter.find { it.pageNumber == page }
                loadPageContent(book)
            }
        }
        ViewUtils.setVisible(binding!!.onScreenAudioPlayButtonFirstPage, false)
        ViewUtils.setVisible(binding!!.onScreenAudioPlayButtonSecondPage, false)
        applyPageLayout(isDoublePageMode())
    }

    /**
     * Cleanup - Called when view is destroyed
     */
    override fun onDestroyView() {
        // Replaced by one of the reader's own screens (search, notes, glossary...): its
        // return continues this session at the page being read, unless a pick says otherwise.
        if (isRemoving) {
            ReaderLaunchState.isReopening = true
            pendingLocator = navigatorFragment?.currentLocator?.value
        }
        // Reset orientation back to unspecified
        requireActivity().requestedOrientation =
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        binding!!.webView.destroy()

        // Cleanup TTS helper
        ttsHelper?.release()

        // Cleanup audio player helper
        audioHelper?.let { helper ->
            helper.stopPlayback()
            (helper.handler as Handler?)?.removeCallbacksAndMessages(null)
            // Pending progress callbacks on the handler are removed, so none touch views after
            // this point. Without the listener, the helper has no fragment to report to.
            helper.handler = null
            helper.listener = null
            helper.isInitialized = false
            AppLogger.logger.info("[AudioPlayerHelper] AudioPlayer deinitialized")
        }

        try {
            // Clear resources
            navigatorFragment = null
            viewModel._searchQuery.value = null

            // Only close if the service still exists
            if (publicationState != null &&
                ReadiumInitializer.instance.readiumService != null
            ) {
                AppLogger.logger.info("🧹 Closing publication: current_publication")
            }
            publicationState = null

            // Clear references
            binding!!.webContainer.removeAllViews()

            AppLogger.logger.info("🧹 Readium components cleaned up")
        } catch (e: Exception) {
            AppLogger.logger.error(e, "❌ Error cleaning up Readium components")
        }

        // Clean up auto-hide timer
        autoHideTimer?.let {
            // The loading timeout is cancelled, so its task does not run after the view is gone.
            it.cancel()
            autoHideTimer = null
        }
        super.onDestroyView()
    }

    /**
     * Unregisters the network callback that onViewCreated registered and clears both references,
     * so the next onViewCreated after reattaching registers again.
     */
    override fun onDetach() {
        super.onDetach()
        requireActivity().requestedOrientation =
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // Unregister network callback
        networkCallback?.let { callback ->
            connectivityManager?.unregisterNetworkCallback(callback)
        }
        networkCallback = null
        connectivityManager = null
    }

    /**
     * Leaves fullscreen, restores a white background and dark status-bar icons for the host
     * activity, and stores the audio state in the view model as a lambda over isAudioPlaying.
     */
    override fun onPause() {
        super.onPause()

        // Reset fullscreen mode
        mainActivity.setFullscreen(false)

        // Restore normal status bar
        val activity = mainActivity
        activity.binding.rootView.setBackgroundColor(Color.WHITE)

        val window = activity.window
        val decorView = activity.window.decorView
        val windowInsetsController = WindowInsetsControllerCompat(window, decorView)
        windowInsetsController.isAppearanceLightStatusBars = true

        viewModel.updateState(
            audioState = { isAudioPlaying }
        )
    }
    /**
     * Set from the active network's capabilities in onViewCreated.
     */
    var isOffline = false
    var isTablet = false
    /**
     * True unless the view was created again after onDestroyView marked a return from one of the
     * reader's own screens.
     */
    var isNewSession = false
    var ttsEnabled: Boolean = false
    /**
     * Strong references to the listeners, which the helpers hold only weakly, so the listeners
     * live as long as the fragment.
     */
    val ttsListener = TtsListener(this)
    val audioListener = ReaderAudioCallback(this)

    /**
     * Restores fullscreen when the controls were hidden. Orientation is set to landscape for
     * interactive books (orientationMode) and left unspecified otherwise.
     */
    override fun onResume() {
        super.onResume()
        mainActivity.setFullscreen(isImmersiveMode())
        val activity = requireActivity()
        activity.requestedOrientation = when (orientationMode().ordinal) {
            0, 1 -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            2 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Sets up the reader view in this order: device and session flags, the network callback,
     * result listeners for picks made on other screens, text-to-speech, the page-audio helper, the
     * collectors, the loader GIF, and finally loading the book when the view model has none.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A smallest width of 600 dp or more counts as a tablet.
        isTablet = requireContext().resources.configuration.smallestScreenWidthDp >= 600
        // The flag is cleared right after it is read, so the next launch counts as new unless
        // onDestroyView sets it again.
        isNewSession = !ReaderLaunchState.isReopening
        ReaderLaunchState.isReopening = false

        if (connectivityManager == null) {
            connectivityManager = requireContext().getSystemService(ConnectivityManager::class.java)
            val network = connectivityManager?.activeNetwork
            val capabilities = connectivityManager?.getNetworkCapabilities(network)
            // Offline unless the active network reports internet capability; later changes arrive
            // through the callback.
            isOffline = !(capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            val callback = NetworkStateCallback(this, 1)
            networkCallback = callback
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager?.registerNetworkCallback(request, callback)
        }

        setFragmentResultListener("locator_selected", ReaderResultListener(this, 0))
        setFragmentResultListener("page_selected", ReaderResultListener(this, 1))

        ttsHelper = AudioHelper(requireContext())
        ttsEnabled = ttsHelper.initialize()
        AppLogger.debug("[TTS] TTS available: $ttsEnabled")
        if (!ttsHelper.isAvailable) {
            AppLogger.warn("TTS not available")
        } else {
            // The helper holds the listener weakly; the ttsListener field keeps it reachable.
            ttsHelper.listener = WeakReference(ttsListener)
        }

        // The handler posts to the main looper, so progress updates can touch views; onDestroyView
        // clears it.
        val helper = AudioPlayerHelper(0)
        helper.isFirstPage = true
        helper.handler = Handler(Looper.getMainLooper())
        helper.isInitialized = true
        AppLogger.debug("[AudioPlayerHelper] AudioPlayer initialized successfully")
        audioHelper = helper
        helper.listener = WeakReference(audioListener)

        setupObservers()
        viewLifecycleOwner.lifecycleScope.launch {
            observeUiState()
        }

        binding!!.readerContainer.overScrollMode = View.OVER_SCROLL_NEVER
        binding!!.readerContainer.isVerticalScrollBarEnabled = false
        binding!!.readerContainer.isHorizontalScrollBarEnabled = false

        Glide.with(this)
            .asGif()
            .load(R.drawable.loader)
            .into(binding!!.loadingImage)

        viewLifecycleOwner.lifecycleScope.launch {
            observeLoadingState()
        }
        // Back from contents, search or another screen, the view model still holds the book.
        if (viewModel.uiState.value.book == null) viewLifecycleOwner.lifecycleScope.launch { loadReader() }
    }

    /** Loads the open book (ReaderConstants.bookId, as EbookLauncher stored it) into the view model, then its info page. */
    suspend fun loadReader() {
        // The book is loaded into the view model first, then initReaderCoroutine runs.
        LoadBookJob(viewModel, ReaderConstants.bookId)()
        initReaderCoroutine()
    }

    /**
     * Plays, pauses or resumes page audio; isFirstPage picks the side, and null lets the layout
     * decide. A press for the playing side, or null, pauses. Null with a prepared, paused track
     * resumes it. Otherwise a side and source are chosen, the source URI is mapped into the
     * unpacked book, and the file is played, reusing the prepared player when the file is the
     * same.
     */
    fun onClickedMp3(isFirstPage: Boolean?) {
        AppLogger.debug(
            "[Audio] onClickedMp3 called with isFirstPage=$isFirstPage, audioHelper.isPlaying=${audioHelper.isPlaying()}" +
                ", audioHelper.isFirstPage=${audioHelper.isFirstPage}"
        )

        // Same page clicked while playing: pause
        if ((isFirstPage == null || isFirstPage == audioHelper.isFirstPage) && audioHelper.isPlaying()) {
            val helper = audioHelper
            try {
                if (helper.isPrepared && helper.mediaPlayer.isPlaying) {
                    helper.mediaPlayer.pause()
                    helper.stopProgressUpdates()
                    val listener = helper.listener?.get()
                    if (listener != null) {
                        listener.fragment.reloadAudioControls(false, true, helper.isFirstPage)
                    }
                    AppLogger.debug("[AudioPlayerHelper] Audio paused")
                }
            } catch (e: Exception) {
                AppLogger.error(e, "[AudioPlayerHelper] Failed to pause audio")
                helper.listener?.get()?.onAudioError("Failed to pause audio: ${e.message}")
            }
            return
        }

        // Loaded but paused: resume
        if (isFirstPage == null && audioHelper.currentFilePath != null && audioHelper.isPrepared && !audioHelper.isPlaying()) {
            val helper = audioHelper
            try {
                if (helper.isPrepared && !helper.mediaPlayer.isPlaying) {
                    helper.mediaPlayer.start()
                    helper.startProgressUpdates()
                    helper.listener?.get()?.onPlaybackStarted(helper.isFirstPage)
                    AppLogger.debug("[AudioPlayerHelper] Audio resumed")
                }
            } catch (e: Exception) {
                AppLogger.error(e, "[AudioPlayerHelper] Failed to resume audio")
                helper.listener?.get()?.onAudioError("Failed to resume audio: ${e.message}")
            }
            return
        }

        var targetAudioSrcIsFirstPage = true
        val targetAudioSrc: String?
        if (isFirstPage != null) {
            targetAudioSrcIsFirstPage = isFirstPage
            targetAudioSrc = if (isFirstPage) {
                viewModel.noteText.value?.first
            } else {
                viewModel.noteText.value?.second
            }
            AppLogger.debug(
                "[Audio] onClickedMp3 with isFirstPage=$isFirstPage, targetAudioSrc=$targetAudioSrc" +
                    " with currentPageAudioSrcs = ${viewModel.noteText.value}"
            )
        } else {
            // With no side given: RTL two-page prefers the second source and LTR two-page the
            // first, each falling back to the other. In single-page mode, isLeftPage decides: RTL
            // plays the first source on a right page and the second on a left page, and LTR the
            // reverse. targetAudioSrcIsFirstPage follows the side chosen.
            val isRightToLeft = viewModel.uiState.value.book?.displaySettings?.isRightToLeft == true
            val twoPageMode = isDoublePageMode()
            val audioSrcs = viewModel.noteText.value
            if (twoPageMode && isRightToLeft) {
                targetAudioSrc = if (audioSrcs?.second != null && audioSrcs?.second != "null") {
                    audioSrcs?.second
                } else {
                    audioSrcs?.first
                }
                if (audioSrcs?.second != null && audioSrcs?.second != "null") {
                    targetAudioSrcIsFirstPage = false
                }
                AppLogger.debug(
                    "[Audio] RTL two-page mode, selected audio source = $targetAudioSrc" +
                        " with targetAudioSrcIsFirstPage = $targetAudioSrcIsFirstPage"
                )
            } else if (isRightToLeft) {
                AppLogger.debug("[Audio] RTL single page mode, audio source = $audioSrcs")
                val leftPage = isLeftPage()
                targetAudioSrcIsFirstPage = !leftPage
                targetAudioSrc = if (!leftPage) audioSrcs?.first else audioSrcs?.second
                AppLogger.debug(
                    "[Audio] RTL single page mode, selected audio source = $targetAudioSrc" +
                        " with targetAudioSrcIsFirstPage = $targetAudioSrcIsFirstPage"
                )
            } else if (twoPageMode) {
                AppLogger.debug("[Audio] LTR two-page mode, audio source = $audioSrcs")
                targetAudioSrc = if (audioSrcs?.first != null && audioSrcs?.first != "null") {
                    audioSrcs?.first
                } else {
                    audioSrcs?.second
                }
                if (audioSrcs?.first == null || audioSrcs?.first == "null") {
                    targetAudioSrcIsFirstPage = false
                }
            } else {
                targetAudioSrc = if (isLeftPage()) audioSrcs?.first else audioSrcs?.second
                if (!isLeftPage()) {
                    targetAudioSrcIsFirstPage = false
                }
            }
        }

        // The text "null" counts as no source, as in the button code.
        if (targetAudioSrc != null && targetAudioSrc != "null") {
            AppLogger.debug("[Convert Audio] Input audioSrc: $targetAudioSrc")
            // Map the audio URL onto the extracted EPUB contents in the temp directory
            val file: File? = run {
                val uri = try {
                    URI(targetAudioSrc)
                } catch (e: Exception) {
                    AppLogger.error("[Convert Audio] Invalid URI: $targetAudioSrc, error: ${e.message}")
                    return@run null
                }
                val path = uri.path
                if (path == null) {
                    AppLogger.error("[Convert Audio] URI has no path: $targetAudioSrc")
                    return@run null
                }
                // Example: the source path "/x/OEBPS/Audio/p1.mp3" maps to
                // <temp>/epub_contents_<currentBookId>/OEBPS/Audio/p1.mp3, where
                // loadAudioForCurrentPage unpacks the audio. A path without "/OEBPS/Audio/" gives
                // no file.
                val markerIndex = path.indexOf("/OEBPS/Audio/")
                if (markerIndex == -1) {
                    AppLogger.error("[Convert Audio] Marker not found in path: $path")
                    return@run null
                }
                val relativePath = path.substring(markerIndex)
                // The platform temp directory, where the book contents live.
                val tempDir = File(System.getProperty("java.io.tmpdir"))
                val contentsDir = File(tempDir, "epub_contents_" + ReaderConstants.currentBookId)
                File(contentsDir, relativePath)
            }
            val absolutePath = file?.absolutePath

            if (!absolutePath.isNullOrEmpty()) {
                AppLogger.debug("[Audio] Loading and playing audio from file: $absolutePath, isFirstPage=$targetAudioSrcIsFirstPage")
                val helper = audioHelper
                if (!helper.isInitialized) {
                    AppLogger.warn("[AudioPlayerHelper] AudioPlayer not initialized")
                    helper.listener?.get()?.onAudioError("AudioPlayer not initialized")
                } else {
                    // The side is recorded before the file checks, so the helper keeps the
                    // requested side even when the file is missing.
                    helper.isFirstPage = targetAudioSrcIsFirstPage
                    if (absolutePath.isBlank()) {
                        AppLogger.warn("[AudioPlayerHelper] Empty file path")
                        helper.listener?.get()?.onAudioError("Empty file path")
                    } else if (!File(absolutePath).exists()) {
                        AppLogger.warn("[AudioPlayerHelper] File does not exist: $absolutePath")
                        helper.listener?.get()?.onAudioError("File does not exist: $absolutePath")
                    } else {
                        try {
                            // The same prepared file resumes without being loaded again.
                            if (helper.currentFilePath == absolutePath && helper.isPrepared) {
                                if (!helper.mediaPlayer.isPlaying) {
                                    helper.play()
                                }
                            } else {
                                // The old player is released and a new one prepared
                                // asynchronously; AudioPreparedListener receives the path and side
                                // for when it is ready.
                                helper.release()
                                val player = MediaPlayer()
                                player.setDataSource(absolutePath)
                                player.prepareAsync()
                                player.setOnPreparedListener(AudioPreparedListener(helper, absolutePath, targetAudioSrcIsFirstPage))
                                player.setOnCompletionListener(AudioCompletionListener(helper, absolutePath))
                                player.setOnErrorListener(AudioErrorListener(helper))
                                helper.mediaPlayer = player
                            }
                        } catch (e: Exception) {
                            AppLogger.error(e, "[AudioPlayerHelper] Failed to load and play audio: $absolutePath")
                            helper.listener?.get()?.onAudioError("Failed to load and play audio: ${e.message}")
                        }
                    }
                }
                return
            }
            AppLogger.warn("[Audio] Failed to convert audio source to file URL: $targetAudioSrc")
            return
        }
        AppLogger.warn("[Audio] No audio source available for page")
    }

    /**
     * The popup is built through runWhenReady, after the view's queued work; without a view,
     * nothing happens.
     */
    fun showTextPopup(view: View, text: String) {
        runWhenReady(TextPopupAction(text, this, view))
    }
    // State
    val maxProgressValue = 20000.0
    // Helpers
    lateinit var fontListener: ReaderHolder

    var chapterList: List<String> = emptyList()
    /**
     * Koin lookups in this class, get() and inject(), use the global context, which must be
     * started before the first lookup.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    /**
     * Handle highlight menu actions - delete, edit, or speak
     */
    fun handleHighlightAction(actionView: View, highlightId: String?){
        when (actionView.id) {
            // Delete asks for confirmation, and BookmarkTaskRunner carries the id to the confirm
            // button. The popups are closed and the page refreshed right away, whatever the
            // answer.
            R.id.deleteButton -> {
                if(!highlightId.isNullOrEmpty()) {

                    val confirmDialog = ConfirmDialogFragment().apply {
                        titleText = this@ReaderFragment.getString(R.string.elpr_delete_confirmation)
                        contentText = this@ReaderFragment.getString(R.string.elpr_delete_highlight_confirmation_message)
                        positiveButtonText = this@ReaderFragment.getString(R.string.elpr_delete)
                        positiveCallback = BookmarkTaskRunner(1, this@ReaderFragment, highlightId)
                        cancelable = true
                    }

                    confirmDialog.showInFragment(this)
                }

                dismissPopupsAndRefresh()
            }
            R.id.editButton -> {
                if(!highlightId.isNullOrEmpty()) {

                    // Editing needs the highlight in the view model's list, and an unknown id does
                    // nothing. Escaped quotes in the stored text are turned back into plain quotes
                    // for the dialog.
                    val highlight = viewModel.highlights.value.find { it.highlightId == highlightId } ?: return

                    val dialog = NoteDialogFragment().apply {
                        mode = AlertType.EDIT_HIGHLIGHT
                        content = highlight.content.highlight?.replace("\\\"", "\"") ?: ""
                        initialText = highlight.note
                        onSave = NoteSaveCallback(
                            this@ReaderFragment,
                            highlightId,
                            1
                        )
                    }

                    dialog.showInFragment(this)

                    return
                }

                // Without an id, the button adds a note for the current selection, anchored at the
                // navigator's current href. It needs the selection content captured earlier and
                // logs otherwise.
                val href = getHrefForCurrentTTSPosition()

                if (bookmarkManager == null || audioSource == null || href == null) {
                    AppLogger.warn("[HIGHLIGHT] No selection content available for highlight")
                    return
                }

                val dialog = NoteDialogFragment().apply {
                    mode = AlertType.ADD
                    content = bookmarkManager!!.highlight?.replace("\\\"", "\"") ?: ""
                    initialText = null
                    onSave = NoteSaveCallback(
                        this@ReaderFragment,
                        href,
                        0
                    )
                }

                dialog.showInFragment(this)
            }
            R.id.ttsButton -> {
                // Speaks the stored highlight's text, or the current selection's text when there
                // is no id, then closes the popups.
                if(!highlightId.isNullOrEmpty()) {
                    val noteItem = viewModel.highlights.value.find { it.highlightId == highlightId } ?: return
                    val speakAction = TtsSpeakAction(
                        ttsHelper,
                        noteItem.content.highlight,
                        null,
                        0
                    )

                    if (!ttsHelper.isAvailable) {
                        AppLogger.warn("TTS not available")
                    } else {
                        speakAction.invoke()
                    }
                    dismissPopupsAndRefresh()
                    return
                }

                if (bookmarkManager == null) {
                    AppLogger.warn("[HIGHLIGHT] No selection content available for highlight")
                    return
                }
                val speakAction = TtsSpeakAction(
                    ttsHelper,
                    bookmarkManager!!.highlight,
                    null,
                    0
                )

                if (!ttsHelper.isAvailable) {
                    AppLogger.warn("TTS not available")
                } else {
                    speakAction.invoke()
                }
                dismissPopupsAndRefresh()
            }
        }
    }

    /**
     * Start text-to-speech for first/second page, or stop it if that page is already being spoken
     */
    fun speakPage(isFirstPage: Boolean) {
        // A second press for the side being spoken stops the speech. A press for the other side,
        // or when nothing is speaking, speaks that side's text from locatorPair.
        if(isFirstPage == ttsHelper.currentIsFirstPage) {
            var isSpeaking = false
            if (!ttsHelper.isAvailable) {
                AppLogger.warn("TTS not available")
            } else {
                isSpeaking = ttsHelper.textToSpeech.isSpeaking
            }
            if (isSpeaking) {
                if (!ttsHelper.isAvailable) {
                    AppLogger.warn("TTS not available")
                } else if (ttsHelper.textToSpeech.isSpeaking) {
                    ttsHelper.textToSpeech.stop()
                    AppLogger.debug("[TTS] Stopped")
                }
                return
            }
        }

        val text = if (isFirstPage) {
            AppLogger.debug("[TTS] Speaking first page text with text = " + viewModel.locatorPair.value?.first)
            viewModel.locatorPair.value?.first
        }
        else {
            AppLogger.debug("[TTS] Speaking second page text with text = " + viewModel.locatorPair.value?.second)
            viewModel.locatorPair.value?.second
        }
        if (!text.isNullOrEmpty()) {
            val speakAction = TtsSpeakAction(ttsHelper, text, isFirstPage, 0)

            if (!ttsHelper.isAvailable) {
                AppLogger.warn("TTS not available")
            } else {
                speakAction.invoke()
            }
        } else {
            AppLogger.warn("[TTS] No text available to speak on page")
        }
    }

    fun openImageInGallery(imageUri: Uri) {
        try {
            val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(imageUri, "image/png")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            try {
                startActivity(viewIntent)
            } catch (e: ActivityNotFoundException) {
                // Fallback to any gallery/photos app
                val galleryIntent = Intent(Intent.ACTION_VIEW).apply {
                    type = "image/*"
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    startActivity(galleryIntent)
                } catch (_: ActivityNotFoundException) {
                    AppLogger.error("[IMAGE DOWNLOAD] No gallery app available")
                }
            }
        } catch (e: Exception) {
            AppLogger.exception(e, "[IMAGE DOWNLOAD] Failed to open image in gallery")
        }
    }

    /**
     * Refreshes the audio controls after playback changes. Nothing happens once the view is gone,
     * so nothing touches the binding then. Text books tint the three bar buttons with the theme
     * colour, and other books with the mp3 tint. The rest of the update is posted to the root view
     * through AudioControlsUpdater.
     */
    fun reloadAudioControls(
        isPlaying: Boolean,
        resumeAfterUpdate: Boolean = true,
        existingFirst: Boolean? = null
    ) {
        AppLogger.debug("[TTS] reloadAudioControls called, isPlaying=" + isPlaying + ", isFirstPage=" + existingFirst)

        if(view == null) {
            AppLogger.warn("[TTS] reloadAudioControls: view is null, skipping update")
            return
        }
        if(getReadingMode() == BookType.TEXT) {
            binding!!.zoomOutButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_color_theme))
            binding!!.shareButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_color_theme))
            binding!!.prevButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_color_theme))
        }
        else {
            binding!!.zoomOutButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_mp3_tint))
            binding!!.shareButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_mp3_tint))
            binding!!.prevButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_mp3_tint))
        }

        binding!!.root.post(AudioControlsUpdater(this, existingFirst, isPlaying, resumeAfterUpdate))
    }

    /**
     * Builds the glossary menu popup and stores it in settingsPopup, which dismissToolbarPopup
     * closes. The show/hide entry appears only when the book enables the glossary, and then
     * allowFontChange picks its icon and label: true shows "hide glossary" and false "view
     * glossary". The entry's first two children must stay an ImageView and a TextView, or the
     * casts throw.
     */
    fun showGlossaryMenu() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.elpr_popup_glossary_menu, null)
        glossaryView = view
        val actionSearchGlossary = view.findViewById<LinearLayout>(R.id.action_glossary)
        val actionShowHideGlossary = view.findViewById<LinearLayout>(R.id.action_show_glossary)

        ViewUtils.setVisible(actionSearchGlossary, true)
        ViewUtils.setVisible(actionShowHideGlossary, viewModel.uiState.value.book?.displaySettings?.enableGlossary ?: false)

        if(viewModel.uiState.value.book?.displaySettings?.enableGlossary != true) {
            allowFontChange = false
        }
        else if(allowFontChange) {
            val img = actionShowHideGlossary.getChildAt(0) as ImageView
            val text = (actionShowHideGlossary.getChildAt(1) as TextView)
            img.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.elpr_ic_hide_glossary, null)) // Setting glossary show
            text.text = getString(R.string.elpr_hide_glossary)
        }
        else {
            val img = actionShowHideGlossary.getChildAt(0) as ImageView
            val text = (actionShowHideGlossary.getChildAt(1) as TextView)
            img.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.elpr_ic_show_glossary, null)) // Setting glossary hide
            text.text = getString(R.string.elpr_view_glossary)
        }

        actionSearchGlossary.setOnClickListener(ReaderToolbarClickListener(this, 0))

        actionShowHideGlossary.setOnClickListener(ReaderToolbarClickListener(this, 1))

        // Measure the view
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val width = view.measuredWidth
        val height = view.measuredHeight

        settingsPopup = PopupWindow(
            view,
            width,
            height,
            true
        ).apply {
            setBackgroundDrawable(null)
            isOutsideTouchable = true
            isTouchable = true
            elevation = 4f
            animationStyle = android.R.style.Animation_Dialog
        }
    }

    /**
     * Applies the current theme. It colours the activity's search bar, sets the status-bar icons
     * (light only for the dark theme), and colours the root, toolbar title, info text and the "bg"
     * layers of the toolbar and bottom-bar backgrounds. It then submits new navigator preferences
     * and swaps the logo on the book info page. refreshPage runs last, so the page layout follows
     * the new preferences.
     */
    fun applyTheme() = with(binding!!) {
        val settings = buildReaderSettings()
        val theme = settings.theme
        val colors = settings.getColors()
        val backgroundColor = Color.parseColor(colors.first)
        val textColor = Color.parseColor(colors.second)

        // Update search bar colors
        mainActivity.binding.textView.setBackgroundColor(backgroundColor)

        // Update status bar icon appearance
        val activity = mainActivity
        val isLight = theme != ReaderTheme.DARK
        val window = activity.window
        val decorView = activity.window.decorView
        val keyboardController = KeyboardController(decorView)
        val sdkInt = Build.VERSION.SDK_INT
        val insetsController = if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsControllerCompat(window, decorView)
        } else if (sdkInt >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat(window, decorView)
        } else if (sdkInt >= Build.VERSION_CODES.O) {
            WindowInsetsControllerCompat(window, decorView)
        } else {
            WindowInsetsControllerCompat(window, decorView)
        }
        insetsController.setAppearanceLightStatusBars(isLight)

        root.setBackgroundColor(backgroundColor)
        toolbar.setTitleTextColor(textColor)
        infoView.setTextColor(textColor)

        // Update the background color of GradientDrawable
        (toolbar.background as? LayerDrawable)
            ?.findDrawableByLayerId(R.id.bg)
            ?.let { it as? GradientDrawable }
            ?.setColor(backgroundColor)

        (bottomControlBar.background as? LayerDrawable)
            ?.findDrawableByLayerId(R.id.bg)
            ?.let { it as? GradientDrawable }
            ?.setColor(backgroundColor)

        // Apply epub preferences
        val epubPreferences = buildEpubPreferences(settings)
        navigatorFragment?.submitPreferences(epubPreferences)

        // Marks the layout as paginated for the next injectMarginOverride, which then sets it to
        // false.
        isPaginated = true

        val isNightMode = theme == ReaderTheme.DARK

        val href = viewModel.href.value
        
        // Update logo for book info pages
        if (href != null && href.lastSegmentBeforeHash().contains("book_info.xhtml")) {
            val logoUpdateScript = BookInfoHtml.createLogoUpdateScript(requireContext(), isNightMode)
            if (logoUpdateScript.isNotEmpty()) {
                when (getReadingMode()) {
                    BookType.WEBTOON, BookType.BOOK -> {
                        forEachWebViewWithHref { webView ->
                            webView.evaluateJavascript(logoUpdateScript, null)
                        }
                    }
                    // In text books the logo script goes to binding.webView after 100 ms instead.
                    BookType.TEXT -> {
                        webView.postDelayed({ webView.evaluateJavascript(logoUpdateScript, null) }, 100)
                    }
                    else -> {}
                }
            }
        }
        
        refreshPage()
    }

    /* =========================
   Save an image into Pictures and open it in a gallery app
   ========================= */
    fun saveImageToGallery(bytes: ByteArray) {
        // Writes PNG bytes as a new MediaStore image named with the current milliseconds, under
        // Pictures when RELATIVE_PATH exists (API 29 and up), then opens it. A failed insert is
        // logged. A null output stream skips the write but still opens the entry.
        try {
            val context = requireContext()
            val resolver = context.contentResolver

            val fileName = "image_${System.currentTimeMillis()}.png"

            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }

            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (uri == null) {
                AppLogger.error("[IMAGE DOWNLOAD] Failed to create MediaStore entry")
                return
            }

            resolver.openOutputStream(uri)?.use { out -> out.write(bytes); out.flush() }

            openImageInGallery(uri)

        } catch (e: Exception) {
            AppLogger.exception(e, "[IMAGE DOWNLOAD] Failed to save image to gallery")
        }
    }

    /** Starts the view model collectors (see [ReaderLaunchBlock]) for the view's lifetime. */
    fun setupObservers() {
        viewLifecycleOwner.lifecycleScope.launch(block = ViewLifecycleStartedCollector(this))
    }

    /** Keeps the toolbar title on the open book's title. */
    suspend fun observeUiState() {
        // collect does not return while the scope is active, so onViewCreated launches this in its
        // own coroutine.
        viewModel.uiState.collect { state -> updateTitle(state) }
    }

    /** Shows the loader animation while the view model is loading. */
    suspend fun observeLoadingState() {
        // The binding may be null when an emission arrives, so the loader is only reached through
        // binding?.
        viewModel.isLoading.collect { loading ->
            binding?.let { ViewUtils.setVisible(it.loadingImage, loading) }
        }
    }

    /** The screen is fullscreen while the reader's controls are hidden. */
    fun isImmersiveMode(): Boolean = !controlsVisible

    /** Orientations the reader asks for: the first two leave it to the system. */
    enum class OrientationMode { AUTO, SENSOR, LANDSCAPE }

    /** Interactive books are shown in landscape only (as their setup does). */
    fun orientationMode(): OrientationMode =
        if (getReadingMode() == BookType.INTERACTIVE) OrientationMode.LANDSCAPE else OrientationMode.AUTO

    /**
     * Whether the page shown in single-page mode is the left page of its spread. As in
     * [getCurrentPageKey], a progression strictly between 0.4 and 0.6 is the right page.
     */
    fun isLeftPage(): Boolean {
        // No locator counts as a left page.
        val progression = navigatorFragment?.currentLocator?.value?.locations?.progression ?: return true
        return !(progression > 0.4 && progression < 0.6)
    }

    /** Drops the current text selection, in the pages and in the overlay. */
    fun clearTextSelection() {
        selectedText = null
        highlightOverlay?.let {
            it.setSelectionRects(ArrayList())
            it.invalidate()
        }
        // The script clears each page's DOM selection on every navigator WebView, not only the
        // current one.
        forEachWebView { webView ->
            webView.evaluateJavascript("(function() { var s = window.getSelection(); if (s) s.removeAllRanges(); })();", null)
        }
    }

    /**
     * Sets the page slider to the reading progress in percent (as the progress collector does):
     * [page] when given, else the current progress; then updates the page text.
     */
    fun updatePageSlider(hasSelection: Boolean, animate: Boolean, page: Int?) {
        val b = binding ?: return
        val slider = b.pageSlider
        slider.valueFrom = 0f
        slider.valueTo = 100f
        // Example: a page value of 130 is shown as 100%, and −5 as 0%.
        slider.value = (page ?: viewModel.progress.value).toFloat().coerceIn(0f, 100f)
        b.pageInfoText.text = "${slider.value.toInt()}%"
        updatePageText(hasSelection)
    }

    /** Shows the toolbar buttons that the open book's display settings allow. */
    fun refreshMenuState() {
        val b = binding ?: return
        val settings = viewModel.uiState.value.book?.displaySettings ?: return
        ViewUtils.setVisible(b.searchButton, settings.enableSearch)
        ViewUtils.setVisible(b.fontButton, settings.enableFontSize)
        ViewUtils.setVisible(b.themeButton, settings.enableThemeSetting)
    }

    /** Brings the page text, chapter buttons and audio buttons up to the current page. */
    fun refreshPageState() {
        if (binding == null) return
        updatePageText(false)
        updateNavigationButtons()
        updateAudioButtonVisibility()
    }

    /** Logs what the user did in the reader; [important] actions at info level, others at debug. */
    fun logUserAction(action: String, important: Boolean) {
        if (important) AppLogger.logger.info("[USER] $action") else AppLogger.debug("[USER] $action")
    }

    /** Enables or disables the chapter buttons from the 1-based chapter index. */
    fun updateNavigationButtons() {
        val b = binding ?: return
        val index = viewModel.pageIndex.value
        val count = viewModel.chapters.value.size
        // The left button goes back a chapter and the right one forward (see ReaderToolbarClickListener).
        val canGoBack = index > 1
        val canGoForward = index < count
        b.leftNavButton.isEnabled = canGoBack
        b.leftNavButton.alpha = if (canGoBack) 1.0f else 0.3f
        b.rightNavButton.isEnabled = canGoForward
        b.rightNavButton.alpha = if (canGoForward) 1.0f else 0.3f
    }

    /** Lays a text page out for one or two columns. */
    fun updatePageLayout(webView: WebView, isDoublePageMode: Boolean) {
        WebViewScripts.setMiddleLineEnabled(webView, isDoublePageMode)
        webView.setDoublePageLayout(isDoublePageMode)
    }

    /**
     * Sizes the page images, then centres them from their measured heights (WebViewCallbackPoster);
     * a page that has its margin override already keeps it, unless the book is vertical.
     */
    fun updateImagePageLayout(webView: WebView, isVertical: Boolean?, isRTL: Boolean, isDoublePageMode: Boolean) {
        val isCover = viewModel.href.value?.lastSegmentBeforeHash() == "book_cover.xhtml"
        val checkScript = "(function() { return document.getElementById('${if (isCover) "book-cover-margin-override" else "image-margin-override"}') !== null; })();"
        webView.post(WebViewCallbackPoster(webView, this, checkScript, isDoublePageMode, isVertical == true, isRTL, isCover))
    }

    /**
     * Reads the audio sources and image names of the pages shown (see AddToPendingDeletesContinuation),
     * once the book's audio files are unpacked where onClickedMp3 plays them from.
     */
    suspend fun loadAudioForCurrentPage() {
        // withContext suspends until the extraction on the IO dispatcher is done, so the page scan
        // starts only after the audio files exist. The scan runs back on the caller's dispatcher.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { ExtractAudioCoroutine(this@ReaderFragment).run() }
        val scan = AddToPendingDeletesContinuation(this, false, false, isDoublePageMode())
        forEachWebViewWithHref { webView -> scan(webView) }
    }

    /** Text selection in a page: on, or off so a long press does nothing. */
    fun WebView.setSelectionEnabled(enabled: Boolean) {
        isLongClickable = enabled
        // A long-click listener that returns true consumes the press, so the WebView starts no
        // text selection; null restores the default behaviour.
        setOnLongClickListener(if (enabled) null else View.OnLongClickListener { true })
    }

    /** Marks the page body for a two-page spread, or takes the mark off. */
    fun WebView.setDoublePageLayout(enabled: Boolean) {
        // classList.toggle with a second argument forces the class on or off, here from the
        // interpolated true or false.
        evaluateJavascript(
            "(function() { if (document.body) document.body.classList.toggle('double-page', $enabled); })();",
            null
        )
    }

    /**
     * Result of the content check run by the glossary toggle: once a page has content, its glossary
     * words are marked (or unmarked) and tappable as [isGlossaryEnabled] says.
     */
    fun onGlossaryContentChecked(result: String?) {
        // evaluateJavascript hands the JSON string back as a JSON string literal.
        val hasContent = try {
            // JSONTokener unwraps the quoted result to the object's text. A null result, read as
            // the text "null", decodes to JSONObject.NULL, which is not a String, so it counts as
            // no content; so does malformed JSON.
            val decoded = org.json.JSONTokener(result ?: "null").nextValue() as? String
            decoded != null && org.json.JSONObject(decoded).optBoolean("hasContent", false)
        } catch (e: Exception) {
            false
        }
        if (!hasContent) {
            AppLogger.logger.warn("[Glossary] Page has no content yet, glossary highlighting not applied")
            return
        }
        forEachWebView { webView ->
            WebViewScripts.setGlossaryHighlight(webView, isGlossaryEnabled)
            WebViewScripts.installTapListener(webView, isGlossaryEnabled)
        }
        applyGlossaryHighlight()
    }

    /** Shows on the glossary button whether glossary words are marked. */
    fun applyGlossaryHighlight() {
        // The button shows as selected when either glossary flag is on.
        binding?.glossaryPopupButton?.isSelected = isGlossaryEnabled || allowFontChange
    }

    /** Reads a glossary headword aloud. */
    fun speakHeadword(word: String, scope: kotlinx.coroutines.CoroutineScope) {
        if (!ttsHelper.isAvailable) {
            AppLogger.warn("TTS not available")
            return
        }
        // The speech starts in the given scope, so it does not run if that scope is cancelled
        // first.
        scope.launch { TtsSpeakAction(ttsHelper, word, true, 0).invoke() }
    }

    /** Opens the book search with a glossary headword as its query. */
    fun searchHeadword(query: String, scope: kotlinx.coroutines.CoroutineScope) {
        val publication = publicationState?.publication ?: run {
            AppLogger.logger.warn("[SEARCH] Publication is null, cannot search for $query")
            return
        }
        val displaySettings = viewModel.uiState.value.book?.displaySettings ?: EpubDisplaySettings()
        scope.launch { DateFormatter.openSearch(this@ReaderFragment, publication, displaySettings, query) }
    }

    /**
     * Sets loading state and manages the loading timeout timer
     */
    fun setLoadingState(reason: String?, isLoading: Boolean) {
        AppLogger.debug("[LOADING] setLoadingState: " + isLoading+ " - " + reason)
        // A chapter that is still loading (isLoadingChapter) keeps loading on, even when the
        // caller passes false.
        val loading = isLoading || isLoadingChapter

        viewModel.setLoading(loading)

        if (loading) {
            // Restart the loading timeout timer
            autoHideTimer?.cancel()
            // java.util.Timer runs PageTimerTask once on its own background thread, after
            // maxProgressValue × 1000 = 20,000,000 ms. Each new loading call cancels the previous
            // timer first, so only one is pending.
            autoHideTimer = Timer().also { timer ->
                timer.schedule(PageTimerTask(this), (maxProgressValue * 1000).toLong())
            }
        } else {
            autoHideTimer?.cancel()
            autoHideTimer = null
        }
    }
}
