package hk.obnelor.elibraryplusreader.presentation.reader

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.reader.ui.BaseBindingFragment
import reader.epub.BookType
import reader.epub.ReaderTheme
import callback.DialogCallback
import com.ralravik.eclass.R
import component.ComponentAccessor
import ui.ReaderBinding
import dialog.AlertType
import dialog.ConfirmDialogFragment
import dialog.NoteDialogFragment
import app.bookinfo.AudioHelper
import app.bookinfo.BookInfoHtml
import app.bookinfo.TtsSpeakAction
import reader.highlight.HighlightContent
import href.lastSegmentBeforeHash
import app.view.tree.InsetsControllerApi26
import app.view.tree.InsetsControllerApi30
import app.view.tree.InsetsControllerApi35
import app.view.tree.InsetsControllerLegacy
import java.util.Timer
import keyboard.KeyboardController
import logging.AppLogger
import mapper.BookmarkMapper
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import registry.ServiceRegistry
import strings.containsString
import strings.replaceEscapedQuotes
import views.setVisibilityEffective

class ReaderFragment : BaseBindingFragment<ReaderBinding>(), ComponentAccessor {

    // Navigator
    private var navigatorFragment: EpubNavigatorFragment? = null
    private var bookmarkManager: HighlightContent? = null

    // State
    val maxProgressValue = 20000.0
    private val debounceMillis = 100L
    /**
     * Lazy caches the first result, so reading this before the fragment has a context fixes it at
     * 1f.
     */
    private val density by lazy { context?.resources?.displayMetrics?.density ?: 1f }
    var isPaginated = false
    private var lastPageIndex = -1
    private var pendingPage: Int? = null
    var pendingPageCount: Int? = null


    // Settings
    var allowFontChange = false

    // UI
    private var settingsPopup: PopupWindow? = null

    // Helpers
    private lateinit var fontListener: ReaderHolder

    private lateinit var chapterList: List<Book>
    private lateinit var ttsHelper: AudioHelper
    var currentLabel: String? = null
    var audioSource: String? = null
    private var autoHideTimer: Timer? = null // Loading timeout timer
    lateinit var sliderState: SelectionActionCallback

    private var connectivityManager: ConnectivityManager? = null

    private var isLoadingChapter = false

    var glossaryView: View? = null

    var audioEnabled = false
    private var lastUpdateTime = 0L

    override fun getServiceRegistry(): ServiceRegistry {
        return BookmarkMapper.registry()
    }

