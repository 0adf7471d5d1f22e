package hk.obnelor.elibraryplusreader.presentation.reader

import app.addnote.AddNoteFragment
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import app.reader.ui.BaseBindingFragment
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import com.ralravik.eclass.R
import di.Injectable
import dialog.ConfirmDialog
import extensions.isVisible
import extensions.setVisible
import reader.highlight.HighlightContent
import java.io.File
import kotlin.math.abs
import logging.AppLogger
import org.readium.r2.shared.publication.Locator
import state.DateFormatter
import textutil.takeWords
import ui.ReaderBinding
import app.reader.ReaderViewModel

class ReaderFragment : BaseBindingFragment<ReaderBinding>(), Injectable {

    var bookPath: String? = null

    private var audioSource: String? = null
    private var pendingPage: Int? = null
    private var lastPageIndex = 0
    private var audioEnabled = false
    private var currentLabel: String? = null
    private var selectedHighlight: HighlightContent? = null
    var allowFontChange = true

    // Page index seen by the last audio button update
    private var currentPage = 0

    private var currentImage: String? = null
    private var isImageBook = false
    private var isAudioPlaying = false
    private var settingsPopup: PopupWindow? = null
    private var highlightPopup: PopupWindow? = null
    private var connectivityManager: ConnectivityManager? = null
    private var currentLocator2: Locator? = null

    private val viewModel: ReaderViewModel by viewModels()

    private var controlsVisible = true              // controls shown at start
    private var firstLoad = true

    /**
     * Shows the highlight palette popup for the given selection
     */
    fun showHighlightPopup(rect: Rect, highlightId: String?) {
        // Any earlier palette is closed first, so at most one is held in highlightPopup.
        dismissHighlightPopup()
        val popupView = LayoutInflater.from(requireContext())
            .inflate(R.layout.elpr_dialog_highlight_palette, null)
        // Delete is only offered for an existing highlight
        popupView.findViewById<View>(R.id.deleteButton)?.setVisible(!highlightId.isNullOrEmpty())
        popupView.findViewById<View>(R.id.ttsButton)?.setVisible(isImageBook)
        // The view is measured before the window exists, because the position below needs its
        // natural width and height.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredWidth = popupView.measuredWidth
        val measuredHeight = popupView.measuredHeight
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
        // it ends up.
        forEachWebViewWithHref { webView ->
            val location = IntArray(2)
            webView.getLocationOnScreen(location)
            // rect is scaled by density, so its coordinates are taken as dp inside the web view.
            // The popup is centred on the selection and sits just above its top. With the web view
            // at x 0, centerX 100, density 2 and width 300, x = 0 + 200 - 150 = 50.
            val x = (location[0] + rect.centerX() * density - measuredWidth / 2f).toInt()
            val y = (location[1] + rect.top * density - measuredHeight).toInt()
            highlightPopup?.showAtLocation(rootLayout, Gravity.NO_GRAVITY, x, y)
        }
    }

