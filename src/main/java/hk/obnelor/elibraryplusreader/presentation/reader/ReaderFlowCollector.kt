/*
 * Applies the values emitted by the reader's flows to one ReaderFragment's views, navigator and
 * restore state. One class serves every flow: the kind number passed at construction picks the
 * branch of emit, and each branch casts the emitted value to the type that flow carries. The
 * branches share state kept on the fragment. Kind 9 fills currentLocator, a target (pendingPage,
 * currentLabel or pendingImageName) and a retry budget in lastPageIndex on first load. Kinds 1, 5
 * and 10 then use that state to check and repeat navigation as pages are reported. Kind 0 builds
 * the menu buttons and toolbar popup that kinds 8 and 12 later restyle.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.bookinfo.CfiUtils
import app.epub.ReaderConstants
import reader.limit.PreviewLimitParser
import logging.AppLogger
import app.reader.ReaderUiState
import app.readium.ReadiumInitializer
import app.callback.MultiCallback
import app.util2.CommonUtils
import app.util2.CommonUtils.lastPathSegment
import app.util2.CommonUtils.lastSegmentBeforeHash
import app.util2.CommonUtils.secondPathSegment
import app.background.ViewUtils
import bookmarks.sync.EpubBookmark
import files.BookFile
import com.ralravik.eclass.R
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.readium.r2.navigator.Decoration
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType
import reader.epub.BookType

/**
 * Collects one flow for the given fragment. kind fixes which single branch of emit handles every
 * value, so each flow needs its own instance. Kinds 0 to 12 have their own branches, and any other
 * kind treats the value as a list of decorations.
 */
