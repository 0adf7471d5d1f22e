package hk.obnelor.elibraryplusreader.presentation.reader

import app.activities.ActivitiesFragment
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Handler
import android.view.View
import android.widget.PopupWindow
import androidx.core.graphics.toColorInt
import androidx.core.view.WindowInsetsControllerCompat
import app.reader.ui.BaseBindingFragment
import com.ralravik.eclass.R
import component.ComponentAccessor
import app.epub.ReaderConstants
import content.BookSummary
import databinding.FragmentReaderBinding
import app.download.HtmlLoadTask
import app.glossary.GlossaryFragment
import app.bookinfo.AudioPlayerHelper
import app.bookinfo.BookInfoHtml
import app.bookinfo.ReadingOrderIndexer
import helper.TTSHelper
import java.util.Timer
import logging.AppLogger
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import reader.epub.ReaderSettings
import reader.epub.ReaderTheme
import navigation.DateFormatter
import navigation.PageLimitUtils
import app.network.NetworkStateCallback
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.preferences.Color as ReadiumColor
import org.readium.r2.navigator.preferences.ColumnCount
import org.readium.r2.navigator.preferences.ReadingProgression
import org.readium.r2.navigator.preferences.Spread
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import app.readium.ReadiumInitializer
import app.readium.ReadiumPublicationData
import app.review.ui.ReviewFragment
import selection.SelectedText
import ui.ViewUtils
import util.HrefUtils
import app.reader.ReaderViewModel

/**
 * ReaderFragment - EPUB content viewer with integrated toolbar navigation
 *
 * - WebView-based content rendering with Readium
 * - Toolbar controls for search, notes, bookmark, reviews, activities, settings and glossary
 */