    fun openDetailFragment(startPage: Int, addNoteFile: String) {
        val tag: String
        when (getReadingMode()) {
            BookType.TEXT -> {
                val pair = viewModel.locatorPair.value
                // Text books tag the note with the first 50 words of the current locator text, or
                // with empty text when there is none. Page-based books use the formatted page
                // number.
                tag = pair?.first?.let { takeWords(50, it) } ?: ""
            }
            BookType.FIXED_PAGE, BookType.IMAGE -> {
                tag = getString(R.string.elpr_page_format, viewModel.pageNumber.value)
            }
        }

        val bookType = getReadingMode()
        val displaySettings = viewModel.uiState.value.book?.displaySettings ?: EpubDisplaySettings()
        val colorName = viewModel.colorName.value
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
            // Adding to the back stack lets Back return to the reader instead of leaving the
            // activity.
            addToBackStack(ReaderFragment::class.java.simpleName)
            commit()
        }
    }

    override fun setupWindow() {
        super.setupWindow()
        binding!!.run {
            toolbar.setNavigationOnClickListener { closeReader() }
            zoomInButton.setOnClickListener { showAudioProgress(false) }
            searchButton.setOnClickListener { searchEpub() }
            settingsButton.setOnClickListener { showSettingsMenu() }
            fontButton.setOnClickListener { changeFontSize() }
            var lastTapTime = 0L
            // The listener receives every motion event and returns false, so the toolbar still
            // handles them. In an image book, two events less than 300 ms apart toggle audio.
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
            // In text books the on-screen buttons change font size and share a highlight. In other
            // books they play or stop the first or second page's audio.
            if (getReadingMode() == BookType.TEXT) {
                onScreenAudioPlayButtonFirstPage.setOnClickListener { changeFontSize() }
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
                onScreenAudioPlayButtonSecondPage.setOnClickListener { shareHighlight() }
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
            // This stops the parent from taking over a drag on the slider. Returning false lets
            // the slider handle the touch itself.
            progressSlider.setOnTouchListener { v, _ ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
            audioPopupButton.setOnClickListener { showAudioProgress(true) }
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
            // The authority must match the provider declared as package name plus ".fileprovider".
            // getUriForFile throws if the file is outside the provider's configured paths. That
            // error, and a missing PDF viewer, are caught and logged rather than crashing.
            val uri = FileProvider.getUriForFile(requireContext(), file, requireContext().packageName + ".fileprovider")
            AppLogger.logger.info("[PDF DOWNLOAD] showPdfDownloadSuccess Opening PDF: ${file.absolutePath}")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // The read grant lets the external viewer open the content URI without its own
                // storage access.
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
            // The URI is passed through unchanged. A failure to start a viewer is only logged.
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
        // The flag is checked and set before the dialog is shown, so repeated calls show it once
        // until the flag is cleared.
        if (isAudioPlaying) return
        isAudioPlaying = true
        val titleText = getString(R.string.elpr_sample_ends)
        val onConfirm = { closeReader() }
        val dialog = ConfirmDialog()
        dialog.titleText = titleText
        dialog.onConfirm = onConfirm
        dialog.show(this)
    }

    /**
     * With no argument, the current state is toggled. Passing true or false forces it.
     */
    fun toggleControlsVisibility(visible: Boolean? = null) {
        controlsVisible = visible ?: !controlsVisible
        binding!!.run {
            // Top items slide up by the toolbar height, and bottom items slide down by the bottom
            // bar height. All of them animate over 200 ms.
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

            // The on-screen audio buttons move with the bottom bar only for image books.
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

            // Hiding the controls also closes the audio progress view.
            if (controlsVisible.not())
                showAudioProgress(false)
        }
    }

    fun applyPageLayout(isTwoPageMode: Boolean) {
        binding!!.run {
            val rootLayout = root
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootLayout)

            val buttonAudio1 = onScreenAudioPlayButtonFirstPage.id
            val buttonAudio2 = onScreenAudioPlayButtonSecondPage.id

            // All four horizontal anchors of both buttons are cleared first. Otherwise anchors
            // from the previous mode would remain alongside the new ones.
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
                // In two-page mode, the second button shows only when the second page has an audio
                // source.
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

            // The guidelines must already be added to the layout before applyTo, because the
            // buttons are connected to their ids.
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

        getCurrentPageIndex()?.let { pageIndex ->
            val pageAudioSrcs = viewModel.noteText.value
            logger.info("[Audio] Checking visibility update - Current page: $pageIndex, Previous page: $currentPage")

            // A jump of more than one page skips the direct update and defers to the Flow
            // collection. currentPage is still moved to the new index in every branch, so the next
            // call compares against the latest page.
            if (abs(pageIndex - currentPage) > 1) {
                logger.info("[Audio] Skip page detected ($currentPage -> $pageIndex), waiting for Flow collection")
                currentPage = pageIndex
                return@let
            }

            val isNextPage = pageIndex > currentPage
            val isOddToEven = currentPage % 2 != 0 && pageIndex % 2 == 0
            val isEvenToOdd = currentPage % 2 == 0 && pageIndex % 2 != 0

            // Forward from even to odd (2 → 3) and backward from odd to even (3 → 2) also defer.
            // Forward odd to even (3 → 4) and backward even to odd (4 → 3) fall through to the
            // direct update below.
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

            if (!isDoublePageMode()) {
                logger.info("[Audio] Single page mode detected, updating audio play button visibility")

                // In single page mode, the first source is used only at the book start. Every
                // other page uses the second source.
                val targetAudioSrc = when {
                    isAtBookStart() -> pageAudioSrcs?.first.also {
                        logger.info("[Audio] Current page is odd for image book, using first page audio source")
                    }
                    else -> pageAudioSrcs?.second.also {
                        logger.info("[Audio] Current page is even for image book, using second page audio source")
                    }
                }

                logger.info("[Audio] Target audio source for single page: $targetAudioSrc with currentPageAudioSrcs = $pageAudioSrcs")

                // The literal text "null" counts as no audio, the same as a null or empty source.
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

            // This must run after both on-screen buttons are updated, because it reads their new
            // visibility. The toolbar play button shows when either one is visible.
            updateButtonVisibility(binding!!.audioPlayButton,
                binding!!.onScreenAudioPlayButtonFirstPage.isVisible() || binding!!.onScreenAudioPlayButtonSecondPage.isVisible())

            logger.info("[Audio] Updated audio play buttons visibility: firstPage=${binding!!.onScreenAudioPlayButtonFirstPage.isVisible()}, secondPage=${binding!!.onScreenAudioPlayButtonSecondPage.isVisible()}, popupButton=${binding!!.audioPopupButton.isVisible()}")
        }
    }
}
