package hk.obnelor.elibraryplusreader.presentation.reader

import android.content.res.ColorStateList
import android.net.Uri
import android.os.Environment
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.lifecycleScope
import app.reader.ui.BaseBindingFragment
import com.ralravik.eclass.R
import ui.ReaderBinding
import di.ComponentAccessor
import extensions.setVisible
import app.bookinfo.AudioHelper
import helper.TtsHelper
import kotlinx.coroutines.launch
import logging.Logger
import reader.epub.BookType
import reader.epub.ReaderTheme
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.shared.publication.Locator
import streams.copyStreamTo
import util.lastPathSegment
import util.takePathSegments
import util.toFileNameSegment
import util.withoutFragment
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class ReaderFragment : BaseBindingFragment<ReaderBinding>(), ComponentAccessor {

    var pendingLocator: Locator? = null
    var pendingImageName: String? = null
    var pendingText: String? = null
    var pendingPage: Int? = null

    // Remaining attempts to re-validate a pending navigation target
    var validationRetriesLeft: Int = 0

    // Set when a navigation target could not be validated before the navigator was available
    var needsValidationRetry: Boolean = false

    var isImageBook: Boolean = false

    lateinit var ttsHelper: TtsHelper
    lateinit var audioHelper: AudioHelper

    var highlightOverlay: HighlightOverlayView? = null

    var navigatorFragment: EpubNavigatorFragment? = null

    fun getReadingMode(): BookType {
        // Without a loaded book the reader falls back to text mode.
        return viewModel.uiState.value.book?.bookType
            ?: BookType.TEXT
    }

    fun updateButtonVisibility( button: AppCompatImageButton, enableButton: Boolean) {
        // Cover and info pages are matched by substring of the selected href, and on them the
        // button is always hidden.
        val isHonbunFile = viewModel.selectedText.value?.contains("book_cover.xhtml") == true ||
                viewModel.selectedText.value?.contains("book_info.xhtml") == true

        if (isHonbunFile) {
            button.setVisible(false)
            return
        }
        // In text mode the button is shown only when enableButton is true and the book is an image
        // book. Every other mode follows enableButton directly.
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

    fun getCurrentPageKey(): String? {
        return when (getReadingMode()) {
            BookType.TEXT -> {
                val href = viewModel.selectedText.value ?: return null
                takePathSegments(2, href)
            }
            BookType.AUDIO -> {
                val locatorToUse = navigatorFragment?.currentLocator?.value
                val href = locatorToUse?.href?.toString()
                val progression = locatorToUse?.locations?.progression

                if (href != null && progression != null) {
                    val glossaryService = getGlossaryService()
                    Logger.info("[Add Note] getHrefWithProgressForImageBook: href=$href, progress=$progression")
                    val baseHref = href.withoutFragment()

                    // Progression strictly between 0.4 and 0.6 selects the right-hand page and
                    // anything else the left, so 0.5 gives "#right_page" while 0.4, 0.6 and 0.0
                    // give "#left_page".
                    val firstPage = if (progression > 0.4 && progression < 0.6) "#right_page" else "#left_page"
                    val newImageName = "$baseHref$firstPage"

                    // Only keep the page fragment when the indexer knows that image
                    val imageMap = glossaryService.imageToShortStringMap
                    val matchingEntryFound = imageMap.any { (src, _) ->
                        newImageName.lastPathSegment == src
                    }

                    val resultImageName = if (matchingEntryFound) newImageName else baseHref

                    takePathSegments(2, resultImageName)
                } else {
                    null
                }
            }
            BookType.IMAGE -> {
                val href = viewModel.uiState.value.currentPageItem?.href ?: return null
                takePathSegments(2, href)
            }
        }
    }

    fun getCurrentPageIndex(): Int? {
        val locator = navigatorFragment?.currentLocator?.value
        // This returns null when there is no navigator or no current locator yet.
        return locator?.let { viewModel.getPageNumber(it) }
    }

    fun isAtBookStart(): Boolean  {
        val navigator = navigatorFragment
        val locator = navigator?.currentLocator?.value
        val progress = locator?.locations?.progression
        // Only an exact progression of 0.0 counts as the start. A missing navigator or locator
        // yields false.
        return progress == 0.0
    }

    fun isDoublePageMode(): Boolean {
        // Double-page mode needs landscape, columnCount of at least 2, and a page other than the
        // cover or info page.
        val isSingle =
            viewModel.selectedText.value?.toFileNameSegment() == "book_cover.xhtml" ||
                    viewModel.selectedText.value?.toFileNameSegment() == "book_info.xhtml" ||
                    viewModel.settings.value.columnCount <= 1 ||
                    !isLandscape()
        return !isSingle
    }

    fun getLocatorAtProgress(progress: Float): Locator? {
        val locator = getGlossaryService().getLocatorAt(progress) ?: return null
        // The last locator is pinned to the very end of its resource
        if (locator == getGlossaryService().locators.lastOrNull()) {
            return locator.copy(locations = locator.locations.copy(progression = 1.0))
        }
        return locator
    }

    @Throws(IOException::class)
    fun extractPdfFiles() {
        val book = viewModel.uiState.value.book ?: return
        val epubPath = book.filePath
        val epubFile = File(epubPath)
        // The directory is keyed by book id under the system temp directory, so different books
        // never share extracted files.
        val extractionDir = File(File.createTempFile("dummy", null).parentFile, "epub_contents_${book.id}")
        val externalDir = File(extractionDir, "OEBPS/External")

        // Check if already extracted
        if (externalDir.exists() && (externalDir.listFiles()?.isNotEmpty() == true)) {
            Logger.info("✅ [PDF EXTRACTION] PDF directory already exists")
            return
        }

        var extractedCount = 0
        try {
            externalDir.mkdirs()
            val zipFile = ZipFile(epubFile)
            zipFile.entries().asSequence()
                .filter { it.name.lowercase().endsWith(".pdf") && !it.isDirectory }
                .forEach { pdfEntry ->
                    val pdfFileName = File(pdfEntry.name).name
                    val pdfFile = File(externalDir, pdfFileName)
                    // Each entry has its own try, so one failed PDF does not stop the rest.
                    // extractedCount counts only entries that copied without error.
                    try {
                        zipFile.getInputStream(pdfEntry).use { input ->
                            pdfFile.outputStream().use { output ->
                                input.copyStreamTo(output)
                            }
                        }
                        extractedCount++
                    } catch (e: Exception) {
                        Logger.error(e, "❌ Failed to extract $pdfFileName")
                    }
                }
            Logger.info("✅ [PDF EXTRACTION] Extracted $extractedCount PDF files")
        } catch (e: Exception) {
            Logger.error(e, "❌ [PDF EXTRACTION] Error extracting PDF files")
        }
    }

    fun applyPreferences() {
        val settings = buildReaderSettings()
        val isRTL = viewModel.uiState.value.book?.displaySettings?.isRightToLeft == true

        // Cover and info pages always get a single column, even in landscape.
        if (isLandscape() && viewModel.selectedText.value?.toFileNameSegment() != "book_cover.xhtml" && viewModel.selectedText.value?.toFileNameSegment() != "book_info.xhtml") {
            val preferences: EpubPreferences = buildEpubPreferences(settings)
            navigatorFragment?.submitPreferences(preferences)
            val isDoublePageMode = settings.columnCount == 2
            injectMarginOverride(isRTL, isChapterOrEmptyPage = false)
            showAudioProgress(isDoublePageMode)
        } else {
            val modifiedSettings = settings.copy(columnCount = 1)
            val preferences: EpubPreferences = buildEpubPreferences(modifiedSettings)
            navigatorFragment?.submitPreferences(preferences)
            // Only the cover is treated as a chapter or empty page here, while the info page keeps
            // normal margins.
            val isChapterOrEmptyPage = viewModel.selectedText.value?.toFileNameSegment() == "book_cover.xhtml"
            injectMarginOverride(isRTL, isChapterOrEmptyPage)
            showAudioProgress(false)
        }
    }

    fun forEachWebView(action: (WebView) -> Unit) {
        navigatorFragment?.view?.findWebViews()?.forEach(action)
    }

    // Runs the action on each web view once it shows the currently selected resource
    fun forEachWebViewWithHref(action: (WebView) -> Unit) {
        val href = viewModel.selectedText.value ?: return
        navigatorFragment?.view?.findWebViews()?.forEach { webView ->
            val callback = { isCurrentPage: Boolean -> if (isCurrentPage) action(webView) }
            webView.post { callback(webView.url?.contains(href) == true) }
        }
    }

    fun refreshPage() {
        highlightOverlay?.let {
            it.highlightRects.clear()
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
                // Speech is stopped on refresh so it does not keep reading the previous page.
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
                        // The flag is cleared only when a navigator exists and retries remain.
                        // Otherwise it stays set, and the next refresh tries again.
                        needsValidationRetry = false
                    }
                }
                forEachWebView { webView ->
                    applyWebViewTheme(webView, settings.fontSize, isDarkTheme, isDoublePageMode)
                }
                forEachWebViewWithHref { webView ->
                    updatePageLayout(webView, isDoublePageMode)
                }
            }
            BookType.AUDIO -> {
                val pageIndex = getCurrentPageIndex() ?: 0
                // Worked example: in double-page mode with pageIndex 5 and pageCount 11, ((5 + 1)
                // - 1) / (11 - 1) * 100 gives 50. minOf caps the result at 100.
                val progressPercent = minOf(
                    (((if (isDoublePageMode()) pageIndex + 1 else pageIndex) - 1.0) /
                            (getGlossaryService().pageCount - 1.0) * 100.0).toInt(),
                    100
                )
                viewModel.updateUiState(currentPage = pageIndex, progressPercent = progressPercent)
                // Playback is stopped and the audio state is reset before the new page's audio
                // loads, so controls never show the old page as playing.
                audioHelper.stop()
                resetAudioState()
                updateAudioControls(false, false, null)
                setAudioPlaying(false)
                applyPreferences()
                updateNavigationButtons()
                // Loading runs in the view lifecycle scope, so it is cancelled when the fragment's
                // view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    loadAudioForCurrentPage()
                }
                navigatorFragment?.view?.findWebViews()?.forEach { webView ->
                    webView.setSelectionEnabled(false)
                    // This redefines window.downloadFile in every web view on each refresh. It
                    // forwards a JSON object with filePath and fileName to
                    // AndroidDownloadFile.onDownloadFile, and logs to the console when that
                    // interface is absent.
                    webView.evaluateJavascript(
                        "// Override the downloadFile function to send messages to Android\n(function() {\n    window.downloadFile = function(filePath, fileName) {\n        try {\n            if (window.AndroidDownloadFile && typeof window.AndroidDownloadFile.onDownloadFile === 'function') {\n                window.AndroidDownloadFile.onDownloadFile(JSON.stringify({\n                    filePath: filePath,\n                    fileName: fileName\n                }));\n            } else {\n                console.error('AndroidDownloadFile interface not available');\n            }\n        } catch(e) {\n            console.error('Failed to send download request:', e);\n        }\n    };\n})();",
                        null
                    )
                    webView.setDoublePageLayout(isDoublePageMode)
                }
                forEachWebViewWithHref { webView ->
                    updateImagePageLayout(webView, isVertical, isRTL, isDoublePageMode)
                }
            }
            BookType.IMAGE -> {
            }
        }
    }

    fun updateSliderTrackColors() {
        val book = viewModel.uiState.value.book
        val isRTL = book?.displaySettings?.isRightToLeft == true

        Logger.info("[Slider] Updating slider visual for RTL mode, isRTL=$isRTL")

        val slider = binding!!.brightnessSlider
        // In right-to-left books the active and inactive colors are swapped, so the filled part of
        // the track appears on the opposite side.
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

            // An existing Downloads entry with the same display name is reused, so a PDF is
            // written at most once per name and later calls just open it.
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

            // If MediaStore refuses the insert, the method returns without writing or opening
            // anything.
            contentUri = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return

            resolver.openOutputStream(contentUri)?.use { output -> zipFile.getInputStream(entry).use { input -> input.copyStreamTo(output) } }

            Logger.info("[PDF DOWNLOAD] Successfully downloaded with MediaStore: $displayName")
            openPdfFromMediaStore(contentUri)
        } catch (e: Exception) {
            Logger.error(e, "[PDF DOWNLOAD] Failed to download PDF with MediaStore: $fileName")
        }
    }

}