    /**
     * Handle highlight menu actions - delete, edit, or speak
     */
    fun handleHighlightAction(actionView: View, highlightId: String?){
        when (actionView.id) {
            R.id.deleteButton -> {
                if(!highlightId.isNullOrEmpty()) {

                    val confirmDialog = ConfirmDialogFragment().apply {
                        title = this@ReaderFragment.getString(R.string.elpr_delete_confirmation)
                        message = this@ReaderFragment.getString(R.string.elpr_delete_highlight_confirmation_message)
                        positiveButtonText = this@ReaderFragment.getString(R.string.elpr_delete)
                        positiveCallback = DialogCallback(1, this@ReaderFragment, highlightId)
                        cancelable = true
                    }

                    confirmDialog.showInFragment(this)
                }

                // This runs right after the dialog is shown, before the user answers, and also
                // when highlightId is empty.
                dismissPopupsAndRefresh()
            }
            R.id.editButton -> {
                if(!highlightId.isNullOrEmpty()) {

                    // If the note is gone from the list, return without dismissing the popups.
                    val highlight = getViewModel().notes.value.find { it.highlightId == highlightId } ?: return

                    val dialog = NoteDialogFragment().apply {
                        mode = AlertType.EDIT_HIGHLIGHT
                        // Escaped quotes in the stored highlight are turned back into plain quotes
                        // for display.
                        content = highlight.content.highlight?.replaceEscapedQuotes("\\\"", "\"") ?: ""
                        initialText = highlight.note
                        // The last argument is 1 here with a highlight id and 0 in the add path
                        // with an href.
                        onSave = NoteSaveCallback(
                            this@ReaderFragment,
                            highlightId,
                            1
                        )
                    }

                    dialog.showInFragment(this)

                    return
                }

                // With no highlightId, the edit button adds a new note at the current TTS position
                // rather than editing one.
                val href = getHrefForCurrentTTSPosition()

                // All three are needed: the selected text comes from bookmarkManager, and href
                // anchors the new note.
                if (bookmarkManager == null || audioSource == null || href == null) {
                    AppLogger.warn("[HIGHLIGHT] No selection content available for highlight")
                    return
                }

                val dialog = NoteDialogFragment().apply {
                    mode = AlertType.ADD
                    content = bookmarkManager!!.highlight?.replaceEscapedQuotes("\\\"", "\"") ?: ""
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
                if(!highlightId.isNullOrEmpty()) {
                    val noteItem = getViewModel().notes.value.find { it.highlightId == highlightId } ?: return
                    val speakAction = TtsSpeakAction(
                        ttsHelper,
                        noteItem.content.highlight,
                        null,
                        0
                    )

                    if (!ttsHelper.isTtsAvailable) {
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

                if (!ttsHelper.isTtsAvailable) {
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
        // Pressing the page already being spoken stops it; pressing the other page starts it even
        // while speech is running.
        if(isFirstPage == ttsHelper.currentIsFirstPage) {
            var isSpeaking = false
            if (!ttsHelper.isTtsAvailable) {
                AppLogger.warn("TTS not available")
            } else {
                isSpeaking = ttsHelper.tts().isSpeaking
            }
            if (isSpeaking) {
                if (!ttsHelper.isTtsAvailable) {
                    AppLogger.warn("TTS not available")
                } else if (ttsHelper.tts().isSpeaking) {
                    ttsHelper.tts().stop()
                    AppLogger.debug("[TTS] Stopped")
                }
                return
            }
        }

        // locatorPair holds the first and second page text; either may be null or empty, and then
        // nothing is spoken.
        val text = if (isFirstPage) {
            AppLogger.debug("[TTS] Speaking first page text with text = " + getViewModel().locatorPair.value?.first)
            getViewModel().locatorPair.value?.first
        }
        else {
            AppLogger.debug("[TTS] Speaking second page text with text = " + getViewModel().locatorPair.value?.second)
            getViewModel().locatorPair.value?.second
        }
        if (!text.isNullOrEmpty()) {
            val speakAction = TtsSpeakAction(ttsHelper, text, isFirstPage, 0)

            if (!ttsHelper.isTtsAvailable) {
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
                // Try the exact PNG URI first, granting read access so the viewer can open content
                // this app owns.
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

    fun reloadAudioControls(
        isPlaying: Boolean,
        resumeAfterUpdate: Boolean = true,
        existingFirst: Boolean? = null
    ) {
        AppLogger.debug("[TTS] reloadAudioControls called, isPlaying=" + isPlaying + ", isFirstPage=" + existingFirst)

        // The tint updates and the post below go through binding, so skip when there is no view.
        if(view == null) {
            AppLogger.warn("[TTS] reloadAudioControls: view is null, skipping update")
            return
        }
        if(getReadingMode() == BookType.TEXT) {
            // Text books use the theme color for these buttons; every other reading mode uses the
            // MP3 tint.
            binding.zoomOutButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_color_theme))
            binding.shareButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_color_theme))
            binding.prevButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_color_theme))
        }
        else {
            binding.zoomOutButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_mp3_tint))
            binding.shareButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_mp3_tint))
            binding.prevButton.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.elpr_mp3_tint))
        }

        // Posting runs the control update after the current message-queue work, once the tints
        // above are set.
        binding.root.post(AudioControlsUpdater(this, existingFirst, isPlaying, resumeAfterUpdate))
    }

    fun showGlossaryMenu() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.elpr_popup_glossary_menu, null)
        glossaryView = view
        val actionSearchGlossary = view.findViewById<LinearLayout>(R.id.action_glossary)
        val actionShowHideGlossary = view.findViewById<LinearLayout>(R.id.action_show_glossary)

        setVisibilityEffective(actionSearchGlossary, true)
        setVisibilityEffective(actionShowHideGlossary, getViewModel().uiState.value.book?.displaySettings?.enableGlossary ?: false)

        // A book without glossary support forces allowFontChange off; when it is on, the toggle
        // offers to hide the glossary.
        if(getViewModel().uiState.value.book?.displaySettings?.enableGlossary != true) {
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

        // The fourth argument makes the popup focusable, so it takes focus and key events while
        // shown.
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

    fun applyTheme() = with(binding) {
        val settings = buildReaderSettings()
        val theme = settings.theme
        val colors = settings.getColors()
        // parseColor throws IllegalArgumentException if a theme color string is malformed.
        val backgroundColor = Color.parseColor(colors.first)
        val textColor = Color.parseColor(colors.second)

        // Update search bar colors
        getMainActivity().binding.searchBar.setBackgroundColor(backgroundColor)

        // Update status bar icon appearance
        val activity = getMainActivity()
        // Every theme except DARK counts as light and gets dark status bar icons.
        val isLight = theme != ReaderTheme.DARK
        val window = activity.window
        val decorView = activity.window.decorView
        val keyboardController = KeyboardController(decorView)
        val sdkInt = Build.VERSION.SDK_INT
        // The insets controller is chosen by API level: 35, 30, 26, or legacy below 26.
        val insetsController = if (sdkInt >= 35) {
            InsetsControllerApi35(window, keyboardController)
        } else if (sdkInt >= 30) {
            InsetsControllerApi30(window, keyboardController)
        } else if (sdkInt >= 26) {
            InsetsControllerApi26(window, keyboardController)
        } else {
            InsetsControllerLegacy(window, keyboardController)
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
        // Nothing is submitted when the navigator is not attached yet.
        navigatorFragment?.submitPreferences(epubPreferences)

        isPaginated = true

        val isNightMode = theme == ReaderTheme.DARK

        val href = getViewModel().bookTitle.value
        
        // Update logo for book info pages
        if (href != null && href.lastSegmentBeforeHash().containsString("book_info.xhtml")) {
            val logoUpdateScript = BookInfoHtml.createLogoUpdateScript(requireContext(), isNightMode)
            if (logoUpdateScript.isNotEmpty()) {
                when (getReadingMode()) {
                    // Paged and webtoon modes may hold several web views, so every one gets the
                    // script.
                    BookType.WEBTOON, BookType.BOOK -> {
                        forEachWebViewWithHref{ _, _, _, webView ->
                            webView?.evaluateJavascript(logoUpdateScript, null)
                        }
                    }
                    BookType.TEXT -> {
                        // In text mode the single web view is given 100 ms before the script runs.
                        webView.postDelayed({ webView.evaluateJavascript(logoUpdateScript, null) }, 100)
                    }
                }
            }
        }
        
        // Refresh last, after the preferences and colors above are in place.
        refreshReader()
    }

    /* =========================
   Save an image into Pictures and open it in a gallery app
   ========================= */
    fun saveImageToGallery(bytes: ByteArray) {
        try {
            val context = requireContext()
            val resolver = context.contentResolver

            // The millisecond timestamp makes the name differ between saves.
            val fileName = "image_${System.currentTimeMillis()}.png"

            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                // RELATIVE_PATH exists only from Android Q; older versions store in the default
                // images location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
            }

            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            // insert returns null when MediaStore cannot create the entry; nothing is written
            // then.
            if (uri == null) {
                AppLogger.error("[IMAGE DOWNLOAD] Failed to create MediaStore entry")
                return
            }

            // When no stream is returned, nothing is written and the gallery is still opened.
            resolver.openOutputStream(uri)?.use { out -> out.write(bytes); out.flush() }

            openImageInGallery(uri)

        } catch (e: Exception) {
            AppLogger.exception(e, "[IMAGE DOWNLOAD] Failed to save image to gallery")
        }
    }


    /**
     * Sets loading state and manages the loading timeout timer
     */
    fun setLoadingState(reason: String?, isLoading: Boolean) {
        AppLogger.debug("[LOADING] setLoadingState: " + isLoading+ " - " + reason)
        // While a chapter is loading, the indicator stays on even when the caller passes false, so
        // only the chapter flag clearing can end it.
        val loading = isLoading || isLoadingChapter

        getViewModel().mutableLoading.value = loading

        if (loading) {
            // Restart the loading timeout timer
            autoHideTimer?.cancel()
            autoHideTimer = Timer().also { timer ->
                timer.schedule(LoadingTimeoutTask(this), (maxProgressValue * 1000).toLong())
            }
        } else {
            autoHideTimer?.cancel()
            autoHideTimer = null
        }
    }
}