class ReaderFragment : BaseBindingFragment<FragmentReaderBinding>(),
    ComponentAccessor {

    val viewModel: ReaderViewModel by lazy { ServiceLocator.readerViewModel }
    val glossaryService: ReadingOrderIndexer by lazy { ServiceLocator.readingOrderIndexer }
    private val bookmarks: Bookmarks by lazy { ServiceLocator.bookmarks }

    private var highlightOverlay: HighlightOverlay? = null

    // State management
    private var publicationState: ReadiumPublicationData? = null
    private var isImageBook = false
    private var pendingPageCount = 0

    // Auto-hide state
    private var areControlsVisible = true
    private var autoHideTimer: Timer? = null

    private var ttsHelper: TTSHelper? = null

    private var currentPage = 0

    private var selectedHref: String? = null

    private var navigatorFragment: EpubNavigatorFragment? = null
    private var pendingPage: Int? = null
    private var targetPageNumber: Int? = null

    // Audio state
    private var isAudioPlaying = false

    private var isFirstLoad = true

    private var audioHelper: AudioPlayerHelper? = null
    private var currentLocator: Locator? = null

    private var selectedText: SelectedText? = null
    private var currentLocator2: Locator? = null
    private var glossaryPopup: PopupWindow? = null
    private var settingsPopup: PopupWindow? = null

    private var bookPath: String? = null
    private var lastPageNumber: Int? = null
    private var firstPageNumber: Int? = null
    private val maxPopupWidth = 200f
    private val density = 16f
    private val defaultTextTracking = 0.0
    private val pageItems: List<Any> = ArrayList()
    private val contentPaddingDp = 32

    private var highlightPopup: PopupWindow? = null
    private var glossaryView: View? = null

    private var isPaginated = false
    private var isGlossaryEnabled = false

    // Network state monitor
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: NetworkStateCallback? = null

    private var isInitialized = false
    private var glossaryActionBar: View? = null

    /**
     * Reader settings for the current book type; image and interactive books always use the light theme
     */
    fun buildReaderSettings(): ReaderSettings {
        // Image and interactive books keep only the user's column count. Every other setting falls
        // back to the ReaderSettings defaults with the light theme.
        return when (getReadingMode()) {
            BookType.TEXT -> viewModel.settings.value
            BookType.IMAGE, BookType.INTERACTIVE -> ReaderSettings(
                theme = ReaderTheme.LIGHT,
                columnCount = viewModel.settings.value.columnCount
            )
        }
    }

    fun hideBookmarkPalette() {
        ViewUtils.setVisible(binding.bookmarkPaletteContainer, false)
    }

    fun dismissGlossaryPopup() {
        glossaryPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Both references are cleared even when the popup was already hidden, so repeated calls
        // change nothing further.
        glossaryPopup = null
        glossaryView = null
    }

    fun dismissHighlightPopup() {
        highlightPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Cleared even when the popup was not showing, so a later call finds nothing to dismiss.
        highlightPopup = null
    }

    fun closeHighlightPopup() {
        // The popup is dismissed first, then the selection it acted on is cleared.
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
            ReaderConstants.bookFormat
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
        binding.webView.postDelayed({
            // The 300 ms delay lets the page load before the script runs.
            binding.webView.evaluateJavascript(scrollScript, null)
        }, 300) // Delay to allow page to load
    }

    /**
     * Inject margin override for image/book_cover content
     */
    fun injectMarginOverride(keepPosition: Boolean = false, isBookCover: Boolean = false) {
        // Interactive books never get the override. Text books get it only for the cover.
        if (getReadingMode() == BookType.INTERACTIVE || (getReadingMode() == BookType.TEXT && !isBookCover)) {
            return
        }
        val activeColumnCount = buildReaderSettings().columnCount
        // Read at call time, before any posted callback runs, so the scroll adjustment sees the
        // layout that was active when the override was requested.
        val wasTwoColumnLandscape = activeColumnCount == 2 && isLandscape()

        // JavaScript to check if margin override is already applied
        val checkScript = """
        (function() {
            return document.getElementById('${if (isBookCover) "book-cover-margin-override" else "image-margin-override"}') !== null;
        })();
        """.trimIndent()

        // Captured now because the callbacks below run later, after isPaginated has already been
        // reset to false at the end of this method.
        val wasPaginated = isPaginated
        navigatorFragment?.view?.let { rootView ->
            for (webView in findWebViews(rootView)) {
                webView.post {
                    // The result arrives as a JSON value, so a boolean true comes back as the
                    // string "true".
                    webView.evaluateJavascript(checkScript) { result ->
                        val alreadyInjected = result == "true"

                        // Inject override (always, to update padding for orientation changes)
                        webView.toggleMarginOverride(
                            style = if (isBookCover) MarginOverrideStyle.BOOK_COVER else MarginOverrideStyle.IMAGE,
                            log = this@ReaderFragment
                        )

                        // Adjust scroll position for 2→1 column transition
                        if (!alreadyInjected) {
                            // The scroll is adjusted only on the first injection. Once the style
                            // element exists, repeat calls just refresh the padding.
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
        // Reset as soon as the scripts are queued. The pending callbacks rely on the wasPaginated
        // copy, not on this field.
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

            // The load task is posted at 100 ms and the margin override at 200 ms on the same
            // view, so the override runs after the load task.
            binding.webView.postDelayed(
                HtmlLoadTask(1, this, page, isBookInfo),
                100
            )

            // Inject margin override when loading new chapters
            binding.webView.postDelayed({
                // The 200 ms delay gives the DOM time to be ready before the override is injected.
                injectMarginOverride(keepPosition = false)
            }, 200) // Small delay to ensure DOM is ready

            // Update state with current page number and progress
            val progress =
                (pageNumber - 1.0) / (glossaryService.chapterCount - 1.0) * 100.0

            // Progress spreads pages 1..chapterCount over 0..100. With 11 chapters, page 1 gives
            // 0, page 6 gives 50 and page 11 gives 100. With a single chapter the division is
            // 0.0/0.0, which is NaN, and toInt() turns that into 0.
            viewModel.updateState(
                pageNumber = pageNumber,
                progress = progress.toInt()
            )
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Error loading page content")
        }
    }

    fun buildEpubPreferences(settings: ReaderSettings): EpubPreferences {
        val (backgroundHex, foregroundTextHex) = settings.getColors()

        val backgroundColor = ReadiumColor(backgroundHex.toColorInt())
        val textColor = ReadiumColor(foregroundTextHex.toColorInt())

        // Column count: 1 = paginated/single, 2 = two-page spread
        val columns = when (settings.columnCount) {
            // Any column count other than 1 or 2 maps to null, which leaves the column count unset
            // in the Readium preferences.
            1 -> ColumnCount.ONE
            2 -> ColumnCount.TWO
            else -> null
        }

        // Only text books get page margins. Image and interactive pages use none.
        val pageMargins = if (getReadingMode() == BookType.TEXT) 0.5 else 0.0

        val book = viewModel.uiState.value.book
        val readingProgression = if (book?.displaySettings?.isRightToLeft == true) {
            ReadingProgression.RTL
        } else {
            ReadingProgression.LTR
        }
        // Content is always paginated, never scrolled, and spreads are always requested. The
        // column count decides how many pages show.
        return EpubPreferences(
            backgroundColor = backgroundColor,
            columnCount = columns,
            fontSize = settings.fontSizeRatio,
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
        // Nothing happens when no page limit resolves. Percentage limits are ignored for both
        // image and interactive books.
        val pageLimitResult = PageLimitUtils.resolve(ReaderConstants.pageLimit) ?: return
        when (bookType) {
            BookType.TEXT -> Unit

            BookType.IMAGE -> {
                if (!pageLimitResult.isPercentage) {
                    var pageNumber = pageLimitResult.value.toInt()
                    var locator: Locator? = null
                    val publication = publicationState?.publication
                    if (publication != null) {
                        val readingOrder = publication.readingOrder
                        // Pages 1 and 2 are found by file name, not by position. If that file is
                        // missing from the reading order, no navigation happens.
                        if (pageNumber == 1) {
                            // Page 1 is book_cover.xhtml
                            val link = readingOrder.firstOrNull {
                                HrefUtils.fileName(it.href.toString()) == "book_cover.xhtml"
                            }
                            if (link != null) {
                                // The !! throws if the href string does not parse as a Url.
                                val href = Url(link.href.toString())!!
                                locator = Locator(href = href, mediaType = MediaType.XHTML)
                            }
                        } else if (pageNumber == 2) {
                            // Page 2 is book_info.xhtml
                            val link = readingOrder.firstOrNull {
                                HrefUtils.fileName(it.href.toString()) == "book_info.xhtml"
                            }
                            if (link != null) {
                                val href = Url(link.href.toString())!!
                                locator = Locator(href = href, mediaType = MediaType.XHTML)
                            }
                        } else {
                            // Later pages sit two per spine item, starting at spine index 2
                            pageNumber -= 3
                            // Pages from 3 on sit two per spine item, starting at spine index 2,
                            // after the shift by 3. Page 3 gives spine 2 at progression 0.0, page
                            // 4 gives spine 2 at 0.5, and page 5 gives spine 3 at 0.0.
                            val spineIndex = pageNumber / 2 + 2
                            val initialProgression = if (pageNumber % 2 == 0) 0.0 else 0.5
                            // A page past the end of the reading order leaves locator null, so no
                            // navigation happens.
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
                        log("Image book: Navigate to page limit", true)
                        // Jumps to the locator without animation.
                        navigatorFragment?.go(locator, false)
                    }
                }
            }

            BookType.INTERACTIVE -> {
                if (!pageLimitResult.isPercentage) {
                    viewModel.setPageIndex(pageLimitResult.value.toInt())
                }
            }
        }
    }

    fun handleMenuAction(itemId: Int) {
        when (itemId) {
            R.id.elpr_action_search -> {
                // Search needs both a loaded book and an open publication. Without a publication
                // it only logs a warning.
                if (viewModel.uiState.value.book != null) {
                    // Get the Publication from publicationState to inject into SearchFragment
                    val publication = publicationState?.publication

                    if (publication != null) {
                        // Get displaySettings from book
                        val book = viewModel.uiState.value.book
                        // Search falls back to default display settings when the book has none.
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
                ViewUtils.setVisible(binding.bookmarkPaletteContainer, true)

                // Show/hide separator and actions container based on selection
                if (viewModel.selection.value.isEmpty()) {
                    ViewUtils.setVisible(binding.panel.separator, false)
                    ViewUtils.setVisible(binding.panel.actionsContainer, false)
                } else {
                    ViewUtils.setVisible(binding.panel.separator, true)
                    ViewUtils.setVisible(binding.panel.actionsContainer, true)
                }

                // Set up button click listeners
                binding.panel.firstActionButton.setOnClickListener {
                    // The listeners are set again each time the palette opens, replacing the
                    // previous ones.
                    removeBookMark()
                }
                binding.panel.secondActionButton.setOnClickListener {
                    addBookmark()
                    hideBookmarkPalette()
                }
                binding.panel.thirdActionButton.setOnClickListener {
                    addHighlight(HighlightStyle.HIGHLIGHT)
                    hideBookmarkPalette()
                }
                binding.panel.fourthActionButton.setOnClickListener {
                    removeHighlight()
                }
            }

            R.id.elpr_action_reviews -> {
                if (viewModel.uiState.value.book != null) {
                    val fragment = ReviewFragment()
                    // The flag is set before the transaction in each of the navigations to another
                    // screen.
                    DateFormatter.suppressReload = true
                    requireActivity().supportFragmentManager.beginTransaction().apply {
                        replace(R.id.elpr_fragment_container, fragment)
                        // Added to the back stack under this class's name, so Back returns to the
                        // reader.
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
                // A null title is passed as an empty string, and an unresolved chapter gives an
                // empty query.
                val textToPass = glossaryService
                    .resolveChapterId(viewModel.bookTitle.value ?: "", null)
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
                // Logs the value before it is toggled below.
                AppLogger.logger.info("[Glossary] Toggling glossary highlighting: isGlossaryEnabled=$isGlossaryEnabled")

                // Toggle state
                isGlossaryEnabled = !isGlossaryEnabled

                // Check each page's content before toggling glossary highlighting
                val callback: (String?) -> Unit = { result ->
                    onGlossaryContentChecked(result)
                }
                navigatorFragment?.view?.let { rootView ->
                    for (webView in findWebViews(rootView)) {
                        // This runs once per WebView found, so onGlossaryContentChecked is called
                        // once per page view. With no WebView the flag still flips but no check
                        // runs. The result is a JSON-encoded string, and the catch branch reports
                        // hasContent as false.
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-apply fullscreen mode on orientation change
        requireMainActivity().setFullscreen(isLandscape())
        updateControlsLayout()
        binding.webContainer.post {
            highlightOverlay?.clearHighlights()
        }
        if (getReadingMode() == BookType.INTERACTIVE) {
            val page = viewModel.pageIndex.value
            val chapter = viewModel.chapters.value
            // Only page indexes 1 through chapter.size are reloaded. If no chapter has that
            // pageNumber, loadPageContent logs a warning and returns.
            if (page >= 1 && page < chapter.size + 1) {
                val book = chapter.find { it.pageNumber == page }
                loadPageContent(book)
            }
        }
        // Both on-screen audio buttons are hidden on every configuration change.
        ViewUtils.setVisible(binding.onScreenAudioPlayButtonFirstPage, false)
        ViewUtils.setVisible(binding.onScreenAudioPlayButtonSecondPage, false)
        applyPageLayout(isDoublePageMode())
    }

    /**
     * Cleanup - Called when view is destroyed
     */
    override fun onDestroyView() {
        // Reset orientation back to unspecified
        requireActivity().requestedOrientation =
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        binding.webView.destroy()

        // Cleanup TTS helper
        ttsHelper?.release()

        // Cleanup audio player helper
        audioHelper?.let { helper ->
            helper.stop()
            (helper.handler as Handler?)?.removeCallbacksAndMessages(null)
            // Pending callbacks are removed before the handler reference is dropped, so nothing
            // already queued runs against the stopped player.
            helper.handler = null
            helper.listener = null
            helper.isInitialized = false
            AppLogger.logger.info("[AudioPlayerHelper] AudioPlayer deinitialized")
        }

        try {
            // Clear resources
            navigatorFragment = null
            viewModel.mutableSearchQuery.value = null

            // Only close if the service still exists
            if (publicationState != null &&
                ReadiumInitializer.Companion.requireInstance().readiumService != null
            ) {
                AppLogger.logger.info("🧹 Closing publication: current_publication")
            }
            // Cleared whether or not the service check passes. That check only decides whether the
            // log line is written.
            publicationState = null

            // Clear references
            binding.webContainer.removeAllViews()

            AppLogger.logger.info("🧹 Readium components cleaned up")
        } catch (e: Exception) {
            AppLogger.logger.error(e, "❌ Error cleaning up Readium components")
        }

        // Clean up auto-hide timer
        autoHideTimer?.let {
            it.cancel()
            autoHideTimer = null
        }
        // super.onDestroyView() comes last because the steps above still use binding.
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        requireActivity().requestedOrientation =
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        // Unregister network callback
        networkCallback?.let { callback ->
            connectivityManager?.unregisterNetworkCallback(callback)
        }
        // Both references are cleared even when no callback was registered.
        networkCallback = null
        connectivityManager = null
    }

    override fun onPause() {
        super.onPause()

        // Reset fullscreen mode
        requireMainActivity().setFullscreen(false)

        // Restore normal status bar
        val activity = requireMainActivity()
        activity.binding.mainContainer.setBackgroundColor(Color.WHITE)

        val window = activity.window
        val decorView = activity.window.decorView
        val windowInsetsController = WindowInsetsControllerCompat(window, decorView)
        windowInsetsController.isAppearanceLightStatusBars = true

        // A lambda is passed, so isAudioPlaying is read when the lambda is invoked, not when
        // onPause runs.
        viewModel.updateState(
            audioState = { isAudioPlaying }
        )
    }
}
