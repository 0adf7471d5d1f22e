package hk.obnelor.elibraryplusreader.presentation.reader

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.lifecycleScope
import app.background.ViewUtils
import app.bookinfo.AudioHelper
import app.bookinfo.AudioPlayerHelper
import app.bookinfo.BookInfoHtml
import app.epub.ReaderConstants
import app.network.NetworkStateCallback
import app.di.ComponentAccessor
import app.errors.ErrorLogger
import reader.highlight.HighlightContent
import app.logging.AppLogger
import app.readium.ReadiumPublicationData
import app.reader.ReaderUiState
import app.reader.ReaderViewModel
import app.reader.ui.BaseBindingFragment
import app.util2.CommonUtils
import com.ralravik.eclass.R
import java.io.File
import java.io.IOException
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.zip.ZipFile
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.ExperimentalReadiumApi
import org.readium.r2.shared.publication.Locator
import reader.epub.BookType
import ui.ReaderBinding

// This file holds the first of seven parts of the ReaderFragment class. It covers the sample
// book limit check, handling of PDF downloads, loading of book content, and the glossary popup.
// Members used here but declared in other parts:
//   fun showSampleEndDialog()
//   fun navigateImageBookPage()
//   fun showLimitMessage(message: String, flag: Boolean)
//   fun getReadingMode(): BookType
//   fun isDoublePageMode(): Boolean
//   fun getViewModel(): ReaderViewModel
//   fun updateAudioButtonVisibility()
//   fun updateButtonVisibility(button: AppCompatImageButton, visible: Boolean)
//   fun downloadPdf(path: String, entry: ZipEntry, file: ZipFile)
//   fun extractEpubContents()
//   fun dismissToolbarPopup()
//   suspend fun scrollToDeviceContainer()
@OptIn(ExperimentalReadiumApi::class)
@SuppressLint("ClickableViewAccessibility")
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
class ReaderFragment :
    BaseBindingFragment<ReaderBinding> (ReaderBindingInflater),
    ComponentAccessor {

    private lateinit var bookSettings: NoteContextNavigation
    private var startLocator: Locator? = null
    private var currentLocator: Locator? = null // Track current locator
    private var currentHref: String? = null // Store current href
    private var pendingImageName: String? = null
    private var currentLabel: String? = null
    private var pendingPage: Int? = null
    private var lastPageIndex: Int = 0
    private var audioEnabled: Boolean = false

    private lateinit var audioSource: String
    private var bookmarkManager: HighlightContent? = null

    private var isAudioPlaying: Boolean = false
    private var firstLoad: Boolean = false

    private var autoHideTimer: Timer? = null
    private var currentPage: Int = 0

    private var bookPath: String? = null
    private var isFirstLoad: Boolean = false
    private var isImageBook: Boolean = false
    private var isAudioPlaying2: Boolean = false
    private var isLoadingChapter: Boolean = false

    private var searchPopup: PopupWindow? = null
    private var currentPage2: Int = 0

    private var settingsPopup: PopupWindow? = null
    private var lastPageNumber: Int? = null // Track the last lastPageNumber value
    private var toolbarView: View? = null // Reference to current toolbar view

    private var pendingPageCount: Int? = null // Store pending pageCount update

    private var glossaryView: View? = null // Glossary popup view reference

    private var ttsHelper: AudioHelper? = null

    private var firstPageNumber: Int? = null // Track the first pageNumber value
    private var audioHelper: AudioPlayerHelper? = null

    private var lastPageEnd: Int? = null // Track the last pageEnd value

    private var highlightOverlay: SelectionHandlesView? = null

    private var bottomBar: View? = null

    private var highlightPopup: PopupWindow? = null // Track the highlight popup window

    private var lastUpdateTime = 0L

    private var glossaryPopup: PopupWindow? = null // Glossary popup window

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: NetworkStateCallback? = null

    private var isInitialized = false // Track initialization

    private var publicationState: ReadiumPublicationData? = null
    private var navigatorFragment: EpubNavigatorFragment? = null
    private lateinit var currentLocator2: Locator

    private val viewModel: ReaderViewModel by viewModel()

    private val glossaryServiceInstance: Any by inject()

    private val bookmarksInstance: Any by inject()

    private var controlsVisible = true // Track if controls are visible
    private val maxPopupWidth = 986f
    private val density = 650f

    private var allowFontChange = true

    private val scaleFactor: Double = 10.0

    private val imageExtensions = CommonUtils.listOfAll(
        ".jpg", ".jpeg", ".png", ".gif", ".webp", ".svg")

    private var isPaginated = true

    private val layoutMode = 0x32

    private val pageSelectedListener = PageChangeListener(this)

    private val sliderState = SelectionActionCallback()

    private val debounceMillis: Long = 300L

    private val fragmentCallback = ReaderFragmentCallback(this)

    private val fragmentListener = ReaderFragmentListener(this)

    companion object {
        @JvmStatic
        fun setButtonState(isEnabled: Boolean, alpha: Float, fontSettingsButton: AppCompatImageButton, iconColor: Int) {
            fontSettingsButton.isEnabled = isEnabled
            fontSettingsButton.alpha = alpha
            fontSettingsButton.imageTintList = ColorStateList.valueOf(iconColor)
        }

        fun generatePdfFileName(originalPdfSrc: String): String {
            // A source without "/" is used whole.
            val safeName = originalPdfSrc.substringAfterLast("/", originalPdfSrc)
            val timeStampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val formattedDate = timeStampFormat.format(Date())
            val extension = safeName.substringAfterLast(".", "")
            val nameWithoutExt = safeName.substringBeforeLast(".", safeName)
            // The result looks like "1_<yyyyMMdd_HHmmss>.pdf". Two calls within the same second
            // for the same source give the same name.
            val suggestedName = "${nameWithoutExt}_$formattedDate.$extension"
            AppLogger.logger.info("[PDF DOWNLOAD] Generated file name: $suggestedName")
            return suggestedName
        }
        @JvmStatic
        fun showPageIndicator(pageIndicator: TextView, currentPage: Int, lastPageNumber: Int) {
            // Pages count from 1. Zero or a negative value hides the indicator rather than showing
            // "0 / n".
            if (currentPage >= 1) {
                pageIndicator.text = "$currentPage / $lastPageNumber"
                ViewUtils.setVisible(pageIndicator, true)
            } else {
                ViewUtils.setVisible(pageIndicator, false)
            }
        }
        @JvmStatic
        fun getMimeType(path: String): String {
            // Matching ignores case. A path without a dot is compared as a whole and normally
            // falls to octet-stream.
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

            // Only the first "../" is stripped. "../External/TA/1.pdf" becomes
            // "<temp>/epub_contents_<bookId>/OEBPS/External/TA/1.pdf". Any further ".." is left
            // for fileInsideBase to reject.
            return if (pdfSrc.startsWith("../")) {
                // Direct relative path handling
                val relativePath = pdfSrc.substringAfter("../") // "External/TA/1.pdf"
                // The base is the parent directory of a new temp file. Both branches build the
                // same "epub_contents_<bookId>" directory, so they must stay in step.
                val baseDir =
                    File(File.createTempFile("dummy", null).parentFile, "epub_contents_${ReaderConstants.bookId}")
                val filePath = File(baseDir, "OEBPS/$relativePath")
                AppLogger.logger.info("[Convert PDF] Built file path for relative path: ${filePath.absolutePath}")
                fileInsideBase(baseDir, filePath)
            } else {
                // URI-based path handling
                val uri: URI = try {
                    URI(pdfSrc)
                } catch (e: Exception) {
                    AppLogger.logger.error("[Convert PDF] Invalid URI: $pdfSrc, error: ${e.message}")
                    return null
                }

                // Opaque URIs have no path and end here with null.
                val path = uri.path ?: run {
                    AppLogger.logger.error("[Convert PDF] URI has no path: $pdfSrc")
                    return null
                }

                val marker = "/OEBPS/External/"
                // The first occurrence of the marker wins, and everything before it (scheme, host,
                // prefix folders) is dropped.
                val index = path.indexOf(marker)
                if (index == -1) {
                    AppLogger.logger.error("[Convert PDF] Marker not found in path: $path")
                    return null
                }

                // The leading slash is kept. File(baseDir, "/OEBPS/External/TA/1.pdf") still joins
                // it under baseDir, giving ".../epub_contents_<bookId>/OEBPS/External/TA/1.pdf".
                val relativePath = path.substring(index) // "/OEBPS/External/TA/1.pdf"
                val baseDir =
                    File(File.createTempFile("dummy", null).parentFile, "epub_contents_${ReaderConstants.bookId}")
                fileInsideBase(baseDir, File(baseDir, relativePath))
            }
        }

        @Throws(IOException::class)
        private fun fileInsideBase(baseDir: File, file: File): File? {
            // canonicalPath touches the file system and can throw IOException, which is why this
            // and resolvePdfFile declare it.
            val basePath = baseDir.canonicalPath
            val filePath = file.canonicalPath
            // Appending the separator means only entries strictly below baseDir pass. The base
            // directory itself is rejected, and so is a sibling such as "epub_contents_12" when
            // the base is "epub_contents_1". Canonical paths resolve any ".." segments first, so
            // "OEBPS/../../x" is judged by where it really lands.
            if (!filePath.startsWith(basePath + File.separator)) {
                AppLogger.logger.error("[Convert PDF] Path outside book contents: ${file.path}")
                return null
            }
            return file
        }
    }

    fun showAudioProgress(isVisible: Boolean) {
        val heightForAudioProgressView = binding.pageNumberView.height.toFloat()
        AppLogger.logger.info("[Audio] showAudioProgressBar isVisible=$isVisible, heightForAudioProgressView=$heightForAudioProgressView")
        // Before layout the height is 0, so nothing is animated or updated until the view has been
        // measured.
        if (heightForAudioProgressView <= 0) return

        binding.topCard.animate()
            .translationY(if (isVisible) 0f else binding.topCard.height.toFloat())
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .start()

        // Branches follow the declaration order of the book types
        when (getReadingMode().ordinal) {
            0 -> {
                // Show the per-page audio buttons when the page has audio
                val firstPageAudio = viewModel.locatorPair.value?.first
                // Each audio button is shown only when its page has non-empty audio in
                // locatorPair.
                updateButtonVisibility(binding.onScreenAudioPlayButtonFirstPage, !firstPageAudio.isNullOrEmpty())

                val secondPageAudio = viewModel.locatorPair.value?.second
                updateButtonVisibility(binding.onScreenAudioPlayButtonSecondPage, !secondPageAudio.isNullOrEmpty())
            }
            1 -> {
                // For this book type, the on-screen buttons are hidden while the progress view is
                // visible and recomputed when it hides.
                if (isVisible) {
                    ViewUtils.setVisible(binding.onScreenAudioPlayButtonFirstPage, false)
                    ViewUtils.setVisible(binding.onScreenAudioPlayButtonSecondPage, false)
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
    private fun showGlossaryPopup(rect: Rect, wordKey: String, glossaryLookupKey: String) {
        // Look up glossary item by key on the current page
        AppLogger.logger.info("[Glossary] Showing popup for key: $wordKey, text: $glossaryLookupKey, rect: $rect")
        val glossaries = viewModel.uiState.value.glossaries
        if (glossaries.isEmpty()) {
            AppLogger.logger.warn("[Glossary] Glossaries not loaded or empty, cannot show popup.")
            return
        }
        // bookTitle is treated as the current page href here.
        val currentPageHref = viewModel.bookTitle.value // Safely get href
        if (currentPageHref == null) {
            AppLogger.logger.warn("[Glossary] Current page href is null, cannot show popup.")
            return
        }
        // Both hrefs are normalized before comparing. The first entry matching page and key wins.
        val glossaryItem = glossaries.find {
            CommonUtils.normalizeHref(it.href) == CommonUtils.normalizeHref(currentPageHref) &&
                it.key == wordKey
        }
        if (glossaryItem == null) {
            AppLogger.logger.warn("[Glossary] No glossary item found for key: $wordKey")
            return
        }

        // Only dismiss the current popup if a different item is being opened
        val isPopupShowing = (glossaryPopup?.isShowing == true)
        val currentGlossaryWordingTextView = glossaryView?.findViewById<TextView>(R.id.wordingTextView)
        val currentGlossaryText = currentGlossaryWordingTextView?.text?.toString()
        val newGlossaryText = "${glossaryItem.wording} (${glossaryItem.partOfSpeech.label})"
        AppLogger.logger.info("[Glossary] Checking if same popup is already showing: existing='${currentGlossaryText}', new='${newGlossaryText}'")
        // The comparison is by displayed text only. Another entry with the same wording and part
        // of speech counts as already showing and does not reopen.
        if (isPopupShowing && currentGlossaryText == newGlossaryText) {
            // If the same popup is already showing, do not dismiss or reopen
            AppLogger.logger.info("[Glossary] Same glossary popup already showing, skipping")
            return
        }
        // The toolbar popup is closed only when a new glossary popup will actually be shown.
        dismissToolbarPopup()

        // Create custom view for glossary popup using XML layout
        val definition = glossaryItem.translation ?: ""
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
            viewModel.speakHeadword(
                glossaryItem.wording,
                viewLifecycleOwner.lifecycleScope
            )
        }
        searchButton.setOnClickListener {
            viewModel.searchHeadword(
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
        val parentView = binding.root
        // Calculate popup position (below the long-pressed word, kept inside the parent)
        val density = requireContext().resources.displayMetrics.density
        // rect is scaled by display density before positioning. With density 2 and rect.left 50
        // the popup starts at x = 100 px. It is then clamped to 0..(root width − popup width).
        val popupX = (rect.left * density).toInt()
            .coerceIn(0, parentView.width - popupWidth0)
        // The 100 offset is added before scaling, so it moves with density: rect.top 40 at density
        // 2 gives y = 280 px. Only the bottom edge is capped.
        val popupY = ((rect.top + 100) * density).toInt()
            .coerceAtMost(parentView.height - popupHeight0)

        // Kept so the next call can read the showing popup's text for the duplicate check above.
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
    private fun checkSampleLimit(currentPage: Int): Pair<Boolean, Boolean> {
        // Detect book type
        val bookType = getReadingMode()

        if (!ReaderConstants.isSampleBook) {
            return Pair(false, false) // Not a sample book, no limit checks
        }

        // Fetch sample limits and get the max page/limit
        val maxLimit = ErrorLogger.getPageLimit(ReaderConstants.sampleLimit) ?: return Pair(
            false,
            false
        ) // Could not parse limit

        // Do NOT handle percentage-based limits
        if (maxLimit.isPercentage) return Pair(false, false)

        // toInt truncates, so a limit of 10.9 becomes page 10.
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
            // Both book types navigate back to the allowed page. Interactive books also show the
            // limit message first.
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

    private fun handleDownload(url: String, fileName: String) {
        try {
            AppLogger.logger.info("[Download] Handling file download: $url -> $fileName")

            // The check ignores case, but a URL with a query or fragment after ".pdf" is skipped.
            if (!url.lowercase().endsWith(".pdf")) {
                AppLogger.logger.info("[Download] Not a PDF file, skipping: $url")
                return
            }

            // Contents are extracted first so that resolvePdfFile can find the PDF on disk. The
            // bytes passed on, however, come from the EPUB archive entry.
            extractEpubContents()

            val existingFile = resolvePdfFile(url)
            if (existingFile == null || !existingFile.exists()) {
                AppLogger.logger.warn("[Download] PDF file not found: $url")
                return
            }

            AppLogger.logger.info("[Download] Found PDF file: ${existingFile.absolutePath}")

            val book = viewModel.uiState.value.book ?: return
            val zipFile = ZipFile(book.filePath)

            val relativePath = url.substringAfter("../")
            // "../External/TA/1.pdf" becomes "OEBPS/External/TA/1.pdf". The entry is matched by
            // case-insensitive suffix and the first match is used.
            val fullPath = if (relativePath.startsWith("External/")) "OEBPS/$relativePath" else relativePath
            val zipEntry = zipFile.entries().asSequence().find { entry ->
                entry.name.endsWith(fullPath, ignoreCase = true) ||
                        entry.name.endsWith(url, ignoreCase = true)
            }
            if (zipEntry == null) {
                AppLogger.logger.warn("[Download] PDF not found in EPUB: $url")
                return
            }

            downloadPdf(url, zipEntry, zipFile)

        } catch (e: Exception) {
            AppLogger.logger.exception(e, "[Download] Failed to handle file download: $url")
        }
    }

    private suspend fun loadBookContent() {
        // Ensure book_info.xhtml exists if possible
        val bookInfoPath = BookInfoHtml.ensureBookInfoHtml(
            requireContext(),
            ReaderConstants.bookId,
            bookPath,
            ReaderConstants.readerSettings,
        )
        // When no book info page can be ensured, bookPath keeps its previous value and nothing is
        // injected.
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
                val href = viewModel.bookTitle.value
                // The fragment is stripped so "book_info.xhtml#top" still matches.
                if (href != null && CommonUtils.stripFragment(href).endsWith("book_info.xhtml")) {
                    val navigatorView = navigatorFragment?.view
                    if (navigatorView != null) {
                        // Every WebView under the navigator gets the script, each posted for the
                        // current href.
                        for (webView in WebViewScripts.findWebViews(navigatorView)) {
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

    private fun updateTitle(state: ReaderUiState) {
        // Update toolbar title from the book
        try {
            // A null book leaves the current title unchanged.
            state.book?.let { book ->
                binding.toolbar.title = book.title
            }
        } catch (e: Exception) {
            AppLogger.logger.exception(e, "Error in updateUI")
        }
    }

}
