/*
 * Acts as a one-argument callback whose behaviour depends on which constructor built it. With the
 * palette-button constructor, invoking it with a WebView maps the button's resource id to a
 * HighlightStyle and HighlightColor. It then either adds a highlight at the reader's current page
 * or updates an existing one through the reader's view model, and dismisses popups. With the
 * WebView constructor, invoking it with a Boolean launches a JsBodyProbe on the main dispatcher
 * when the value is true. Both paths return Unit.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.View
import android.webkit.WebView
import com.ralravik.eclass.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import reader.highlight.HighlightColor
import reader.highlight.HighlightStyle

// Mode 0 applies the palette button's style to a highlight; mode 1 continues on the main thread after a successful check
    class HighlightInjector : (Any?) -> Any {

        /**
         * Selects the branch in invoke: 0 from the palette-button constructor, 1 from the WebView
         * constructor; any value other than 0 takes the Boolean branch.
         */
        private val mode: Int
        /**
         * Holds the tapped palette button in mode 0 and the WebView in mode 1, which is why mode 1
         * casts it back to WebView before use.
         */
        private val button: View
        /**
         * In mode 0, null or empty means add a new highlight, and any other value is passed as the
         * first argument to updateHighlight; in mode 1 it goes to JsBodyProbe and must be
         * non-null.
         */
        private val text: String?
        private val reader: ReaderFragment

        constructor(webView: WebView, selectionText: String?, readerFragment: ReaderFragment) {
            this.mode = 1

            button = webView
            text = selectionText
            reader = readerFragment
        }

        constructor(selectionText: String?, readerFragment: ReaderFragment, button: View) {
            this.mode = 0

            text = selectionText
            reader = readerFragment
            this.button = button
        }

        override operator fun invoke(p1: Any?): Any {
            when (mode) {
                0 -> {
                    // The cast sits before the try block, so an argument that is not a WebView
                    // throws ClassCastException out of invoke instead of being logged.
                    val webView = p1 as WebView
                    val selectionText1: String? = text
                    val readerFragment1: ReaderFragment = reader
                    val button1: View = button
                    try {
                        // Without text, add a highlight for the current selection; otherwise update the given one.
                        if (selectionText1.isNullOrEmpty()) {
                            // The page key, audio source and bookmark manager must all be present;
                            // if any is null, nothing is added, only a warning is logged and the
                            // popups stay open.
                            val currentPageKey = readerFragment1.getCurrentPageKey()
                            val audioSrc = readerFragment1.audioSource
                            val bookmarkMgr = readerFragment1.bookmarkManager
                            if (bookmarkMgr == null || audioSrc == null || currentPageKey == null) {
                                AppLogger.warn("[HIGHLIGHT] No selection content available for highlight")
                            } else {
                                // Style and colour both come from the button id: the two underline
                                // buttons give UNDERLINE, the five highlight buttons give
                                // HIGHLIGHT, and any other id falls back to HIGHLIGHT with
                                // HIGHLIGHT_YELLOW; for example highlightButtonUnderlineBlue
                                // yields UNDERLINE and UNDERLINE_BLUE.
                                readerFragment1.viewModel.addHighlight(
                                    currentPageKey,
                                    audioSrc,
                                    bookmarkMgr,
                                    when (button1.id) {
                                        R.id.highlightButtonUnderlineRed, R.id.highlightButtonUnderlineBlue -> HighlightStyle.UNDERLINE
                                        else -> HighlightStyle.HIGHLIGHT
                                    },
                                    when (button1.id) {
                                        R.id.highlightButtonYellow -> HighlightColor.HIGHLIGHT_YELLOW
                                        R.id.highlightButtonBlue -> HighlightColor.HIGHLIGHT_BLUE
                                        R.id.highlightButtonRed -> HighlightColor.HIGHLIGHT_RED
                                        R.id.highlightButtonGreen -> HighlightColor.HIGHLIGHT_GREEN
                                        R.id.highlightButtonPurple -> HighlightColor.HIGHLIGHT_PURPLE
                                        R.id.highlightButtonUnderlineRed -> HighlightColor.UNDERLINE_RED
                                        R.id.highlightButtonUnderlineBlue -> HighlightColor.UNDERLINE_BLUE
                                        else -> HighlightColor.HIGHLIGHT_YELLOW
                                    },
                                    ""
                                )
                                readerFragment1.dismissPopupsAndRefresh()
                            }
                        } else {
                            // Uses the same id-to-style and id-to-colour mapping as the add path,
                            // so a new palette button must be added to both copies of each when
                            // expression.
                            readerFragment1.viewModel.updateHighlight(
                                selectionText1,
                                when (button1.id) {
                                    R.id.highlightButtonUnderlineRed, R.id.highlightButtonUnderlineBlue -> HighlightStyle.UNDERLINE
                                    else -> HighlightStyle.HIGHLIGHT
                                },
                                when (button1.id) {
                                    R.id.highlightButtonYellow -> HighlightColor.HIGHLIGHT_YELLOW
                                    R.id.highlightButtonBlue -> HighlightColor.HIGHLIGHT_BLUE
                                    R.id.highlightButtonRed -> HighlightColor.HIGHLIGHT_RED
                                    R.id.highlightButtonGreen -> HighlightColor.HIGHLIGHT_GREEN
                                    R.id.highlightButtonPurple -> HighlightColor.HIGHLIGHT_PURPLE
                                    R.id.highlightButtonUnderlineRed -> HighlightColor.UNDERLINE_RED
                                    R.id.highlightButtonUnderlineBlue -> HighlightColor.UNDERLINE_BLUE
                                    else -> HighlightColor.HIGHLIGHT_YELLOW
                                }
                            )
                            readerFragment1.dismissPopupsAndRefresh()
                        }
                    } catch (e: Exception) {
                        // Any Exception thrown inside the try, whether from the reader lookups,
                        // the view model calls or popup dismissal, is logged and swallowed, so
                        // invoke still returns Unit.
                        AppLogger.error(
                            e,
                            "[Highlight] Error injecting selection monitor JS (onClickedPaletteButton)"
                        )
                    }
                }
                else -> {
                    // Mode 1 expects a Boolean argument; false does nothing.
                    val success = p1 as Boolean
                    if (success) {
                        // A fresh CoroutineScope on Dispatchers.Main is created on each call, so
                        // JsBodyProbe is built and executed on the main thread; the scope is not
                        // kept or cancelled here.
                        CoroutineScope(Dispatchers.Main).launch {
                            JsBodyProbe(
                                button as WebView,
                                text!!,
                                reader
                            ).execute()
                        }
                    }
                }
            }
            // Both modes return Unit, because the (Any?) -> Any signature requires a value.
            return kotlin.Unit
        }
    }
