/*
 * Receives a JSON selection report from page JavaScript and turns it into state on the given
 * ReaderFragment. A non-empty selection on a known page with a reading order does three things: it
 * stores the text and its surrounding context in bookmarkManager, builds a CFI string from the
 * start and end index paths into audioSource, and passes a rect spanning the first and last words
 * to the matching WebViews. Any other selection clears highlights. Optional rects and a pixel
 * ratio are then handed to the WebViews on their own.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.graphics.Rect
import android.graphics.RectF
import android.webkit.JavascriptInterface
import callbacks.SelectionRectCallback
import app.bookinfo.CFIStep
import app.bookinfo.CFITerminal
import app.bookinfo.CfiUtils
import app.bookinfo.DomPath
import reader.highlight.HighlightContent
import logging.AppLogger
import org.json.JSONObject

class SelectionJsBridge(val viewModel: ReaderFragment) {
    /**
     * This method is exposed to page JavaScript. Each getter below throws if its key is missing,
     * which ends the call before any field on viewModel is changed.
     */
    @JavascriptInterface
    fun onTextSelected(json: String) {
        val payload = JSONObject(json)
        AppLogger.logger.debug("[Selection] JSON: $json")
        val text = payload.getString("text")
        val textBefore = payload.getString("textBefore")
        val textAfter = payload.getString("textAfter")

        val startPath = payload.getJSONArray("startPath")
        // The paths are copied into int lists so that they can be zipped and sliced below.
        val startPathList = (0 until startPath.length()).map { startPath.getInt(it) }
        val startOffset = payload.getInt("startOffset")

        val endPath = payload.getJSONArray("endPath")
        val endPathList = (0 until endPath.length()).map { endPath.getInt(it) }
        val endOffset = payload.getInt("endOffset")

        val firstWord = payload.getJSONObject("firstSelectedWordLocation")
        val firstWordX = firstWord.getDouble("x").toInt()
        val firstWordY = firstWord.getDouble("y").toInt()

        val lastWord = payload.getJSONObject("lastSelectedWordLocation")
        val lastWordX = lastWord.getDouble("x").toInt()
        val lastWordY = lastWord.getDouble("y").toInt()

        AppLogger.logger.debug("[Selection] firstWordX=$firstWordX, firstWordY=$firstWordY, lastWordX=$lastWordX, lastWordY=$lastWordY")

        val currentPageHref = viewModel.viewModel.href.value
        val readingOrder = viewModel.publicationState?.publication?.readingOrder

        if (text.isEmpty()) {
            viewModel.clearHighlights()
        } else {
            if (text.isNotEmpty() && currentPageHref != null && readingOrder != null) {
                viewModel.bookmarkManager = HighlightContent(
                    highlight = text,
                    leftContext = textBefore,
                    rightContext = textAfter
                )
                
                // Both hrefs go through the same H9.HrefNames.fileName call before comparing. An index of -1
                // leaves audioSource null.
                val targetIdx = readingOrder.indexOfFirst { r2Link ->
                    H9.HrefNames.fileName(r2Link.href.toString()) == H9.HrefNames.fileName(currentPageHref)
                }
                
                // Build a CFI for the selection from the start and end DOM paths
                val audioSource: String? = if (targetIdx != -1) {
                    val targetHref = readingOrder[targetIdx].href.toString()
                    val fileName = targetHref.substringAfterLast('/')
                    val prefixSteps = listOf(
                        CFIStep(type = "element", index = 2, assertion = null),
                        CFIStep(type = "element", index = targetIdx, assertion = fileName)
                    )
                    val prefixPath = DomPath(steps = prefixSteps)
                    
                    // zip stops at the shorter path, so the shared prefix is never longer than
                    // either path. For example, start [0,3,5,1] and end [0,3,7,2] share [0,3],
                    // which has length 2.
                    val matchingPairs = startPathList.zip(endPathList)
                    val unwrap0 = matchingPairs.takeWhile { it.first == it.second }
                    val unwrap0Length = unwrap0.size
                    
                    val s1 = startPathList.take(unwrap0Length)
                    val s2 = startPathList.drop(unwrap0Length)
                    val e2 = endPathList.drop(unwrap0Length)
                    
                    // When the whole start path is shared, p1 drops its last index and that index
                    // becomes divInner. For example, start [0,4,2] with end [0,4,2] gives p1 [0,4]
                    // and divInner 2. Otherwise p1 is the full shared prefix and divInner is 0.
                    val (p1, divInner) = if (unwrap0Length > 0 && unwrap0Length == startPathList.size) {
                        s1.dropLast(1) to (s1.lastOrNull() ?: 0)
                    } else {
                        s1 to 0
                    }
                    
                    val startPath1Steps = p1.mapIndexed { i, idx ->
                        val actualIdx = if (i == 0) idx else if (idx > 1) idx / 2 else if (idx == 1) 0 else idx
                        CFIStep(type = "element", index = actualIdx, assertion = null)
                    }
                    val startPathDom = DomPath(steps = startPath1Steps)
                    
                    val startPath2Steps = mutableListOf<CFIStep>()
                    // p1 is shorter than s1 only in the fully shared case. There both start and
                    // end collapse to one text step taken from divInner (2 halves to 1), and e2 is
                    // not used.
                    if (p1.size < s1.size) {
                        val actualTextIdx = if (divInner > 1) divInner / 2 else divInner
                        startPath2Steps.add(CFIStep(type = "text", index = actualTextIdx, assertion = null))
                    } else {
                        // Each remaining index above 1 is halved, while 1 stays 1 (unlike in the
                        // prefix). The last index becomes a text step and the others become
                        // element steps, so [5,1] gives element 2 and then text 1.
                        s2.forEachIndexed { i, idx ->
                            val isLast = i == s2.size - 1
                            val halved = if (idx > 1) idx / 2 else idx
                            if (isLast) startPath2Steps.add(CFIStep(type = "text", index = halved, assertion = null))
                            else startPath2Steps.add(CFIStep(type = "element", index = halved, assertion = null))
                        }
                    }
                    val startPath2Terminal = CFITerminal(offset = startOffset)
                    val startPath2Dom = DomPath(steps = startPath2Steps, terminal = startPath2Terminal)
                    
                    val endPath2Steps = mutableListOf<CFIStep>()
                    if (p1.size < s1.size) {
                        val actualTextIdx = if (divInner > 1) divInner / 2 else divInner
                        endPath2Steps.add(CFIStep(type = "text", index = actualTextIdx, assertion = null))
                    } else {
                        // The same rule applies to the end remainder: [7,2] gives element 3 and
                        // then text 1, closed by endOffset.
                        e2.forEachIndexed { i, idx ->
                            val isLast = i == e2.size - 1
                            val halved = if (idx > 1) idx / 2 else idx
                            if (isLast) endPath2Steps.add(CFIStep(type = "text", index = halved, assertion = null))
                            else endPath2Steps.add(CFIStep(type = "element", index = halved, assertion = null))
                        }
                    }
                    val endPath2Terminal = CFITerminal(offset = endOffset)
                    val endPath2Dom = DomPath(steps = endPath2Steps, terminal = endPath2Terminal)
                    
                    // The CFI is built from four parts in order: the reading-order prefix, the
                    // shared parent steps, and then the start and end remainders.
                    CfiUtils.build(
                        prefixPath,
                        startPathDom,
                        startPath2Dom,
                        endPath2Dom
                    )
                } else null

                // This is set on every non-empty selection with a known page, so a file not found
                // in the reading order resets it to null.
                viewModel.audioSource = audioSource

                // Left and top come from the first word, right and bottom from the last word, with
                // no reordering.
                val rect = Rect(firstWordX, firstWordY, lastWordX, lastWordY)
                viewModel.forEachWebViewWithHref(SelectionRectCallback(viewModel, rect))
            } else {
                viewModel.clearHighlights()
            }
        }

        // Optional selection rects and device pixel ratio
        try {
            // The raw string is parsed again here. Any exception in this block is caught and
            // ignored, which leaves the selection state set above in place.
            val jObj = JSONObject(json)
            if (jObj.has("rects")) {
                val rectsArr = jObj.getJSONArray("rects")
                val rectList = mutableListOf<RectF>()
                for (i in 0 until rectsArr.length()) {
                    val r = rectsArr.getJSONObject(i)
                    rectList.add(RectF(
                        r.getDouble("left").toFloat(),
                        r.getDouble("top").toFloat(),
                        r.getDouble("right").toFloat(),
                        r.getDouble("bottom").toFloat()
                    ))
                }
                // The ratio defaults to 1.0 when it is absent. The rects are passed as read,
                // together with the ratio.
                val dpr = jObj.optDouble("dpr", 1.0).toFloat()
                viewModel.forEachWebViewWithHref(WebViewRectMapper(viewModel, rectList, dpr, 0))
            }
        } catch (_: Exception) {
        }
    }
}
