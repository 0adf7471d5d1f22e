/*
 * Opens a book's publication off the main thread and, on success, builds a Readium EPUB navigator
 * inside the given ReaderFragment, reading and writing many of that fragment's fields as shared
 * state. The flow runs in a fixed order: reset the old views and navigator, choose the initial
 * locator, build a configuration with JavaScript interfaces and a highlight template, install a
 * fragment factory, then add the navigator into webContainer. After that it starts content
 * loading, attaches the highlight listener, applies stored highlights and indexes glossary terms.
 * PageChangeListener later reads fields set here, such as lastPageIndex.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import app.util2.CommonUtils.secondPathSegment
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import app.book2.Book
import reader.epub.BookType
import files.BookFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.epub.EpubNavigatorFactory
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.html.HtmlDecorationTemplate
import org.readium.r2.navigator.html.HtmlDecorationTemplates
import org.readium.r2.shared.ExperimentalReadiumApi
import app.readium.ErrorResult
import app.readium.SuccessResult
import readium.openPublication
import ui.ReaderBinding
import app.util2.CommonUtils
import app.background.ViewUtils

/**
 * Opens the publication and sets up the EPUB navigator inside the [ReaderFragment].
 */
class NavigatorSetupCoroutine(
    private val bookFile: BookFile,
    private val bookData: Book,
    private val readerFragment: ReaderFragment?
) {

    /**
     * Suspends while the publication opens, then does all view and fragment work after resuming.
     * It must therefore be called from a context where those changes are allowed, such as the
     * fragment's main-thread lifecycle scope. The fragment must be non-null, because every access
     * uses !!.
     */
    @OptIn(ExperimentalReadiumApi::class)
    suspend fun invoke() {
        // Only the opening runs on the IO dispatcher. withContext returns to the caller's context
        // before the view changes, the fragment transaction and commitNow below, which must not
        // run on a background thread.
        val result = withContext(Dispatchers.IO) {
            // Open the publication off the main thread
            openPublication(bookData, bookFile, true)
        }

        // Only the two result kinds handled here lead to any work. If opening fails, nothing else
        // below happens.
        when (result) {
            is ErrorResult -> {
                val errorMessage = "[Readium Navigator] Failed to open publication: ${result.message}"
                AppLogger.logger.error(errorMessage)
                // Passing false with the failure text ends the loading state without building a
                // navigator.
                readerFragment!!.setLoadingStatus("Failed to open publication: ${result.message}", false)
            }
            is SuccessResult -> {
                // This is stored first because the publication used below is read back from
                // publicationState, not taken straight from the result.
                readerFragment!!.publicationState = result.publication
                // Hide the WebView
                ViewUtils.setVisible((readerFragment!!.binding as ReaderBinding).webView, false)
                
                // Hide the web container and remove its existing views
                (readerFragment!!.binding as ReaderBinding).webContainer.visibility = View.INVISIBLE
                (readerFragment!!.binding as ReaderBinding).webContainer.removeAllViews()

                // Reset navigator fragment before creating new one
                readerFragment!!.navigatorFragment = null

                // The search query is cleared before the null check, so an absent publication
                // leaves it null instead of holding a value from an earlier book.
                readerFragment!!.viewModel._searchQuery.value = null
                // Ensure [Publication] is set before proceeding
                val publication = readerFragment!!.publicationState?.publication
                if (publication != null) {
                    // Notify the view model with the loaded [Publication]
                    readerFragment!!.viewModel._searchQuery.value = publication
                    // Use the pending Locator first, then fall back to the last requested locator
                    val pendingLocator = readerFragment!!.pendingLocator
                    // lastRequestLocator is read only so it can be logged. The selection below
                    // reads currentLocator directly.
                    val lastRequestLocator = readerFragment!!.currentLocator

                        AppLogger.logger.log("[Locator] pendingLocator: $pendingLocator, lastRequestLocator: $lastRequestLocator")

                    // pendingLocator wins when it is set. For example, pending P with current C
                    // gives P, while pending null with current C gives C. It is cleared at once,
                    // so a later invoke cannot reuse it.
                    val locatorToUse = pendingLocator ?: readerFragment!!.currentLocator
                    readerFragment!!.pendingLocator = null // Clear it after use

                    // Check if the initial locator is the last requested locator; a first open
                    // (no locator) has no place to check, and its first page ends its loading.
                    if (locatorToUse != null && locatorToUse == readerFragment!!.currentLocator) {
                        // This block runs only when there is a locator and it equals
                        // currentLocator. That happens when pendingLocator is null or equals
                        // currentLocator; a distinct pending locator skips it. Inside,
                        // locatorToUse is known to be non-null, so its safe calls never
                        // short-circuit.
                        AppLogger.logger.log("[Locator] Using lastRequestLocator for initial navigation: ${readerFragment!!.currentLocator}")
                        // Any non-zero value here stops PageChangeListener.onPageChanged from
                        // calling setLoadingStatus with false on the next page change. The NONE
                        // branch puts it back to 0.
                        readerFragment!!.lastPageIndex = 3
                        when (readerFragment!!.getReadingMode()) {
                            BookType.IMAGE -> {
                                readerFragment!!.currentLocator = locatorToUse
                                    // The image name comes from the href through
                                    // secondPathSegment. If that gives null or an empty string,
                                    // the locator's highlight text is stored as the label instead
                                    // of a pending image name.
                                    val imageName = (locatorToUse?.href.toString()).secondPathSegment()
                                    if (imageName?.isNotEmpty() == true) {
                                        readerFragment!!.pendingImageName = imageName
                                    } else {
                                        readerFragment!!.currentLabel = locatorToUse?.text?.highlight
                                    }
                            }
                            BookType.TEXT -> {
                                readerFragment!!.currentLocator = locatorToUse
                                // For text books, the target is stored as a page number from the
                                // view model, to be used once the navigator has laid out its
                                // pages.
                                locatorToUse?.let { locator ->
                                    readerFragment!!.pendingPage = readerFragment!!.viewModel.getPageNumber(locator)
                                }
                            }
                            // With 0 restored, the first onPageChanged calls setLoadingStatus with
                            // false, so loading ends on the first page.
                            BookType.NONE -> {
                                // No locator navigation needed
                                readerFragment!!.lastPageIndex = 0
                            }
                            else -> {}
                        }
                    }

                    // Build configuration first to register JavaScript interfaces
                    val configuration = EpubNavigatorFragment.Configuration()
                    // Each interface name becomes a JavaScript global in the navigator's pages.
                    // Each one gets its own ReaderActionCallback with a different integer
                    // argument. These must be registered before the factory is created, because
                    // the configuration is passed to it.
                    configuration.registerJavascriptInterface("AndroidWebView", ReaderActionCallback(readerFragment!!, 7))
                    if (readerFragment!!.getReadingMode() == BookType.TEXT) {
                        // The glossary-link and text-selection interfaces are registered only in
                        // TEXT mode, so scripts in image books do not see them.
                        configuration.registerJavascriptInterface("AndroidGlossaryLink", ReaderActionCallback(readerFragment!!, 8))
                        configuration.registerJavascriptInterface("AndroidTextSelection", ReaderActionCallback(readerFragment!!, 9))
                        configuration.registerJavascriptInterface("AndroidSelectionOverlay", ReaderActionCallback(readerFragment!!, 10))
                    }
                    configuration.registerJavascriptInterface("AndroidDownloadFile", ReaderActionCallback(readerFragment!!, 11))

                    // The fragment's sliderState serves as the action-mode callback for text
                    // selection in the navigator's web views.
                    configuration.selectionActionModeCallback = readerFragment!!.sliderState
                    // Highlight decorations are drawn as boxes at 30% opacity. For example, a tint
                    // of Color.RED gives rgba(255, 0, 0, 0.3), and a style that is not a Highlight
                    // falls back to yellow, giving rgba(255, 255, 0, 0.3).
                    configuration.decorationTemplates = HtmlDecorationTemplates {
                        // Highlights are drawn as tinted boxes
                        set(
                            Decoration.Style.Highlight::class,
                            HtmlDecorationTemplate(
                                layout = HtmlDecorationTemplate.Layout.BOXES,
                                element = { decoration ->
                                    val tint = (decoration.style as? Decoration.Style.Highlight)?.tint ?: Color.YELLOW
                                    "<div style=\"background-color: rgba(${Color.red(tint)}, ${Color.green(tint)}, ${Color.blue(tint)}, 0.3);\"/>"
                                }
                            )
                        )
                    }
                    AppLogger.logger.log("[CustomHighlightStyle] Custom decoration styles configured")

                    // Any exception from building settings, the factory or the fragment
                    // transaction is caught here. The glossary indexing after this block still
                    // runs.
                    try {
                        // Build the preferences
                        val readerSettings = readerFragment!!.buildReaderSettings()
                        val preferences = readerFragment!!.buildEpubPreferences(readerSettings)
                        // Create the navigator factory with all configurations
                        val factory = EpubNavigatorFactory(publication).createFragmentFactory(
                            initialLocator = locatorToUse,
                            initialPreferences = preferences,
                            listener = null,
                            paginationListener = readerFragment!!.pageSelectedListener,
                            configuration = configuration
                        )
                        
                        // Set up the fragment manager factory
                        readerFragment!!.childFragmentManager.fragmentFactory = factory

                        // Create the navigator fragment with configuration already included
                        val fm = readerFragment!!.childFragmentManager
                        // fragmentFactory is set before this transaction, so EpubNavigatorFragment
                        // is built with the chosen locator, preferences and configuration.
                        // commitNow adds it at once, which is why findFragmentByTag can find it on
                        // the next line.
                        val viewId = (readerFragment!!.binding as ReaderBinding).webContainer.id
                        fm.beginTransaction()
                            .add(viewId, EpubNavigatorFragment::class.java, Bundle(), "navigator")
                            .commitNow()

                        // Get the fragment
                        readerFragment!!.navigatorFragment =
                            fm.findFragmentByTag("navigator") as EpubNavigatorFragment

                        // Hide the body of book_info pages in all WebViews to avoid showing old content
                        readerFragment!!.navigatorFragment?.view?.let { fragmentView ->
                            val webViews = readerFragment!!.findWebViews(fragmentView)
                            // The script hides the body of any page whose path contains book_info.
                            // It runs at once if the body exists, otherwise on DOMContentLoaded or
                            // a zero-delay timeout. It reaches only the WebViews that exist at
                            // this moment.
                            webViews.forEach { webKitView: WebView ->
                                webKitView.evaluateJavascript(
                                    "(function() {\n    // Hide body immediately if this is a book_info page to prevent showing old content\n    function hideBodyIfBookInfo() {\n        var currentHref = window.location.pathname || document.location.pathname || '';\n        var isBookInfoPage = currentHref.includes('book_info.xhtml') || \n                             currentHref.endsWith('book_info.xhtml') ||\n                             currentHref.includes('book_info');\n        \n        if (isBookInfoPage && document.body) {\n            document.body.style.visibility = 'hidden';\n            document.body.style.opacity = '0';\n        }\n    }\n    \n    // Run immediately if body exists\n    if (document.body) {\n        hideBodyIfBookInfo();\n    } else {\n        // Wait for body to be available\n        if (document.readyState === 'loading') {\n            document.addEventListener('DOMContentLoaded', hideBodyIfBookInfo);\n        } else {\n            // DOMContentLoaded already fired, use setTimeout as fallback\n            setTimeout(hideBodyIfBookInfo, 0);\n        }\n    }\n})();",
                                    null
                                )
                            }
                        }

                        // Use viewLifecycleOwner to ensure coroutine is cancelled when view is destroyed
                        readerFragment!!.viewLifecycleOwner.lifecycleScope.launch {
                            // This launch is not awaited. The decoration listener and
                            // applyDecorations below run before loadBookContent finishes, and the
                            // launch is cancelled when the fragment's view is destroyed.
                            readerFragment!!.loadBookContent()
                        }

                        // Add decoration listener to detect highlight activation
                        readerFragment!!.navigatorFragment?.addDecorationListener(
                            "highlights",
                            HighlightActivationListener(readerFragment!!)
                        )

                        // Apply decorations to show highlights
                        readerFragment!!.applyDecorations(readerFragment!!.viewModel.highlights.value)

                    } catch (e: Exception) {
                        AppLogger.logger.error("[Readium Navigator] Navigator setup failed: ${e.message}\n${e.stackTraceToString()}")
                        // This ends the loading state with a short message, while the full stack
                        // trace goes only to the log.
                        readerFragment!!.setLoadingStatus("Navigator setup failed", false)
                    }
                }
                
                // Index glossary terms after publication is loaded
                val pub = readerFragment!!.publicationState?.publication
                // Indexing depends only on a publication and a book being present, not on whether
                // the navigator setup succeeded. The last argument falls back to true when
                // displaySettings or enableToc is null.
                if (pub != null) {
                    val book = readerFragment!!.viewModel.uiState.value.book
                    if (book != null) {
                        readerFragment!!.glossaryService.indexPublication(
                            readerFragment!!.requireContext(),
                            pub,
                            book.id,
                            readerFragment!!.viewModel.uiState.value.book?.displaySettings?.enableToc ?: true
                        )
                    }
                }
            }
        }
    }
}