class ReaderFlowCollector(
    private val fragment: ReaderFragment,
    private val kind: Int
) : FlowCollector<Any?> {

    /**
     * Each branch casts value to its expected type without checking, so wiring an instance to a
     * flow of another type fails with a ClassCastException on the first emission. Most branches
     * read fragment.binding with !!, so values may only arrive while the fragment's view exists; a
     * null binding throws a NullPointerException.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            // Book setup runs whenever the emitted state carries a book, and a state with a null
            // book does nothing. It rebuilds the mode-specific controls, the selection overlay,
            // the slider listeners, the top-bar menu with its popup, and the Readium navigator.
            0 -> {
                val uiState = value as ReaderUiState
                val book = uiState.book
                if (book != null) {
                    // The loading status is switched on only while isAudioPlaying is false. The
                    // error branch (kind 7) sets that flag, so after an error has been handled,
                    // later setups leave the status alone.
                    if (!fragment.isAudioPlaying) fragment.setLoadingStatus("starting book setup", true)
                    val binding = fragment.binding!!

                    // Interactive books are shown in the WebView and locked to landscape. Android
                    // applies a JavaScript interface added with addJavascriptInterface only to
                    // pages loaded after the call, so this setup has to come before any page is
                    // loaded into the WebView.
                    if (fragment.getReadingMode() == BookType.INTERACTIVE) {
                        fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

                        binding.webView.settings.javaScriptEnabled = true
                        binding.webView.settings.domStorageEnabled = true
                        binding.webView.settings.allowFileAccess = true
                        binding.webView.settings.allowContentAccess = true
                        binding.webView.settings.allowFileAccessFromFileURLs = false
                        binding.webView.settings.allowUniversalAccessFromFileURLs = false
                        binding.webView.settings.defaultTextEncodingName = "UTF-8"
                        binding.webView.settings.loadWithOverviewMode = true
                        binding.webView.settings.useWideViewPort = true
                        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

                        // Returning true consumes every long click, so the WebView's own
                        // long-press handling, such as default text selection, does not start.
                        binding.webView.setOnLongClickListener {
                            true
                        }

                        // Returning true from onConsoleMessage marks each console message as
                        // handled, so the page's JavaScript console output is dropped instead of
                        // reaching the default log.
                        binding.webView.setWebChromeClient(object : WebChromeClient() {
                            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                                return true
                            }
                        })

                        binding.webView.setDownloadListener(ImageDownloadListener(fragment))

                        binding.webView.webViewClient = ReaderWebViewClient(fragment)

                        binding.webView.setViewModel(fragment.viewModel)
                        binding.webView.setOnPageToGoCallback(PageToGoCallback(fragment, 0))

                        // Page scripts reach DownloadInterface through the global name
                        // AndroidDownloadFile, so that name and the scripts that call it must stay
                        // in step.
                        binding.webView.addJavascriptInterface(DownloadInterface(fragment), "AndroidDownloadFile")

                        // The number passed to ReaderToolbarClickListener picks the action it
                        // runs. The popup items further down use the same class with other
                        // numbers, so each number must stay paired with its own view.
                        binding.leftNavButton.setOnClickListener(ReaderToolbarClickListener(fragment, 18))
                        binding.rightNavButton.setOnClickListener(ReaderToolbarClickListener(fragment, 19))
                        binding.showBarsButton.setOnClickListener(ReaderToolbarClickListener(fragment, 20))

                        // Only interactive books show the bars buttons and the page-navigation
                        // arrows. The else branch hides the same four views, so a text or image
                        // book opened after an interactive one does not keep them.
                        ViewUtils.setVisible(binding.hideBarsButton, true)
                        ViewUtils.setVisible(binding.showBarsButton, true)
                        ViewUtils.setVisible(binding.leftNavButton, true)
                        ViewUtils.setVisible(binding.rightNavButton, true)
                        // Clearing the cache and history, then turning caching off, means the
                        // pages of a newly opened book are loaded afresh and not served from files
                        // cached for an earlier book.
                        binding.webView.clearCache(true)
                        binding.webView.clearHistory()
                        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        AppLogger.Logger2.info("[WebView] Cache cleared for new book")
                    } else {
                        // Text and image books let the device choose the orientation again. This
                        // undoes the landscape lock that an earlier interactive book may have set
                        // on the shared activity.
                        fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        ViewUtils.setVisible(binding.hideBarsButton, false)
                        ViewUtils.setVisible(binding.showBarsButton, false)
                        ViewUtils.setVisible(binding.leftNavButton, false)
                        ViewUtils.setVisible(binding.rightNavButton, false)
                    }

                    // The selection-handle overlay is kept on the fragment across setups. When the
                    // view hierarchy has been rebuilt, the overlay still hangs on the old root. It
                    // is then removed from that parent and added to the current root, and it gets
                    // full-size constraint params if it has none.
                    fragment.highlightOverlay?.let { overlay ->
                        val parent = overlay.parent as? ViewGroup
                        if (parent !== binding.root) {
                            parent?.removeView(overlay)
                            if (overlay.layoutParams == null) {
                                overlay.layoutParams = ConstraintLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            }
                            binding.root.addView(overlay, overlay.layoutParams)
                        }
                        // The overlay is raised on every setup so that it is drawn above views
                        // added to the root after it.
                        overlay.bringToFront()
                    } ?: run {
                        // On first setup the overlay is created as non-clickable and
                        // non-focusable, with MultiCallback set as its drag listener. It is stored
                        // in highlightOverlay so that later setups take the reuse path above.
                        val overlay = SelectionHandlesView(fragment.requireContext())
                        overlay.id = View.generateViewId()
                        overlay.isClickable = false
                        overlay.isFocusable = false
                        overlay.onHandleDragListener = MultiCallback(fragment, 25)
                        val overlayParams = ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        binding.root.addView(overlay, overlayParams)
                        overlay.bringToFront()
                        fragment.highlightOverlay = overlay
                    }
                    val slider = binding.pageSlider
                    // The tooltip views are found through requireView, not through binding. Both
                    // slider listeners get the same container, so the touch listener and the
                    // change listener act on one tooltip.
                    val tooltipContainer = fragment.requireView().findViewById<FrameLayout>(R.id.pageSliderTooltipContainer)
                    val tooltipView = fragment.requireView().findViewById<TextView>(R.id.pageSliderTooltip)
                    slider.addOnSliderTouchListener(PageContainerListener(tooltipContainer, fragment))
                    slider.addOnChangeListener(SliderPreviewListener(fragment, slider, tooltipContainer, tooltipView))
                    slider.setLabelFormatter(null)

                    fragment.updateSliderTrackColors()
                    fragment.updateControlsLayout()

                    fragment.updatePageSlider(false, false, null)

                    // The sample ribbon follows the global ReaderConstants.isSample flag. The
                    // sample-limit checks in kinds 5, 6 and 10 read the same flag.
                    ViewUtils.setVisible(binding.sampleLabelImageView, ReaderConstants.isSample)

                    fragment.setupWindow()

                    // The menu row is cleared before buttons are added, so another book emission
                    // rebuilds the buttons and does not add a second set.
                    binding.menuButtonsLayout.removeAllViews()
                    val ctx = fragment.requireContext()
                    // The popup layout is inflated without a parent. It is stored in toolbarView
                    // so that kind 12 can later swap the icon of its bookmark item.
                    val toolbarView = LayoutInflater.from(ctx).inflate(R.layout.elpr_popup_topbar_menu, null as ViewGroup?)
                    fragment.toolbarView = toolbarView

                    val searchItem = toolbarView.findViewById<LinearLayout>(R.id.action_search)
                    val notesItem = toolbarView.findViewById<LinearLayout>(R.id.action_notes)
                    val bookmarkItem = toolbarView.findViewById<LinearLayout>(R.id.action_bookmark)
                    val reviewsItem = toolbarView.findViewById<LinearLayout>(R.id.action_reviews)
                    val activitiesItem = toolbarView.findViewById<LinearLayout>(R.id.action_activities)
                    val settingsItem = toolbarView.findViewById<LinearLayout>(R.id.action_settings)

                    // Every popup item gets its listener. The visibility calls further down decide
                    // which items the user can actually reach.
                    searchItem.setOnClickListener(ReaderToolbarClickListener(fragment, 17))
                    notesItem.setOnClickListener(ReaderToolbarClickListener(fragment, 21))
                    bookmarkItem.setOnClickListener(ReaderToolbarClickListener(fragment, 22))
                    reviewsItem.setOnClickListener(ReaderToolbarClickListener(fragment, 23))
                    activitiesItem.setOnClickListener(ReaderToolbarClickListener(fragment, 24))
                    settingsItem.setOnClickListener(ReaderToolbarClickListener(fragment, 25))

                    // Builds the ordered action list from the view model's current state, not from
                    // the emitted book. Search is added only when enableSearch is true and the
                    // other five are always added, so the list holds five or six entries in this
                    // fixed order.
                    fun createMenuList(): List<Pair<Int, String>> {
                        val items = mutableListOf<Pair<Int, String>>()
                        val displaySettings = fragment.viewModel.uiState.value.book?.displaySettings
                        if (displaySettings?.enableSearch == true) {
                            items.add(R.id.elpr_action_search to fragment.getString(R.string.elpr_search))
                        }
                        items.add(R.id.elpr_action_notes to fragment.getString(R.string.elpr_my_notes))
                        items.add(R.id.elpr_action_bookmark to fragment.getString(R.string.elpr_bookmark))
                        items.add(R.id.elpr_action_reviews to fragment.getString(R.string.elpr_book_reviews))
                        items.add(R.id.elpr_action_activities to fragment.getString(R.string.elpr_my_activities))
                        items.add(R.id.elpr_action_settings to fragment.getString(R.string.elpr_settings))
                        return items
                    }

                    val allItems = createMenuList()
                    // The first three entries become top-bar buttons and the rest go into the
                    // popup. With search enabled, search, notes and bookmark are buttons, and
                    // reviews, activities and settings overflow. With search disabled, notes,
                    // bookmark and reviews are buttons, and only activities and settings overflow.
                    val visibleItems = allItems.take(3)
                    val overflowItems = allItems.drop(3)

                    for ((actionId, title) in visibleItems) {
                        val button = AppCompatImageButton(fragment.requireContext(), null)
                        button.id = actionId
                        // Converts 40 dp to pixels with the display density; at a density of 2.0
                        // each button is 80 by 80 pixels.
                        val size = (40 * ctx.resources.displayMetrics.density).toInt()
                        val params = LinearLayout.LayoutParams(size, size)
                        button.layoutParams = params
                        button.setBackgroundResource(R.drawable.elpr_selectable_item_background_borderless)
                        // The icon is chosen by action id. An id without a branch leaves the
                        // button with no image, but it is still clickable.
                        val icon = when (actionId) {
                            R.id.elpr_action_search -> fragment.resources.getDrawable(R.drawable.elpr_ic_search, null)
                            R.id.elpr_action_notes -> fragment.resources.getDrawable(R.drawable.elpr_ic_notes, null)
                            R.id.elpr_action_bookmark -> fragment.resources.getDrawable(R.drawable.elpr_ic_bookmark, null)
                            R.id.elpr_action_reviews -> fragment.resources.getDrawable(R.drawable.elpr_ic_review, null)
                            R.id.elpr_action_activities -> fragment.resources.getDrawable(R.drawable.elpr_ic_progress, null)
                            R.id.elpr_action_settings -> fragment.resources.getDrawable(R.drawable.elpr_ic_setting, null)
                            R.id.elpr_action_glossary -> fragment.resources.getDrawable(R.drawable.elpr_ic_glossary, null)
                            R.id.elpr_action_show_glossary -> fragment.resources.getDrawable(R.drawable.elpr_ic_show_glossary, null)
                            else -> null
                        }
                        button.setImageDrawable(icon)
                        // The button shows only an icon, so the title becomes its content
                        // description.
                        button.contentDescription = title
                        // The lambda captures this iteration's actionId, so each button passes its
                        // own action to handleMenuAction.
                        button.setOnClickListener { fragment.handleMenuAction(actionId) }
                        binding.menuButtonsLayout.addView(button)
                    }

                    // A popup item is shown only if its action fell into the overflow part. Each
                    // listed action therefore appears in exactly one place, as a top-bar button or
                    // as a popup row. Search, when it is left out of the list, appears in neither.
                    ViewUtils.setVisible(searchItem, overflowItems.any { it.first == R.id.elpr_action_search })
                    ViewUtils.setVisible(notesItem, overflowItems.any { it.first == R.id.elpr_action_notes })
                    ViewUtils.setVisible(bookmarkItem, overflowItems.any { it.first == R.id.elpr_action_bookmark })
                    ViewUtils.setVisible(reviewsItem, overflowItems.any { it.first == R.id.elpr_action_reviews })
                    ViewUtils.setVisible(activitiesItem, overflowItems.any { it.first == R.id.elpr_action_activities })
                    ViewUtils.setVisible(settingsItem, overflowItems.any { it.first == R.id.elpr_action_settings })

                    // Measuring with UNSPECIFIED specs after the visibility changes gives the
                    // popup a fixed width and height that fit the rows still shown. Measuring
                    // before those changes would size it for a different set of rows.
                    toolbarView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val popupWidth = toolbarView.measuredWidth
                    val popupHeight = toolbarView.measuredHeight
                    // The fourth argument makes the popup focusable. This branch creates the popup
                    // and stores it in fragment.searchPopup without displaying it.
                    val popup = PopupWindow(toolbarView, popupWidth, popupHeight, true)
                    popup.setBackgroundDrawable(null as android.graphics.drawable.Drawable?)
                    popup.isOutsideTouchable = true
                    popup.isTouchable = true
                    popup.elevation = 8f
                    popup.animationStyle = android.R.style.Animation_Dialog
                    fragment.searchPopup = popup
                    fragment.showGlossaryMenu()

                    // The more button is hidden only when every action fits into the three top-bar
                    // slots.
                    if (overflowItems.isEmpty()) {
                        ViewUtils.setVisible(binding.moreButton, false)
                    } else {
                        ViewUtils.setVisible(binding.moreButton, true)
                    }

                    // Only text and image books go through the Readium navigator. Setup is skipped
                    // when a publication is already open, so repeated book emissions do not open
                    // the file twice. It runs in the view lifecycle scope and is cancelled if the
                    // view is destroyed first.
                    if ((book.bookType == BookType.TEXT || book.bookType == BookType.IMAGE)) {
                        val readiumService = ReadiumInitializer.instance.readiumService
                        // When ReadiumInitializer has no service, loading ends with a status
                        // message and no navigator is created.
                        if (readiumService == null) {
                            fragment.setLoadingStatus("Readium service not available", false)
                        } else {
                            val currentPublication = fragment.publicationState?.publication
                            if (currentPublication != null) {
                                fragment.setLoadingStatus("currentPublication is already set", false)
                            } else {
                                fragment.viewLifecycleOwner.lifecycleScope.launch(
                                    block = { NavigatorSetupCoroutine(BookFile(book.filePath), book, fragment).invoke() }
                                )
                            }
                        }
                    }

                    // The table-of-contents and glossary buttons follow the book's displaySettings
                    // flags.
                    val tocButton = binding.tocButton
                    val displaySettings = book.displaySettings
                    ViewUtils.setVisible(tocButton, displaySettings.enableToc)
                    ViewUtils.setVisible(binding.glossaryPopupButton, displaySettings.enableGlossary)

                    // These refreshes run last, after the overlay, menu buttons and popup exist,
                    // so they work on the newly built controls.
                    fragment.refreshMenuState()
                    fragment.updateTitle(uiState)
                    fragment.refreshPageState()
                    fragment.updateSliderTrackColors()
                }
            }
            // This branch handles page text for text books. The value pairs two strings, held here
            // as shareLinks (the first for the left or single page, the second for the right
            // page), with a Boolean flag. A null or empty string hides that page's on-screen audio
            // button.
            1 -> {
                val pair = value as Pair<Pair<String?, String?>?, Boolean>
                val shareLinks = pair.first
                val isPageBookmarked = pair.second
                val binding = fragment.binding!!
                if (fragment.getReadingMode() == BookType.TEXT) {
                    // Both audio buttons are hidden when the flag is true while an image name is
                    // pending. Otherwise each button follows whether its own page's string is
                    // non-empty.
                    if (!isPageBookmarked || fragment.pendingImageName == null) {
                        val currentBookTitle = fragment.viewModel.href.value
                        // The book_info.xhtml page never shows audio buttons. A null href is
                        // treated like an ordinary page.
                        if (currentBookTitle == null || !currentBookTitle.endsWith("book_info.xhtml")) {
                            fragment.updateButtonVisibility(binding.onScreenAudioPlayButtonFirstPage, !shareLinks?.first.isNullOrEmpty())
                            fragment.updateButtonVisibility(binding.onScreenAudioPlayButtonSecondPage, !shareLinks?.second.isNullOrEmpty())
                        } else {
                            ViewUtils.setVisible(binding.onScreenAudioPlayButtonFirstPage, false)
                            ViewUtils.setVisible(binding.onScreenAudioPlayButtonSecondPage, false)
                        }
                    } else {
                        ViewUtils.setVisible(binding.onScreenAudioPlayButtonFirstPage, false)
                        ViewUtils.setVisible(binding.onScreenAudioPlayButtonSecondPage, false)
                    }
                    // Checks the page reached after progress is restored. Kind 9 sets
                    // currentLocator and currentLabel and starts the retry budget in lastPageIndex
                    // at 3. Whitespace in the label and in the page strings is collapsed the same
                    // way, and the comparison ignores case.
                    if (fragment.currentLocator != null && !fragment.currentLabel.isNullOrEmpty()) {
                        val label = fragment.currentLabel
                        val normalized = label?.let { CommonUtils.collapseWhitespace(it) }
                        // The label (the saved page's first words, a bookmark's or note's start, a
                        // search or glossary word) stands anywhere in the page's whole text.
                        val matches = if (fragment.isDoublePageMode()) {
                            // In double-page mode both strings must be present, and the label may
                            // sit in either. With only one side loaded, the check counts as a
                            // miss.
                            val first = shareLinks?.first
                            val second = shareLinks?.second
                            if (first != null && second != null) {
                                CommonUtils.collapseWhitespace(first).contains(normalized!!, true) ||
                                    CommonUtils.collapseWhitespace(second).contains(normalized, true)
                            } else {
                                false
                            }
                        } else {
                            // In single-page mode only the first string is checked, and a null
                            // string counts as a miss.
                            shareLinks?.first?.let { CommonUtils.collapseWhitespace(it).contains(normalized!!, true) } ?: false
                        }
                        // While budget is left, there are three outcomes. A match with a navigator
                        // present clears the target and the budget. A missing navigator keeps the
                        // budget and waits for a later emission. A mismatch navigates to
                        // currentLocator again and spends one attempt. Starting from 3, that
                        // allows at most three re-navigations before the final branch gives up.
                        if (fragment.lastPageIndex > 0) {
                            // With no navigator yet (the reader's view rebuilt), the text is the
                            // page left's, and the navigator still has to open at the pick.
                            if (matches && fragment.navigatorFragment != null) {
                                // Clearing currentLocator ends the restore, so this block no
                                // longer runs on later emissions. audioEnabled goes back to false
                                // here, after being set to true while the navigator was missing.
                                fragment.setLoadingStatus("Text validation successful", false)
                                fragment.currentLocator = null
                                fragment.currentLabel = null
                                fragment.lastPageIndex = 0
                                fragment.audioEnabled = false
                            } else if (fragment.navigatorFragment == null) {
                                fragment.audioEnabled = true
                                AppLogger.Logger2.info("[LOCATOR] epubNavigatorFragment is null, will retry text validation later, text=${fragment.currentLabel}")
                            } else {
                                AppLogger.Logger2.info("[LOCATOR] retry navigate to validateLocator=${fragment.currentLocator}, text=${fragment.currentLabel}")
                                val navigatorFragment = fragment.navigatorFragment
                                // currentLocator is read with !!; the condition at the top of this
                                // block has already checked that it is non-null.
                                if (navigatorFragment != null) navigatorFragment.go(fragment.currentLocator!!, false)
                                fragment.lastPageIndex--
                            }
                        } else {
                            // Once the budget is spent, the target is dropped and the page stays
                            // wherever the navigator last landed.
                            fragment.setLoadingStatus("Text validation failed - max retries reached", false)
                            fragment.currentLocator = null
                            fragment.currentLabel = null
                            fragment.audioEnabled = false
                        }
                    }
                }
            }
            // Only image books react to this value, which is not read. Their page-number text
            // visibility is refreshed for the current double-page mode.
            2 -> {
                val _ignored = value as Pair<*, *>?
                when (fragment.getReadingMode()) {
                    BookType.TEXT -> {
                    }
                    BookType.IMAGE -> {
                        fragment.updatePageTextVisibility(fragment.isDoublePageMode())
                    }
                    BookType.INTERACTIVE -> {
                    }
                    else -> {}
                }
            }
            3 -> {
                val data = value as Pair<String?, String?>?
                if (fragment.getReadingMode() == BookType.IMAGE) {
                    AppLogger.Logger2.info("[CURRENT PAGE] currentPageAudioSrcs collect Audio sources: first page = ${data?.first}, second page = ${data?.second}")
                    // These are the sources a deferred page change waits for: from the shown page, the update is direct.
                    fragment.getCurrentPageIndex()?.let { fragment.currentPage = it }
                    fragment.updateAudioButtonVisibility()
                }
            }
            4 -> {
                // The first element of the pair is taken as the page value and converted from
                // whatever Number type it holds. The views are changed inside runOnUiThread, so
                // this branch does not depend on the thread the flow is collected on.
                val page = ((value as Pair<*, *>).first as Number).toInt()
                fragment.requireActivity().runOnUiThread {
                    if (fragment.getReadingMode() == BookType.TEXT) {
                        // For text books the value is a percentage shown directly: 42 sets the
                        // slider to 42.0 and the text to "42%".
                        fragment.binding!!.pageSlider.value = page.toFloat()
                        fragment.binding!!.pageInfoText.text = "$page%"
                        fragment.updatePageText(true)
                    } else if (fragment.getReadingMode() == BookType.IMAGE) {
                        fragment.updatePageText(true)
                    }
                }
            }
            // Page-number check for image books, the counterpart of kind 1 for text books. Kind 9
            // sets currentLocator, pendingPage and a budget of 3 in lastPageIndex. A null page
            // number is ignored.
            5 -> {
                val p = value as Int?
                if (p != null) {
                    when (fragment.getReadingMode()) {
                        BookType.TEXT -> {
                        }
                        BookType.IMAGE -> {
                            if (fragment.currentLocator != null && fragment.pendingPage != null) {
                                if (fragment.lastPageIndex > 0) {
                                    val targetPage = fragment.pendingPage
                                    // Single-page mode needs p to equal pendingPage. In
                                    // double-page mode the target may also be the page after p, so
                                    // p = 6 with pendingPage 7 counts as a success. A miss
                                    // navigates again and spends one attempt. A missing navigator
                                    // spends none and sets audioEnabled to true until the check
                                    // ends.
                                    if (p != targetPage && (!fragment.isDoublePageMode() || targetPage != p + 1)) {
                                        val navigatorFragment = fragment.navigatorFragment
                                        if (navigatorFragment != null) {
                                            navigatorFragment.go(fragment.currentLocator!!, false)
                                            fragment.lastPageIndex--
                                        } else {
                                            fragment.audioEnabled = true
                                            AppLogger.Logger2.info("[LOCATOR] epubNavigatorFragment is null, will retry page validation later, page=${fragment.pendingPage}")
                                        }
                                    } else {
                                        fragment.setLoadingStatus("Page number validation successful", false)
                                        fragment.currentLocator = null
                                        fragment.pendingPage = null
                                        fragment.lastPageIndex = 0
                                        fragment.audioEnabled = false
                                    }
                                } else {
                                    fragment.setLoadingStatus("Page number validation failed - max retries reached", false)
                                    fragment.currentLocator = null
                                    fragment.pendingPage = null
                                    fragment.audioEnabled = false
                                }
                            } else if (ReaderConstants.isSample) {
                                fragment.checkSampleLimit(p).second
                            }
                        }
                        BookType.INTERACTIVE -> {
                            // Interactive books refresh their page text on every reported page,
                            // and sample books also check the page limit.
                            fragment.updatePageText(false)
                            if (ReaderConstants.isSample) {
                                fragment.checkSampleLimit(p).second
                            }
                        }
                        else -> {}
                    }
                }
            }
            // Interactive page update, applied only for an interactive book whose loading has
            // finished. The glossary service's totalCount is set to the number of pages first,
            // before the current page is checked.
            6 -> {
                val update = value as InteractiveBookUpdateData
                val pages = update.interactiveBookPages
                if (update.bookType == BookType.INTERACTIVE && !update.isLoading) {
                    fragment.glossaryService.totalCount = pages.size
                    fragment.updatePageText(false)
                    val currentPage = update.currentInteractiveBookPageIndex
                    // currentInteractiveBookPageIndex is 1-based, and values outside 1 to
                    // pages.size change nothing. The page is found by its pageNumber field, not by
                    // list position. When no page carries that number, loadPageContent receives
                    // null.
                    if (currentPage in 1..pages.size) {
                        val page = pages.firstOrNull { it.pageNumber == currentPage }
                        fragment.loadPageContent(page)
                        val totalPages = pages.size
                        val blueColor = fragment.requireContext().getColor(R.color.elpr_color_theme)
                        // A disabled arrow is dimmed to 30% opacity, not hidden. Previous is
                        // disabled on page 1 and next on the last page, so with 10 pages, page 1
                        // disables previous and page 10 disables next.
                        val canGoPrevious = currentPage > 1
                        val binding = fragment.binding!!
                        val previousButton = binding.leftNavButton
                        previousButton.isEnabled = canGoPrevious
                        previousButton.alpha = if (canGoPrevious) 1.0f else 0.3f
                        previousButton.imageTintList = ColorStateList.valueOf(blueColor)
                        var canGoNext = currentPage < totalPages
                        // Sample interactive books also block next at a limit that is not a
                        // percentage. With a parsed limit of 5, page 5 disables next even when the
                        // book has more pages. A percentage limit does not affect the arrow here.
                        if (ReaderConstants.isSample && fragment.getReadingMode() == BookType.INTERACTIVE) {
                            val pageLimit = PreviewLimitParser.parse(ReaderConstants.pageLimit)
                            if (pageLimit != null && !pageLimit.isPercentage && currentPage == pageLimit.value.toInt()) {
                                canGoNext = false
                            }
                        }
                        val nextButton = fragment.binding!!.rightNavButton
                        nextButton.isEnabled = canGoNext
                        nextButton.alpha = if (canGoNext) 1.0f else 0.3f
                        nextButton.imageTintList = ColorStateList.valueOf(blueColor)
                        if (ReaderConstants.isSample) {
                            // The sample limit is checked on every valid page, including when next
                            // is already disabled.
                            fragment.checkSampleLimit(currentPage)
                        }
                    }
                }
            }
            7 -> {
                val state = value as ReaderUiState
                // An error is handled once. Setting isAudioPlaying makes later states skip this
                // block, and the loading status is closed only while the view model still reports
                // loading.
                if (state.error != null && !fragment.isAudioPlaying) {
                    fragment.isAudioPlaying = true
                    if (fragment.viewModel.isLoading.value == true) {
                        fragment.setLoadingStatus("Book loading error occurred", false)
                    }
                }
            }
            // Loading-state branch. While loading is true, the content areas are hidden and every
            // control is disabled and dimmed to 0.3 opacity. When it turns false, they are
            // restored.
            8 -> {
                val loading = value as Boolean
                val binding = fragment.binding!!

                ViewUtils.setVisible(binding.tocLoadingWheel, loading)

                // The WebView shows only for interactive books and webContainer only for text and
                // image books, so at most one content area is visible after loading. webContainer
                // is made INVISIBLE, not GONE, so it keeps its layout space.
                ViewUtils.setVisible(binding.webView, !loading && fragment.getReadingMode() == BookType.INTERACTIVE)

                binding.webContainer.visibility = if (!loading && (fragment.getReadingMode() == BookType.TEXT || fragment.getReadingMode() == BookType.IMAGE)) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }

                val enabled = !loading
                val alpha = if (loading) 0.3f else 1.0f
                // The last argument of setButtonState is a tint. The audio popup button and the
                // audio play button always get the mp3 tint, and the other controls get the theme
                // color.
                val disabledColor = fragment.requireContext().getColor(R.color.elpr_mp3_tint)
                val enabledColor = fragment.requireContext().getColor(R.color.elpr_color_theme)

                ReaderFragment.setButtonState(enabled, alpha, binding.tocButton, enabledColor)
                ReaderFragment.setButtonState(enabled, alpha, binding.glossaryPopupButton, enabledColor)
                ReaderFragment.setButtonState(enabled, alpha, binding.audioPopupButton, disabledColor)

                // Only AppCompatImageButton children of the menu row are restyled; these are the
                // buttons built in kind 0.
                val menuContainer = binding.menuButtonsLayout
                for (i in 0 until menuContainer.childCount) {
                    val child = menuContainer.getChildAt(i)
                    if (child is AppCompatImageButton) {
                        ReaderFragment.setButtonState(enabled, alpha, child, enabledColor)
                    }
                }
                ReaderFragment.setButtonState(enabled, alpha, binding.hideBarsButton, enabledColor)
                ReaderFragment.setButtonState(enabled, alpha, binding.moreButton, enabledColor)
                // The on-screen audio buttons get the theme tint only in text books and the mp3
                // tint in every other mode.
                val zoomOutColor = if (fragment.getReadingMode() == BookType.TEXT) enabledColor else disabledColor
                ReaderFragment.setButtonState(enabled, alpha, binding.onScreenAudioPlayButtonFirstPage, zoomOutColor)
                ReaderFragment.setButtonState(enabled, alpha, binding.onScreenAudioPlayButtonSecondPage, zoomOutColor)
                ReaderFragment.setButtonState(enabled, alpha, binding.audioPlayButton, disabledColor)

                // The progress slider follows only the loading flag, while the page slider below
                // also depends on isLoadingChapter.
                binding.progressSlider.isEnabled = enabled
                binding.progressSlider.alpha = alpha
                val isChapterLoading = fragment.isLoadingChapter
                // The page slider and its text become fully transparent, and the slider is
                // disabled, also while isLoadingChapter is true, which kind 10 sets during
                // sample-limit navigation. Both stay VISIBLE, so they keep their layout space.
                val sliderAlpha = if (loading || isChapterLoading) 0f else alpha
                binding.pageSlider.alpha = sliderAlpha
                binding.pageSlider.isEnabled = !loading && !isChapterLoading
                binding.pageInfoText.alpha = if (loading || isChapterLoading) 0f else alpha

                ViewUtils.setVisible(binding.pageSlider, true)
                ViewUtils.setVisible(binding.pageInfoText, true)
            }
            // Restores saved reading progress once per opened book. It needs a progress value and
            // a book, plus, per mode, the content to resolve it against: a publication for text
            // and image books, or at least one page for interactive ones.
            9 -> {
                val data = value as ProgressUpdateData
                if (data.progress != null && data.uiState.book != null) {
                    val state = fragment.viewModel
                    when (fragment.getReadingMode()) {
                        BookType.TEXT -> {
                            // return leaves emit before firstLoad is cleared, so the restore waits
                            // for a later emission that carries the publication.
                            if (data.publication == null) return
                        }
                        BookType.IMAGE -> {
                            if (data.publication == null) return
                        }
                        BookType.INTERACTIVE -> {
                            if (data.interactiveBookPages.isEmpty()) return
                        }
                        else -> {}
                    }

                    // firstLoad is cleared after any mode's attempt, whether a locator was built
                    // or not. Later progress updates therefore never move the reader.
                    if (fragment.firstLoad) {
                        when (fragment.getReadingMode()) {
                            BookType.TEXT -> {
                                // The reading order comes from the fragment's publicationState.
                                // data.publication only decided above whether the restore may run.
                                val pub = fragment.publicationState?.publication
                                val order = pub?.readingOrder
                                AppLogger.Logger2.info("[PROGRESS] Reading order for text book: ${order?.size} items")

                                // The progress href may wrap the resource path in square brackets
                                var href = data.progress.cfiRange
                                if (href != null) {
                                    // Takes the text inside the first pair of square brackets,
                                    // matching as little as possible; without brackets the href is
                                    // used unchanged. For example, a value containing
                                    // [chapter2.xhtml] yields chapter2.xhtml.
                                    val match = Regex("\\[(.*?)\\]").find(href)
                                    if (match != null) {
                                        href = match.groupValues[1]
                                    }
                                }

                                var cleanProgressHref: String? = null
                                if (href != null) {
                                    // The progress href and each reading-order href are reduced
                                    // with the same lastSegmentBeforeHash helper, and a resource
                                    // matches when the two reduced forms are equal.
                                    cleanProgressHref = href.lastSegmentBeforeHash()
                                }
                                val targetHref = cleanProgressHref

                                // No matching resource gives -1, and so does a null reading order.
                                // Either case leads to the failure log with no locator.
                                val linkIndex = order?.indexOfFirst {
                                    it.href.toString().lastSegmentBeforeHash() == targetHref
                                } ?: -1

                                val readiumLink = if (linkIndex != -1) order?.get(linkIndex) else null
                                val targetText = data.progress.content

                                val newLocator = if (readiumLink != null) {
                                    // The locator's highlight holds the first 25 characters of the
                                    // saved content. The label checked by kind 1 instead keeps the
                                    // content as cut by takeWords with 25.
                                    val taheText = targetText?.take(25)

                                    Locator(
                                        href = Url(readiumLink.href.toString())!!,
                                        mediaType = MediaType.XHTML,
                                        text = Locator.Text(highlight = taheText)
                                    )
                                } else {
                                    null
                                }

                                if (newLocator != null) {
                                    fragment.currentLocator = newLocator
                                    // A budget of 3 is set in lastPageIndex, and the validation
                                    // branches spend one attempt per re-navigation.
                                    fragment.lastPageIndex = 3
                                    if (targetText != null) {
                                        var isImageName = false
                                        // Content that contains any chapterList entry
                                        // (case-sensitive) is treated as an image name and stored
                                        // in pendingImageName instead of becoming a label. Kind 1
                                        // then hides the audio buttons while its flag is true, and
                                        // no new text label is set for it to check.
                                        for (chapter in fragment.chapterList) {
                                            if (targetText.contains(chapter)) {
                                                isImageName = true
                                                break
                                            }
                                        }
                                        if (isImageName) {
                                            fragment.pendingImageName = targetText
                                        } else {
                                            fragment.currentLabel = CommonUtils.takeWords(25, targetText)
                                        }
                                    }
                                    // currentLocator2 receives the same locator, but unlike
                                    // currentLocator the validation branches in this class never
                                    // clear it.
                                    fragment.currentLocator2 = newLocator
                                    AppLogger.Logger2.info("[PROGRESS] Text book locator created successfully")
                                } else {
                                    AppLogger.Logger2.error("[PROGRESS] Failed to create locator for text book")
                                }
                            }
                            BookType.IMAGE -> {
                                val pub = fragment.publicationState?.publication
                                val order = pub?.readingOrder
                                AppLogger.Logger2.info("[PROGRESS] Reading order for image book: ${order?.size} items")

                                // Maps a 1-based page number to a reading-order resource. Pages 1
                                // and 2 each have their own resource, and later resources hold two
                                // pages each. With page = pageNumber - 1, the index is page when
                                // page is below 2, else 1 + page / 2. So page 1 gives index 0,
                                // page 2 gives 1, pages 3 and 4 give 2, and pages 5 and 6 give 3.
                                val pageNumber = data.progress.pageNum
                                val newLocator = if (pageNumber != null && order != null) {
                                    val page = pageNumber - 1
                                    val index = if (page < 2) page else 1 + page / 2
                                    // An index outside the reading order gives no locator: page 9
                                    // maps to index 5, which a book with four resources lacks.
                                    if (index in 0 until order.size) {
                                        val link = order[index]
                                        // Even pages from 4 on are the second half of their
                                        // two-page resource and get progression 0.5. Page 2 and
                                        // all odd pages start at 0.0. Page 4 becomes index 2 at
                                        // 0.5, and page 3 becomes index 2 at 0.0.
                                        val progression = if (pageNumber % 2 == 0 && pageNumber != 2) 0.5 else 0.0
                                        Locator(
                                            href = Url(link.href.toString())!!,
                                            mediaType = MediaType.XHTML,
                                            locations = Locator.Locations(progression = progression)
                                        )
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }

                                if (newLocator != null) {
                                    fragment.currentLocator = newLocator
                                    fragment.lastPageIndex = 3
                                    // pendingPage keeps the 1-based number that kind 5 compares
                                    // with each reported page.
                                    fragment.pendingPage = pageNumber
                                    fragment.currentLocator2 = newLocator
                                    AppLogger.Logger2.info("[PROGRESS] Image book locator created successfully")
                                } else {
                                    AppLogger.Logger2.error("[PROGRESS] Failed to create locator for image book")
                                }
                            }
                            BookType.INTERACTIVE -> {
                                // Interactive books need no locator. A page number from 1 to the
                                // view model's chapter count goes straight to setPageIndex; zero,
                                // negative or larger values are ignored.
                                val pageNumber = data.progress.pageNum
                                if (pageNumber != null && pageNumber > 0) {
                                    val totalPages = state.chapters.value.size
                                    if (pageNumber <= totalPages) {
                                        state.setPageIndex(pageNumber)
                                    }
                                }
                            }
                            else -> {}
                        }
                        fragment.firstLoad = false
                    } else {
                        AppLogger.Logger2.info("[LOCATOR] Skipping progress navigation - not initial load from main flow")
                    }
                }
            }
            // Page-change branch carrying the current page's start and end CFI and a page number.
            // It drives two independent things: sample-limit navigation for text books, and the
            // CFI check of a pending target.
            10 -> {
                val list = value as Pair<Pair<String?, String?>, Pair<Int, Boolean>>
                val cfis = list.first
                val pageInfo = list.second
                val currentPageStartCfi = cfis.first
                val currentPageEndCfi = cfis.second
                val pageNumber = pageInfo.first
                pageInfo.second
                AppLogger.Logger2.info("[CURRENT PAGE] Start CFI = $currentPageStartCfi, End CFI = $currentPageEndCfi")
                if (ReaderConstants.isSample && fragment.getReadingMode() == BookType.INTERACTIVE) {
                }
                // For text samples with a percentage limit, pageNumber is read as a percentage of
                // the book. A report beyond the limit starts a walk: go to 0%, then to the limit
                // plus 3%, then run GoBackwardDelayCoroutine until a report is at or below the
                // limit. The sample-end dialog then appears.
                if (ReaderConstants.isSample && fragment.getReadingMode() == BookType.TEXT) {
                    val pageLimit = PreviewLimitParser.parse(ReaderConstants.pageLimit)
                    if (pageLimit != null && pageLimit.isPercentage) {
                        val percentage = pageLimit.value.toInt()

                        // isLoadingChapter marks a walk in progress. With a 20% limit and the
                        // reader at 50%, step 1 stores 20 and goes to 0%. A report of 5% or less
                        // triggers step 2 to 23%. A report of 23% counts one attempt and launches
                        // GoBackwardDelayCoroutine, and a later report of 20% or less shows the
                        // dialog and ends the walk.
                        if (fragment.isLoadingChapter) {
                            val targetPercentage = fragment.pendingPageCount
                            if (targetPercentage != null) {
                                // Step 2 waits for a report of 5% or less, taken as the jump to
                                // the start having landed. Reports above 5 are ignored while
                                // pendingPageCount is set. The target is capped at 100, so a 98%
                                // limit leads to 100%.
                                if (pageNumber <= 5) {
                                    // Step 2: from the beginning, jump to the limit plus 3%
                                    val endPercentage = (targetPercentage + 3).coerceAtMost(100)
                                    AppLogger.Logger2.info("[PAGE LIMIT] Step 2: Navigating from ${pageNumber}% to ${endPercentage}%")
                                    fragment.setLoadingStatus("Text book: Navigating to page limit (step 2: to target+3%)", true)

                                    // Dividing by 100.0 turns the percentage into a progression
                                    // fraction, so 23 becomes 0.23.
                                    val endProgression = (endPercentage / 100.0).toFloat()
                                    val endLocator = fragment.getLocatorAtProgress(endProgression)
                                    if (endLocator != null) {
                                        val navigatorFragment = fragment.navigatorFragment
                                        if (navigatorFragment != null) {
                                             navigatorFragment.go(endLocator, false)
                                             // lastPageNumber records the value reported before
                                             // the step-2 jump. When the locator or navigator is
                                             // missing, pendingPageCount stays set, and step 2 is
                                             // tried again on the next report.
                                             fragment.lastPageNumber = pageNumber
                                             fragment.pendingPageCount = null
                                        }
                                    }
                                }
                            } else {
                                val lastPage = fragment.lastPageNumber
                                // A report equal to lastPageNumber is taken as the step-2 jump not
                                // having landed yet and is skipped. Any other report clears
                                // lastPageNumber and is judged against the limit.
                                if (lastPage != null && pageNumber == lastPage) {

                                } else {
                                    fragment.lastPageNumber = null
                                    val pageLimit = PreviewLimitParser.parse(ReaderConstants.pageLimit)
                                    // Every way out of the walk resets isLoadingChapter,
                                    // currentPage2, lastPageNumber and pendingPageCount and posts
                                    // ReaderRunnable with 5 to the UI thread. Only reaching the
                                    // limit also shows the sample-end dialog.
                                    if (pageLimit == null) {
                                        fragment.isLoadingChapter = false
                                        fragment.currentPage2 = 0
                                        fragment.lastPageNumber = null
                                        fragment.pendingPageCount = null
                                        fragment.setLoadingStatus("Text book: Page limit navigation stopped", false)
                                        fragment.requireActivity().runOnUiThread(ReaderRunnable(fragment, 5))
                                    } else if (!pageLimit.isPercentage) {
                                        fragment.isLoadingChapter = false
                                        fragment.currentPage2 = 0
                                        fragment.lastPageNumber = null
                                        fragment.pendingPageCount = null
                                        fragment.setLoadingStatus("Text book: Page limit navigation stopped", false)
                                        fragment.requireActivity().runOnUiThread(ReaderRunnable(fragment, 5))
                                    } else {
                                        val percentage = pageLimit.value.toInt()
                                        // At or below the limit, the walk has arrived: the dialog
                                        // is shown and the walk state is reset.
                                        if (pageNumber <= percentage) {
                                            fragment.showSampleEndDialog()
                                            fragment.isLoadingChapter = false
                                            fragment.currentPage2 = 0
                                            fragment.lastPageNumber = null
                                            fragment.pendingPageCount = null
                                            fragment.setLoadingStatus("Text book: Reached page limit", false)
                                            fragment.requireActivity().runOnUiThread(ReaderRunnable(fragment, 5))
                                        } else if (pageNumber > percentage) {
                                            val attempts = fragment.currentPage2
                                            // Above the limit, currentPage2 counts attempts and
                                            // layoutMode is the cap. With layoutMode equal to 3,
                                            // at most three GoBackwardDelayCoroutine runs are
                                            // launched before the walk stops without the dialog.
                                            if (attempts >= fragment.layoutMode) {
                                                fragment.isLoadingChapter = false
                                                fragment.currentPage2 = 0
                                                fragment.lastPageNumber = null
                                                fragment.pendingPageCount = null
                                                fragment.setLoadingStatus("Text book: Page limit navigation stopped - max attempts reached", false)
                                                fragment.requireActivity().runOnUiThread(ReaderRunnable(fragment, 5))
                                            } else {
                                                fragment.currentPage2 = attempts + 1
                                                // The coroutine runs in the view lifecycle scope and
                                                // is cancelled with the view. Attempts already
                                                // counted stay in currentPage2.
                                                fragment.viewLifecycleOwner.lifecycleScope.launch {
                                                    GoBackwardDelayCoroutine(fragment).run()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Outside a walk, only a report beyond the limit starts one. A report
                            // exactly at the limit shows the dialog at once, and a report below it
                            // needs nothing.
                            if (pageNumber > percentage) {
                                // Step 1: go back to the beginning first
                                fragment.isLoadingChapter = true
                                // pendingPageCount holds the limit for step 2, and lastPageNumber
                                // holds the starting value.
                                fragment.currentPage2 = 0
                                fragment.pendingPageCount = percentage
                                fragment.lastPageNumber = pageNumber

                                AppLogger.Logger2.info("[PAGE LIMIT] Step 1: Navigating to 0% first (from ${pageNumber}%)")

                                fragment.setLoadingStatus("Text book: Navigating to page limit (step 1: to beginning)", true)

                                // getLocatorAtProgress(0f) asks for the start of the book. When it
                                // returns null or there is no navigator, step 1 stays armed
                                // without moving.
                                val startLocator = fragment.getLocatorAtProgress(0f)
                                if (startLocator != null) {
                                    val navigatorFragment = fragment.navigatorFragment
                                    if (navigatorFragment != null) {
                                         navigatorFragment.go(startLocator, false)
                                    }
                                }
                            } else if (pageNumber == percentage) {
                                fragment.showSampleEndDialog()
                            }
                        }
                    }
                }
                // CFI check of a restored target. It runs only while currentLocator and a
                // non-empty pendingCfiRange exist and the page reports both CFIs.
                // CfiUtils.isWithinRange decides whether the target lies on the current page.
                if (fragment.currentLocator != null && !fragment.pendingCfiRange.isNullOrEmpty() && currentPageStartCfi != null && currentPageEndCfi != null) {
                    // Budget scheme as in kinds 1 and 5: a success clears the target and the
                    // budget, and a miss navigates again and spends one attempt. Here the attempt
                    // is spent whether or not a navigator was available.
                    if (fragment.lastPageIndex > 0) {
                        val targetCfi = fragment.pendingCfiRange
                        val isValid = CfiUtils.isWithinRange(currentPageStartCfi, currentPageEndCfi, targetCfi!!)
                        if (isValid) {
                            fragment.setLoadingStatus("CFI validation successful", false)
                            fragment.currentLocator = null
                            fragment.pendingCfiRange = null
                            fragment.lastPageIndex = 0
                        } else {
                            val navigatorFragment = fragment.navigatorFragment
                            if (navigatorFragment != null) {
                                navigatorFragment.go(fragment.currentLocator!!, false)
                            }
                            fragment.lastPageIndex--
                        }
                    } else {
                        // With the budget spent, the target is dropped; lastPageIndex is already
                        // at most 0 and is left as it is.
                        fragment.setLoadingStatus("CFI validation failed - max retries reached", false)
                        fragment.currentLocator = null
                        fragment.pendingCfiRange = null
                    }
                }
            }
            // Collects the bookmarks that belong to the current page. The result is sorted with
            // SortComparator(0) and written to the view model's _selection.
            11 -> {
                val data = value as BookmarkUpdateData
                when (fragment.getReadingMode()) {
                    BookType.TEXT -> {
                        val startCfi = data.currentPageStartCfi
                        val endCfi = data.currentPageEndCfi
                        // Text books need both page CFIs. If either is missing, the selection
                        // keeps its previous value and an error is logged.
                        if (startCfi != null && endCfi != null) {
                            var result: List<EpubBookmark> = emptyList()
                            val bookmarks = data.bookmarks
                            for (bookmark in bookmarks) {
                                // The last path segment of the bookmark href is lowercased and
                                // tested against each chapterList entry with a case-sensitive
                                // contains, so only entries written in lowercase can match here.
                                val hrefName = bookmark.href.lastPathSegment().lowercase(Locale.ROOT)
                                var matchesChapter = false
                                val chapters = fragment.chapterList
                                val iterator = chapters.iterator()
                                while (iterator.hasNext()) {
                                    val chapter = iterator.next()
                                    if (hrefName.contains(chapter)) {
                                        matchesChapter = true
                                        break
                                    }
                                }
                                // Bookmarks in chapter files are matched by resource and image
                                // instead of CFI. The reduced href must equal the reduced href
                                // currently shown, and the image name from the second path segment
                                // must appear among the left or right page's visible image names.
                                // A null name or null image lists never match.
                                if (matchesChapter) {
                                    val bmHrefClean = bookmark.href.lastSegmentBeforeHash()
                                    val currentTitle = fragment.viewModel.href.value?.let { it.lastSegmentBeforeHash() }
                                    val titleMatches = currentTitle == bmHrefClean
                                    val bmImageName = bookmark.href.secondPathSegment()

                                    var imageMatches = false
                                    val visibleImageNames = data.currentPageVisibleImageNames
                                    if (visibleImageNames != null) {
                                        val leftImages = visibleImageNames.first
                                        if (leftImages != null && bmImageName != null && leftImages.contains(bmImageName)) {
                                            imageMatches = true
                                        } else {
                                            val rightImages = visibleImageNames.second
                                            if (rightImages != null && bmImageName != null && rightImages.contains(bmImageName)) {
                                                imageMatches = true
                                            }
                                        }
                                    }

                                    if (titleMatches && imageMatches) {
                                        result = result + bookmark
                                    }
                                } else {
                                    // Other bookmarks are kept when their cfiRange falls between
                                    // the page's start and end CFI. A bookmark without a cfiRange
                                    // never matches.
                                    val bookmarkCfiRange = bookmark.cfiRange
                                    if (bookmarkCfiRange != null && CfiUtils.isWithinRange(startCfi, endCfi, bookmarkCfiRange)) {
                                        result = result + bookmark
                                    }
                                }
                            }
                            val sorted = result.sortedWith(SortComparator(0))
                            fragment.viewModel._selection.value = sorted
                        } else {
                            AppLogger.Logger2.error("[Bookmark] Update Bookmark State Failed. No pageStartCFI / pageEndCFI")
                        }
                    }
                    BookType.IMAGE, BookType.INTERACTIVE -> {
                        // Image and interactive books match bookmarks by page number. In
                        // double-page mode bookmarks on the following page count too, so page 4
                        // selects those on pages 4 and 5. A null page number logs an error and
                        // leaves the selection unchanged.
                        val pageNum = data.currentPageNumber
                        if (pageNum == null) {
                            AppLogger.Logger2.error("[Bookmark] Update Bookmark State Failed. No pageNumber")
                        } else {
                            val bookmarks = data.bookmarks
                            var selectedBookmarks = bookmarks.filter { it.pageNum == pageNum }

                            if (fragment.isDoublePageMode()) {
                                selectedBookmarks = bookmarks.filter {
                                    it.pageNum == pageNum || it.pageNum == (pageNum + 1)
                                }
                            }

                            fragment.viewModel._selection.value = selectedBookmarks.sortedWith(SortComparator(0))
                        }
                    }
                    else -> {}
                }
            }
            12 -> {
                // Bookmark indicator. From the list of bookmarks on the current page, it updates
                // the ribbon image and the bookmark icons in both the top-bar row and the popup.
                val pair = value as Pair<List<EpubBookmark>, Boolean>
                val bookmarkList = pair.first
                val animated = pair.second
                val hasBookmarks = !bookmarkList.isEmpty()
                val binding = fragment.binding!!

                // When the flag is true and an image name is pending, the ribbon is hidden and
                // both icons keep their previous drawable.
                if (animated && fragment.pendingImageName != null) {
                    ViewUtils.setVisible(binding.bookmarkImage, false)
                } else {
                    ViewUtils.setVisible(binding.bookmarkImage, true)
                    // The unbookmark drawable is used when the list is non-empty, and the bookmark
                    // drawable otherwise.
                    val iconDrawable = if (hasBookmarks) {
                        fragment.resources.getDrawable(R.drawable.elpr_ic_unbookmark, null)
                    } else {
                        fragment.resources.getDrawable(R.drawable.elpr_ic_bookmark, null)
                    }

                    val fullscreenParent = fragment.toolbarView
                    // toolbarView stays null until kind 0 has run; until then only the top-bar
                    // button is updated.
                    if (fullscreenParent != null) {
                        val bookmarkItem = fullscreenParent.findViewById<LinearLayout>(R.id.action_bookmark)
                        if (bookmarkItem != null) {
                            // The first child of the popup's bookmark row must be an ImageView;
                            // any other view type there throws a ClassCastException.
                            val iconView = bookmarkItem.getChildAt(0) as ImageView
                            iconView.setImageDrawable(iconDrawable)
                        }
                    }

                    val menuContainer = binding.menuButtonsLayout
                    for (i in 0 until menuContainer.childCount) {
                        val child = menuContainer.getChildAt(i)
                        // The top-bar button is found by the action id kind 0 assigned to it. It
                        // exists only when bookmark is among the first three actions.
                        if (child is AppCompatImageButton && child.id == R.id.elpr_action_bookmark) {
                            child.setImageDrawable(iconDrawable)
                        }
                    }

                    if (hasBookmarks) {
                        val firstBookmark = bookmarkList.first()
                        // The first bookmark's color picks the ribbon: ordinal 0 is blue, 1 yellow
                        // and 2 red. Any other ordinal throws NoWhenBranchMatchedException, so
                        // each new color constant needs a branch here.
                        val bookmarkDrawable = when (firstBookmark.color.ordinal) {
                            0 -> R.drawable.elpr_img_bookmark_blue
                            1 -> R.drawable.elpr_img_bookmark_yellow
                            2 -> R.drawable.elpr_img_bookmark_red
                            else -> throw NoWhenBranchMatchedException()
                        }
                        binding.bookmarkImage.setImageResource(bookmarkDrawable)

                        // The ribbon fades in or out over 100 ms by changing alpha. It stays
                        // VISIBLE, so on a page without bookmarks it remains in place,
                        // transparent.
                        binding.bookmarkImage.animate()
                            .setDuration(100)
                            .alpha(1f)
                            .start()
                    } else {
                        binding.bookmarkImage.animate()
                            .setDuration(100)
                            .alpha(0f)
                            .start()
                    }
                }
            }
            else -> {
                // Any other kind carries the highlight decorations, which are passed to
                // applyHighlights together with the fragment.
                val list = value as List<Decoration>
                applyHighlights(fragment, list)
            }
        }
    }

}
