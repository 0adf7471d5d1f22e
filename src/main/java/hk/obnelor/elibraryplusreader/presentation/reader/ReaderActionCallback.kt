/*
 * Turns results from the reader's WebView scripts into reader updates, using a kind fixed at
 * construction. Kinds 0 to 6 update view model state or reader fields and return Unit. Kinds 7 to
 * 10, and any other value, cast the argument to a Link and return a new bridge object built from
 * the reader. Each branch casts the result to the type it expects, so a mismatched result throws
 * ClassCastException.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import app.util2.CommonUtils.lastPathSegment
import app.bookinfo.CFIStep
import app.bookinfo.CFITerminal
import app.bookinfo.CfiUtils
import app.bookinfo.DomPath
import app.util2.CommonUtils
import logging.AppLogger
import org.readium.r2.shared.publication.Link

internal class ReaderActionCallback(
    private val reader: ReaderFragment,
    private val kind: Int
) : (Any?) -> Any {

    override fun invoke(result: Any?): Any = when (kind) {
        0 -> {
            val clamped = result as Int
            // The stored index is the result plus 2; for example, a result of 3 sets page index 5.
            reader.viewModel.setPageIndex(clamped + 2)
            Unit
        }

        1 -> {
            // Only the Pair class is checked at runtime, not its element types, so wrong contents
            // fail later where they are used.
            val audioPair = result as Pair<String?, String?>
            reader.viewModel.updateState(audioSrcs = audioPair)
            Unit
        }

        2 -> {
            val firstGroup = result as Pair<List<String>, List<String>>
            reader.viewModel.updateState(imageNames = firstGroup)
            Unit
        }

        3 -> {
            val texts = result as Pair<String, String>
            reader.viewModel.updateState(pageTexts = texts)
            Unit
        }

        4 -> {

            // A null result, a missing reading order or a missing current href leaves both
            // locators unchanged.
            val visibleWordsResult = result as VisibleWordsResult?

            val readingOrder = reader.publicationState?.publication?.readingOrder
            val currentSpineHref = reader.viewModel.href.value

            if (visibleWordsResult != null && readingOrder != null && currentSpineHref != null) {

                // Build CFIs for the first and last visible words of the current spine item
                var cfis: Pair<String?, String?>? = null
                if (readingOrder.isNotEmpty()) {
                    // Spine items are matched on the last path segment only, so the first item
                    // with the same file name wins.
                    val idx = readingOrder.indexOfFirst {
                        (it.href.toString()).lastPathSegment() == currentSpineHref.lastPathSegment()
                    }
                    if (idx != -1) {
                        val href = readingOrder[idx].href.toString()
                        // Either end is null when the script reported no word for it.
                        val first = visibleWordsResult.firstVisibleWord?.let { wci ->
                            CfiUtils.fromDomPath(idx, wci.charOffset, href, wci.domPath)
                        }
                        val last = visibleWordsResult.lastVisibleWord?.let { wci ->
                            CfiUtils.fromDomPath(idx, wci.charOffset, href, wci.domPath)
                        }
                        cfis = (first to last)
                    }
                }
                val first = cfis?.first
                val second = cfis?.second

                // Both ends are needed; otherwise one fallback locator at the start of the spine
                // item is used for both.
                if (first != null && second != null) {
                    reader.viewModel.updateState(firstLocator = first, secondLocator = second)
                } else {
                    // If CFI generation failed, create a fallback CFI at the start of the spine item
                    var spinefallback: String? = null
                    if (readingOrder.isNotEmpty()) {
                        val idx = readingOrder.indexOfFirst {
                            (it.href.toString()).lastPathSegment() == currentSpineHref.lastPathSegment()
                        }
                        if (idx != -1) {
                            val href = readingOrder[idx].href.toString()
                            // The fallback uses the steps element 2 then element idx, with the
                            // file name as its id, followed by element 1, then text 0 at terminal
                            // offset 0. If the spine lookup fails again, nothing is updated.
                            spinefallback = CfiUtils.build(
                                DomPath(
                                    listOf(
                                        CFIStep("element", 2, null),
                                        CFIStep(
                                            "element",
                                            idx,
                                            href.substringAfterLast('/', href)
                                        )
                                    )
                                ),
                                DomPath(
                                    listOf(
                                        CFIStep("element", 1, null),
                                        CFIStep("text", 0, null)
                                    ), CFITerminal(0)
                                ), null, null
                            )
                        }
                    }
                    if (spinefallback != null) {
                        reader.viewModel.updateState(firstLocator = spinefallback, secondLocator = spinefallback)
                    }
                }

            }
            Unit
        }

        5 -> {
            // Image names as a Pair by page (first/left, second/right)
            val pageImageNames = result as Pair<List<String>, List<String>>
            reader.viewModel.updateState(imageNames = pageImageNames)

            // Validation runs only while both a current locator and a pending image name are set.
            if (reader.currentLocator != null && reader.pendingImageName != null) {
                // Check if the expected image is present on the current page(s)
                val isImageValidated = if (reader.isDoublePageMode()) {
                    pageImageNames.first.contains(reader.pendingImageName) ||
                            pageImageNames.second.contains(reader.pendingImageName)
                } else {
                    pageImageNames.first.contains(reader.pendingImageName)
                }

                // lastPageIndex is read here but never decremented. A value of zero or less ends
                // validation as failed.
                if (reader.lastPageIndex > 0) {
                    if (!isImageValidated) {
                        // Image not found on this page, try next page
                        val navigator = reader.navigatorFragment
                        if (navigator != null) {
                            // If there is no navigator, only audioEnabled is set to true and the
                            // validation state is kept.
                            navigator.goForward(animated = true)
                        } else {
                            reader.audioEnabled = true
                        }
                    } else {
                        // Image found, validation successful
                        reader.setLoadingStatus("Image name validation successful", false)
                        // Clear validation state and image name
                        reader.currentLocator = null
                        reader.pendingImageName = null
                        reader.lastPageIndex = 0
                        reader.audioEnabled = false
                    }
                } else {
                    // On failure the locator and pending name are cleared, but lastPageIndex keeps
                    // its value.
                    reader.setLoadingStatus("Image name validation failed - max retries reached", false)
                    // Clear validation state and image name
                    reader.currentLocator = null
                    reader.pendingImageName = null
                    reader.audioEnabled = false
                }
            }
            Unit
        }

        6 -> {
            val handled = result as Boolean
            // When true, glossary highlighting and the tap listener are reinstalled on every
            // WebView under the navigator's view, then the reader applies glossary highlighting.
            if (handled) {
                reader.navigatorFragment?.view?.let { root ->
                    for (v in WebViewScripts.findWebViews(root).filterIsInstance<WebView>()) {
                        WebViewScripts.setGlossaryHighlight(v, reader.allowFontChange)
                        WebViewScripts.installTapListener(v, reader.allowFontChange)
                    }
                }
                reader.applyGlossaryHighlight()
            } else {
                AppLogger.logger.warn("⚠️ WebView not ready for glossary highlighting")
                // When the WebView is not ready, no highlight is applied and allowFontChange is left
                // as it is.
            }
            Unit
        }

        7 -> {
            // The Link is only type-checked; the bridge is built from the reader alone.
            result as Link
            ReaderJsBridge(reader)
        }

        8 -> {
            result as Link
            GlossaryJsBridge(reader)
        }

        9 -> {
            result as Link
            SelectionJsBridge(reader)
        }

        10 -> {
            result as Link
            RectBridge(reader)
        }


        else -> {
            // Any kind outside 0 to 10 yields a DownloadInterface.
            result as Link
            DownloadInterface(reader)
        }
    }
}
