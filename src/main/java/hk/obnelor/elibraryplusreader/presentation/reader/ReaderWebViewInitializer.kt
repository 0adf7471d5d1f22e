/*
 * Prepares a reader page in a WebView: sets the font size, then injects scripts for characterlist
 * image backgrounds, glossary and tap handling, custom word selection, file downloads and image
 * centering. The class is itself a (WebView) -> Unit, so it can be passed anywhere a function
 * taking a WebView is expected. Its constructor values are fixed per instance, and each call to
 * invoke applies them again to whatever page is loaded at that moment. The injected scripts report
 * back only through window.AndroidTextSelection, window.AndroidSelectionOverlay and
 * window.AndroidDownloadFile, and only when those objects exist. They keep their state in window
 * globals such as __customSelectionInjected, __currentSelection and _centerImageObserver.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import com.ralravik.eclass.incentiveScheme2.DoubleTapHtmlCallback

// Applies the reader settings to a page and injects the reader's helper scripts
class ReaderWebViewInitializer(
    private val textZoom: Float,
    private val characterlistEnabled: Boolean,
    private val settings: ReaderFragment,
    private val selectionEnabled: Boolean
) : (WebView) -> Unit {

    /**
     * Submits everything in a fixed order: the font size, the characterlist script, the three
     * WebViewScripts calls, and then the selection, download and centering scripts. Calling it
     * again on the same page has a different effect for each script. The selection script returns
     * early once window.__customSelectionInjected is set, so it is installed only once per page.
     * window.downloadFile is simply assigned again. The centering script disconnects
     * window._centerImageObserver before creating a new observer. The enabled characterlist script
     * has no guard and appends another style element on each run; its disabled branch removes all
     * of them, because it matches styles by their content.
     */
    override fun invoke(webView: WebView) {
        // textZoom is passed on unchanged, before any script is evaluated; no range check is done
        // here.
        WebViewScripts.setFontSizeOverride(webView, textZoom)

        // Picks one of two scripts based on characterlistEnabled. Enabled: appends a style
        // element, wraps each img.characterlist in a div.characterlist-container, and appends a
        // white div.characterlist-background at z-index -1, sized to the image's offsetWidth, once
        // the image is complete or has loaded. It runs on DOMContentLoaded or at once, and again
        // after 500 ms; the parent-class check stops that second run from wrapping an image twice.
        // Disabled: deletes every style element whose text contains 'characterlist-container',
        // moves each wrapped image back in front of its container, drops the container, and then
        // removes any leftover background divs.
        val characterListStyleScript = if (characterlistEnabled)
            // Add CSS styles for characterlist container
            """
                        // Add CSS styles
                        var characterlistStyle = document.createElement('style');
                        characterlistStyle.innerHTML = `
                        .characterlist-container {
                            position: relative !important;
                            display: inline-block !important;
                            vertical-align: top !important;
                        }
                        .characterlist-background,
                        html .characterlist-background,
                        body .characterlist-background,
                        div .characterlist-background,
                        p .characterlist-background,
                        :root .characterlist-background,
                        :root[style*="--USER__backgroundColor"] .characterlist-background {
                            position: absolute !important;
                            top: 0 !important;
                            left: 0 !important;
                            right: 0 !important;
                            bottom: 0 !important;
                            background-color: white !important;
                            z-index: -1 !important;
                        }
                        `;
                        document.head.appendChild(characterlistStyle);

                        // Function to add white backgrounds to characterlist images
                        function addCharacterlistBackgrounds() {
                            var characterlistImages = document.querySelectorAll('img.characterlist');
                            
                            characterlistImages.forEach(function(img, index) {
                                // Skip if already processed
                                if (img.parentElement.classList.contains('characterlist-container')) {
                                    return;
                                }
                                
                                // Create a container div
                                var container = document.createElement('div');
                                container.className = 'characterlist-container';
                                
                                // Insert container before the image
                                img.parentNode.insertBefore(container, img);
                                
                                // Move image into container
                                container.appendChild(img);
                                
                                // Wait for image to load to get its dimensions
                                if (img.complete) {
                                    addBackground();
                                } else {
                                    img.onload = addBackground;
                                }
                                
                                function addBackground() {
                                    // Create white background element
                                    var background = document.createElement('div');
                                    background.className = 'characterlist-background';
                                    background.style.width = img.offsetWidth + 'px';
                                    
                                    // Insert background after the image
                                    container.appendChild(background);
                                }
                            });
                        }

                        // Run when DOM is ready
                        if (document.readyState === 'loading') {
                            document.addEventListener('DOMContentLoaded', addCharacterlistBackgrounds);
                        } else {
                            addCharacterlistBackgrounds();
                        }

                        // Also run after a short delay to catch any dynamically loaded content
                        setTimeout(function() {
                            addCharacterlistBackgrounds();
                        }, 500);
                    """.trimIndent()
        else
        // Remove existing characterlist styles and containers when disabled
            """
                        // Remove existing characterlist styles
                        var existingStyles = document.querySelectorAll('style');
                        existingStyles.forEach(function(style) {
                            if (style.innerHTML && style.innerHTML.includes('characterlist-container')) {
                                style.remove();
                            }
                        });

                        // Remove existing characterlist containers and backgrounds
                        var characterlistContainers = document.querySelectorAll('.characterlist-container');
                        characterlistContainers.forEach(function(container) {
                            var img = container.querySelector('img.characterlist');
                            if (img) {
                                // Move image back to its original position
                                container.parentNode.insertBefore(img, container);
                                container.remove();
                            }
                        });

                        // Remove any remaining background elements
                        var backgroundElements = document.querySelectorAll('.characterlist-background');
                        backgroundElements.forEach(function(bg) {
                            bg.remove();
                        });
                    """.trimIndent()

        // This is the only evaluation here that hands its result to a callback,
        // DoubleTapHtmlCallback(1); the later scripts pass null. Unlike those scripts, this one is
        // not wrapped in a function, so its var and function declarations, such as
        // addCharacterlistBackgrounds and existingStyles, become page globals and are declared
        // again on every run.
        webView.evaluateJavascript(characterListStyleScript, DoubleTapHtmlCallback(1))

        // allowFontChange is read from settings for each of the two calls below. textZoom,
        // characterlistEnabled and selectionEnabled are fixed at construction, so a changed
        // selectionEnabled value needs a new initializer.
        with(settings) {
            // In the selection script injected below, each message path runs from body down to the
            // node. Comment nodes are skipped, and a run of adjacent text nodes counts as one
            // entry, mapped to the first node of the run. Body itself is indexed among its
            // parent's element children. Example: under <p>text<!--c-->more<b>x</b></p>, the node
            // 'more' gets index 0 and <b> gets index 1. textBefore holds the last 50 characters
            // between the start of body and the selection, and textAfter the first 50 after it.
            // Both point locations come from the range's bounding rect.
            WebViewScripts.setGlossaryHighlight(webView, allowFontChange)
            // Besides the touch handling described below, the selection script defines
            // window.__onHandleDrag(which, cssX, cssY). It expands the point to a word and keeps
            // one end of window.__currentSelection fixed: 'START' fixes the end, and any other
            // value fixes the start. If the moving word crosses the fixed point, the ends are
            // swapped so start stays before end. It then redraws both highlights and posts the
            // non-empty rects, with devicePixelRatio, to AndroidSelectionOverlay.onRectUpdate.
            // window.__onHandleDragEnd sends the final range to
            // AndroidTextSelection.onTextSelected and clears the drag state.
            WebViewScripts.installTapListener(webView, allowFontChange)
            // The selection script injected next runs whatever selectionEnabled is. In it, a touch
            // held 450 ms without moving more than 10 px selects the word under the finger: a
            // single grapheme or code point for the listed CJK ranges, otherwise an Intl.Segmenter
            // word or a run of non-space characters. A second long press extends from the first
            // word to the second, in either order, and then clears the anchor. A touch that ends
            // without moving before a long press fires clears the highlights and sends
            // {"text":""}. Each selection goes to
            // AndroidTextSelection.onTextSelected as JSON with the text, DOM index paths and
            // offsets, up to 50 characters before and after, rects in CSS pixels, and
            // devicePixelRatio. Native selection stays blocked by a global user-select:none style
            // and a capture-phase contextmenu handler.
            WebViewScripts.setMiddleLineEnabled(webView, selectionEnabled)
        }

        // Install custom selection JS
        webView.evaluateJavascript(
            """
            (function() {
                if (window.__customSelectionInjected) { return; }
                window.__customSelectionInjected = true;

                // Keep native selection suppressed while custom overlay is used
                window.__suppressNativeSelection = true;
                // Global CSS to disable native selection by default; our overlay provides visuals
                try {
                    var blocker = document.getElementById('native-selection-permanent-blocker');
                    if (!blocker) {
                        blocker = document.createElement('style');
                        blocker.id = 'native-selection-permanent-blocker';
                        blocker.textContent = '* { -webkit-user-select: none !important; user-select: none !important; }';
                        document.head.appendChild(blocker);
                    }
                    if (!window.__contextMenuBlocked) {
                        document.addEventListener('contextmenu', function(e){ e.preventDefault(); }, true);
                        window.__contextMenuBlocked = true;
                    }
                } catch (e) {}
                var __firstAnchorRange = null; // first long-press word
                var __longPressFired = false;

                function ensureOverlay() {
                    var id = 'custom-selection-overlay';
                    var el = document.getElementById(id);
                    if (!el) {
                        el = document.createElement('div');
                        el.id = id;
                        el.style.position = 'fixed';
                        el.style.left = '0';
                        el.style.top = '0';
                        el.style.width = '100vw';
                        el.style.height = '100vh';
                        el.style.pointerEvents = 'none';
                        el.style.zIndex = '2147483647';
                        el.style.transform = 'translateZ(0)';
                        el.style.webkitTransform = 'translateZ(0)';
                        document.body.appendChild(el);

                        // style tag for selection rects and handles
                        if (!document.getElementById('custom-selection-style')) {
                            var style = document.createElement('style');
                            style.id = 'custom-selection-style';
                            style.textContent = `
                            .custom-selection-rect {
                              position: fixed !important;
                              background: rgba(0, 122, 255, 0.45) !important;
                              border-radius: 2px !important;
                              pointer-events: none !important;
                              z-index: 2147483647 !important;
                              box-shadow: 0 0 0 1px rgba(0, 122, 255, 0.5) inset !important;
                              transform: translateZ(0) !important;
                            }
                            .custom-selection-handle {
                              position: fixed !important;
                              width: 16px !important; height: 16px !important;
                              margin-top: -8px !important; margin-left: -8px !important;
                              background: #ffffff !important;
                              border: 2px solid #007AFF !important;
                              border-radius: 50% !important;
                              box-sizing: border-box !important;
                              pointer-events: none !important;
                              box-shadow: 0 1px 2px rgba(0,0,0,0.25) !important;
                              z-index: 2147483647 !important;
                              transform: translateZ(0) !important;
                            }`;
                            document.head.appendChild(style);
                            // inline highlight style (DOM-based)
                            var style2 = document.createElement('style');
                            style2.id = 'custom-selection-inline-style';
                            style2.textContent = `
                            .custom-selection-inline {
                              display: inline !important;
                              position: relative !important;
                              z-index: 10 !important;
                              background-color: rgba(0, 122, 255, 0.35) !important;
                              border-radius: 2px !important;
                              box-shadow: 0 0 0 1px rgba(0, 122, 255, 0.5) inset !important;
                              color: inherit !important;
                            }`;
                            document.head.appendChild(style2);
                        }
                    }
                    return el;
                }

                function clearSelectionOverlay() {
                    try {
                        var el = document.getElementById('custom-selection-overlay');
                        if (el) {
                            while (el.firstChild) el.removeChild(el.firstChild);
                            // keep container for reuse
                        
                        }
                        // Also remove inline highlights
                        var spans = document.querySelectorAll('.custom-selection-inline');
                        for (var i=0;i<spans.length;i++) {
                            var s = spans[i];
                            while (s.firstChild) s.parentNode.insertBefore(s.firstChild, s);
                            s.parentNode.removeChild(s);
                        }
                    } catch (e) {}
                }

                function showSelectionOverlay(range) {
                    try {
                        var container = ensureOverlay();
                        while (container.firstChild) container.removeChild(container.firstChild);
                        var rects = range.getClientRects();
                        // Force overlay to front
                        container.style.display = 'block';
                        container.style.zIndex = '2147483647';
                        var docEl = document.scrollingElement || document.documentElement;
                        var sx = (window.pageXOffset || (docEl && docEl.scrollLeft) || 0);
                        var sy = (window.pageYOffset || (docEl && docEl.scrollTop) || 0);
                        var vx = window.visualViewport ? window.visualViewport.offsetLeft : 0;
                        var vy = window.visualViewport ? window.visualViewport.offsetTop : 0;
                        var firstRect = null;
                        var lastRect = null;
                        for (var i=0;i<rects.length;i++) {
                            var r = rects[i];
                            if (r.width <= 0 || r.height <= 0) continue;
                            if (!firstRect) firstRect = r;
                            lastRect = r;
                            var d = document.createElement('div');
                            d.className = 'custom-selection-rect';
                            // Account for visual viewport offsets (safe-area) to align with fixed positioning
                            d.style.left = (r.left + vx) + 'px';
                            d.style.top = (r.top + vy) + 'px';
                            d.style.width = r.width + 'px';
                            d.style.height = r.height + 'px';
                            d.style.outline = '1px solid rgba(0,122,255,0.65)';
                            container.appendChild(d);
                        }
                        // Add handles similar to native
                        if (firstRect) {
                            var h1 = document.createElement('div');
                            h1.className = 'custom-selection-handle';
                            h1.style.left = (firstRect.left + vx) + 'px';
                            h1.style.top = (firstRect.top + firstRect.height + vy) + 'px';
                            container.appendChild(h1);
                        }
                        if (lastRect) {
                            var h2 = document.createElement('div');
                            h2.className = 'custom-selection-handle';
                            h2.style.left = (lastRect.left + lastRect.width + vx) + 'px';
                            h2.style.top = (lastRect.top + lastRect.height + vy) + 'px';
                            container.appendChild(h2);
                        }
                        
                    } catch (e) {}
                }

                function showSelectionInline(range) {
                    try {
                        // Clear previous inline highlights
                        var old = document.querySelectorAll('.custom-selection-inline');
                        for (var i=0;i<old.length;i++) {
                            var s = old[i];
                            while (s.firstChild) s.parentNode.insertBefore(s.firstChild, s);
                            s.parentNode.removeChild(s);
                        }
                        var root = document.body; // robust: walk full body to capture split nodes
                        var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, {
                            acceptNode: function(n){
                                if (!n.nodeValue || !n.nodeValue.trim()) return NodeFilter.FILTER_REJECT;
                                try {
                                    var r = document.createRange(); r.selectNodeContents(n);
                                    var endsBefore = r.compareBoundaryPoints(Range.END_TO_START, range) <= 0;
                                    var startsAfter = r.compareBoundaryPoints(Range.START_TO_END, range) >= 0;
                                    return (endsBefore || startsAfter) ? NodeFilter.FILTER_REJECT : NodeFilter.FILTER_ACCEPT;
                                } catch (e) { return NodeFilter.FILTER_REJECT; }
                            }
                        }, false);
                        var nodes = [];
                        var n; while(n = walker.nextNode()) nodes.push(n);
                        for (var j=0;j<nodes.length;j++) {
                            var tn = nodes[j];
                            var start = 0, end = tn.length;
                            if (range.startContainer === tn) start = range.startOffset;
                            if (range.endContainer === tn) end = range.endOffset;
                            if (end > start) {
                                var mid = (start > 0) ? tn.splitText(start) : tn;
                                var tail = (end - start < mid.length) ? mid.splitText(end - start) : null;
                                var wrap = mid;
                                var span = document.createElement('span');
                                span.className = 'custom-selection-inline';
                                wrap.parentNode.replaceChild(span, wrap);
                                span.appendChild(wrap);
                            }
                        }
                        
                    } catch (e) {}
                }

                var longPressTimer = null;
                var startX = 0, startY = 0;
                var moved = false;
                var LONG_PRESS_MS = 450;
                var MOVE_CANCEL_THRESHOLD = 10; // px

                function getRangeAtPoint(x, y) {
                    if (document.caretRangeFromPoint) {
                        try { 
                            var r = document.caretRangeFromPoint(x, y);
                            
                            return r; 
                        } catch (e) {}
                    }
                    if (document.caretPositionFromPoint) {
                        try {
                            var pos = document.caretPositionFromPoint(x, y);
                            if (pos && pos.offsetNode) {
                                var r = document.createRange();
                                r.setStart(pos.offsetNode, Math.min(pos.offset, (pos.offsetNode.textContent||'').length));
                                r.collapse(true);
                                
                                return r;
                            }
                        } catch (e) {}
                    }
                    return null;
                }
                // Handle drag integration from native overlay
                window.__dragMode = window.__dragMode || null;
                window.__dragFixed = window.__dragFixed || null; // { node, offset }

                window.__onHandleDrag = function(which, cssX, cssY) {
                    try {
                        // Keep native selection suppressed during drag
                        window.__suppressNativeSelection = true;
                        var base = getRangeAtPoint(cssX, cssY);
                        if (!base) return;
                        var exp = expandRangeToWord(base);
                        if (!exp) return;
                        if (!window.__currentSelection) {
                            // Initialize current selection if missing
                            window.__currentSelection = exp.range.cloneRange();
                        }

                        // Initialize drag fixed endpoint on first invocation or when switching handle
                        if (window.__dragMode !== which || !window.__dragFixed) {
                            window.__dragMode = which;
                            var initSel = window.__currentSelection;
                            if (which === 'START') {
                                window.__dragFixed = { node: initSel.endContainer, offset: initSel.endOffset };
                            } else {
                                window.__dragFixed = { node: initSel.startContainer, offset: initSel.startOffset };
                            }
                        }

                        // Build new selection range from moving word boundary and fixed endpoint
                        var movingStart = exp.range.startContainer, movingStartOffset = exp.range.startOffset;
                        var movingEnd = exp.range.endContainer, movingEndOffset = exp.range.endOffset;
                        var fixedNode = window.__dragFixed.node, fixedOffset = window.__dragFixed.offset;

                        var newRange = document.createRange();
                        if (which === 'START') {
                            // Determine order between moving start and fixed endpoint
                            var testRange = document.createRange();
                            testRange.setStart(movingStart, movingStartOffset);
                            testRange.setEnd(fixedNode, fixedOffset);
                            if (testRange.collapsed) {
                                // moving is after fixed → swap to keep start <= end
                                newRange.setStart(fixedNode, fixedOffset);
                                newRange.setEnd(movingEnd, movingEndOffset);
                            } else {
                                newRange.setStart(movingStart, movingStartOffset);
                                newRange.setEnd(fixedNode, fixedOffset);
                            }
                        } else {
                            // which === 'END'
                            var testRange2 = document.createRange();
                            testRange2.setStart(fixedNode, fixedOffset);
                            testRange2.setEnd(movingEnd, movingEndOffset);
                            if (testRange2.collapsed) {
                                // moving end is before fixed start → swap
                                newRange.setStart(movingStart, movingStartOffset);
                                newRange.setEnd(fixedNode, fixedOffset);
                            } else {
                                newRange.setStart(fixedNode, fixedOffset);
                                newRange.setEnd(movingEnd, movingEndOffset);
                            }
                        }
                        window.__currentSelection = newRange;
                        // Visual feedback
                        try { showSelectionOverlay(newRange); } catch (e) {}
                        try { showSelectionInline(newRange); } catch (e) {}
                        // Push live rects to native overlay for immediate update
                        try {
                            var rects = [];
                            var cr = newRange.getClientRects();
                            for (var i=0;i<cr.length;i++) {
                                var rr = cr[i];
                                if (rr.width > 0 && rr.height > 0) {
                                    rects.push({ left: rr.left, top: rr.top, right: rr.right, bottom: rr.bottom });
                                }
                            }
                            var payload = JSON.stringify({ rects: rects, dpr: (window.devicePixelRatio || 1) });
                            if (window.AndroidSelectionOverlay && window.AndroidSelectionOverlay.onRectUpdate) {
                                window.AndroidSelectionOverlay.onRectUpdate(payload);
                            }
                        } catch (e) {}
                    } catch (e) {}
                }

                window.__onHandleDragEnd = function(which) {
                    try {
                        if (!window.__currentSelection) return;
                        var text = window.__currentSelection.toString();
                        var msg = buildMessage(window.__currentSelection, text);
                        if (msg && window.AndroidTextSelection && typeof window.AndroidTextSelection.onTextSelected === 'function') {
                            AndroidTextSelection.onTextSelected(msg);
                        }
                        window.__dragMode = null;
                        window.__dragFixed = null;
                    } catch (e) {}
                }

                function expandRangeToWord(range) {
                    try {
                        var node = range.startContainer;
                        var offset = range.startOffset;
                        if (!node) return null;
                        if (node.nodeType !== Node.TEXT_NODE) {
                            // try to find nearest text node
                            if (node.childNodes && node.childNodes.length) {
                                for (var i=0;i<node.childNodes.length;i++) {
                                    if (node.childNodes[i].nodeType === Node.TEXT_NODE && (node.childNodes[i].textContent||'').trim().length>0) {
                                        node = node.childNodes[i];
                                        offset = Math.min(offset, node.textContent.length);
                                        break;
                                    }
                                }
                            }
                        }
                        if (node.nodeType !== Node.TEXT_NODE) return null;

                        var text = node.textContent || '';
                        if (text.length === 0) return null;

                        // Clamp offset to valid range
                        var off = Math.max(0, Math.min(offset, text.length));
                        // If caret at end of node, prefer previous code point
                        if (off === text.length) off = Math.max(0, off - 1);

                        function codePointStartIndex(str, i) {
                            // Move to the start of the code point (handle surrogate pairs)
                            if (i > 0 && i < str.length) {
                                var ch = str.charCodeAt(i);
                                var prev = str.charCodeAt(i-1);
                                if (0xDC00 <= ch && ch <= 0xDFFF && 0xD800 <= prev && prev <= 0xDBFF) return i - 1;
                            }
                            return i;
                        }
                        function codePointEndIndex(str, i) {
                            // Move to the end of the code point
                            if (i+1 < str.length) {
                                var ch = str.charCodeAt(i);
                                var next = str.charCodeAt(i+1);
                                if (0xD800 <= ch && ch <= 0xDBFF && 0xDC00 <= next && next <= 0xDFFF) return i + 2;
                            }
                            return i + 1;
                        }
                        function isCJKCodePoint(cp) {
                            return (
                                (cp >= 0x3400 && cp <= 0x4DBF) || // CJK Ext A
                                (cp >= 0x4E00 && cp <= 0x9FFF) || // CJK Unified Ideographs
                                (cp >= 0xF900 && cp <= 0xFAFF) || // CJK Compatibility Ideographs
                                (cp >= 0x20000 && cp <= 0x2A6DF) || // CJK Ext B
                                (cp >= 0x2A700 && cp <= 0x2B73F) || // CJK Ext C
                                (cp >= 0x2B740 && cp <= 0x2B81F) || // CJK Ext D
                                (cp >= 0x2B820 && cp <= 0x2CEAF) || // CJK Ext E
                                (cp >= 0x2CEB0 && cp <= 0x2EBEF)    // CJK Ext F
                            );
                        }

                        // Compute code point info early
                        var cpStart = codePointStartIndex(text, off);
                        var cpEnd = codePointEndIndex(text, cpStart);
                        var cp = text.codePointAt(cpStart);

                        // Prefer Intl.Segmenter when available: grapheme for CJK, word for non-CJK
                        try {
                            if (window.Intl && Intl.Segmenter) {
                                var lang = (navigator.language || 'zh-Hant');
                                if (isCJKCodePoint(cp)) {
                                    // CJK: single grapheme
                                    var segG = new Intl.Segmenter(lang, { granularity: 'grapheme' });
                                    var iteratorG = segG.segment(text);
                                    var gStart = cpStart, gEnd = cpEnd;
                                    for (const part of iteratorG) {
                                        var pStart = part.index;
                                        var pEnd = part.index + part.segment.length;
                                        if (pStart <= off && off < pEnd) { gStart = pStart; gEnd = pEnd; break; }
                                    }
                                    var gWord = text.slice(gStart, gEnd);
                                    var rG = document.createRange();
                                    rG.setStart(node, gStart);
                                    rG.setEnd(node, gEnd);
                                    return { range: rG, word: gWord };
                                } else {
                                    // Non-CJK: word segmentation
                                    var segW = new Intl.Segmenter(lang, { granularity: 'word' });
                                    var iteratorW = segW.segment(text);
                                    var wStart = off, wEnd = off;
                                    for (const part of iteratorW) {
                                        var pStart2 = part.index;
                                        var pEnd2 = part.index + part.segment.length;
                                        if (pStart2 <= off && off < pEnd2) {
                                            // Some engines expose isWordLike; fallback to simple test
                                            var isWord = (part.isWordLike === true) || /\w/.test(part.segment);
                                            if (isWord) { wStart = pStart2; wEnd = pEnd2; }
                                            break;
                                        }
                                    }
                                    if (wStart !== wEnd) {
                                        var w = text.slice(wStart, wEnd);
                                        var rW = document.createRange();
                                        rW.setStart(node, wStart);
                                        rW.setEnd(node, wEnd);
                                        return { range: rW, word: w };
                                    }
                                    // If word segmentation landed on punctuation/space, fall back below
                                }
                            }
                        } catch (e) {}

                        // Fallback without Segmenter: detect CJK; CJK → single code point, else ASCII-word boundaries
                        // Reuse computed code point values
                        if (isCJKCodePoint(cp)) {
                            // Select a single CJK character (grapheme)
                            var rCJK = document.createRange();
                            rCJK.setStart(node, cpStart);
                            rCJK.setEnd(node, cpEnd);
                            return { range: rCJK, word: text.slice(cpStart, cpEnd) };
                        }

                        // Latin-like: expand to contiguous non-space
                        var start = off;
                        var end = off;
                        while (start > 0 && /\S/.test(text.charAt(start-1))) start--;
                        while (end < text.length && /\S/.test(text.charAt(end))) end++;
                        var word = text.substring(start, end).trim();
                        if (!word) {
                            // If empty (e.g., punctuation/space), fallback to single code point
                            start = cpStart; end = cpEnd; word = text.slice(start, end);
                        }
                        var wordRange = document.createRange();
                        wordRange.setStart(node, start);
                        wordRange.setEnd(node, end);
                        return { range: wordRange, word: word };
                    } catch (e) {
                        return null;
                    }
                }

                function getDomPath(node) {
                    var path = [];
                    var current = node;
                    var bodyFound = false;
                    function getCFINodes(nodes) {
                        var all = Array.from(nodes);
                        var filtered = [];
                        for (var i=0;i<all.length;i++) {
                            var n = all[i];
                            if (n.nodeType === Node.COMMENT_NODE) continue;
                            if (n.nodeType === Node.TEXT_NODE) {
                                var last = filtered[filtered.length-1];
                                if (last && last.nodeType === Node.TEXT_NODE) {
                                    // Adjacent text counts as one node; map it to the first of the run
                                    if (n === current) current = last;
                                } else {
                                    filtered.push(n);
                                }
                            } else {
                                filtered.push(n);
                            }
                        }
                        return filtered;
                    }
                    while (current && current.parentNode) {
                        var parent = current.parentNode;
                        var index;
                        if (current.nodeName && current.nodeName.toLowerCase() === 'body') {
                            var elementSiblings = Array.from(parent.children);
                            index = elementSiblings.indexOf(current);
                            bodyFound = true;
                        } else {
                            var cfiNodes = getCFINodes(parent.childNodes);
                            index = cfiNodes.indexOf(current);
                        }
                        path.unshift(index);
                        if (bodyFound) break;
                        current = parent;
                    }
                    if (!bodyFound && document.body && document.body.parentNode) {
                        var elementSiblings2 = Array.from(document.body.parentNode.children);
                        var bodyIndex = elementSiblings2.indexOf(document.body);
                        path.unshift(bodyIndex);
                    }
                    return path;
                }

                function buildMessage(range, textArg) {
                    try {
                        var startNode = range.startContainer;
                        var endNode = range.endContainer;
                        var startOffset = range.startOffset;
                        var endOffset = range.endOffset;
                        var beforeRange = document.createRange();
                        beforeRange.setStart(document.body, 0);
                        beforeRange.setEnd(range.startContainer, range.startOffset);
                        var afterRange = document.createRange();
                        afterRange.setStart(range.endContainer, range.endOffset);
                        afterRange.setEnd(document.body, document.body.childNodes.length);

                        var rect = range.getBoundingClientRect();
                        // Collect all rects for native overlay (CSS viewport coordinates)
                        var rects = [];
                        try {
                            var cr = range.getClientRects();
                            for (var i=0;i<cr.length;i++) {
                                var rr = cr[i];
                                if (rr.width > 0 && rr.height > 0) {
                                    rects.push({ left: rr.left, top: rr.top, right: rr.right, bottom: rr.bottom });
                                }
                            }
                        } catch (e) {}
                        return JSON.stringify({
                            text: textArg,
                            startPath: getDomPath(startNode),
                            startOffset: startOffset,
                            endPath: getDomPath(endNode),
                            endOffset: endOffset,
                            textBefore: beforeRange.toString().slice(-50),
                            textAfter: afterRange.toString().slice(0,50),
                            firstSelectedWordLocation: { x: rect.left, y: rect.top },
                            lastSelectedWordLocation: { x: rect.right, y: rect.bottom },
                            rects: rects,
                            dpr: (window.devicePixelRatio || 1)
                        });
                    } catch (e) {
                        return null;
                    }
                }

                function triggerCustomSelection(x, y) {
                    try {
                        
                        // Begin suppression to avoid native selection race
                        window.__suppressNativeSelection = true;
                        var baseRange = getRangeAtPoint(x, y);
                        if (!baseRange) return;
                        var expanded = expandRangeToWord(baseRange);
                        if (!expanded) return;
                        var wordRange = expanded.range;
                        if (!__firstAnchorRange) {
                            __firstAnchorRange = wordRange;
                            window.__currentSelection = wordRange.cloneRange();
                            
                            try { showSelectionOverlay(wordRange); } catch (e) {}
                            try { showSelectionInline(wordRange); } catch (e) {}
                            var msg1 = buildMessage(wordRange, expanded.word);
                            if (msg1 && window.AndroidTextSelection && typeof window.AndroidTextSelection.onTextSelected === 'function') {
                                
                                window.AndroidTextSelection.onTextSelected(msg1);
                            }
                        } else {
                            var combined = document.createRange();
                            if (__firstAnchorRange.compareBoundaryPoints(Range.START_TO_START, wordRange) <= 0) {
                                combined.setStart(__firstAnchorRange.startContainer, __firstAnchorRange.startOffset);
                                combined.setEnd(wordRange.endContainer, wordRange.endOffset);
                            } else {
                                combined.setStart(wordRange.startContainer, wordRange.startOffset);
                                combined.setEnd(__firstAnchorRange.endContainer, __firstAnchorRange.endOffset);
                            }
                            try { showSelectionOverlay(combined); } catch (e) {}
                            try { showSelectionInline(combined); } catch (e) {}
                            window.__currentSelection = combined.cloneRange();
                            var fullText = combined.toString();
                            var msg2 = buildMessage(combined, fullText);
                            if (msg2 && window.AndroidTextSelection && typeof window.AndroidTextSelection.onTextSelected === 'function') {
                                
                                window.AndroidTextSelection.onTextSelected(msg2);
                            }
                            __firstAnchorRange = null;
                        }
                    } catch (e) {}
                }

                document.addEventListener('touchstart', function(ev) {
                    if (!ev.touches || ev.touches.length === 0) return;
                    startX = ev.touches[0].clientX;
                    startY = ev.touches[0].clientY;
                    moved = false;
                    __longPressFired = false;
                    if (longPressTimer) clearTimeout(longPressTimer);
                    longPressTimer = setTimeout(function() {
                        __longPressFired = true;
                        triggerCustomSelection(startX, startY);
                    }, LONG_PRESS_MS);
                }, true);

                document.addEventListener('touchmove', function(ev) {
                    if (!ev.touches || ev.touches.length === 0) return;
                    var cx = ev.touches[0].clientX;
                    var cy = ev.touches[0].clientY;
                    var dx = Math.abs(cx - startX);
                    var dy = Math.abs(cy - startY);
                    if (dx > MOVE_CANCEL_THRESHOLD || dy > MOVE_CANCEL_THRESHOLD) {
                        moved = true;
                        if (longPressTimer) {
                            clearTimeout(longPressTimer);
                            longPressTimer = null;
                        }
                    }
                    // No drag extension; second long-press defines range.
                }, true);

                document.addEventListener('touchend', function() {
                    if (longPressTimer) {
                        clearTimeout(longPressTimer);
                        longPressTimer = null;
                    }
                    // Short tap cancels selection if no long-press fired
                    try {
                        if (!moved && !__longPressFired) {
                            __firstAnchorRange = null;
                            clearSelectionOverlay();
                            if (window.AndroidTextSelection && typeof window.AndroidTextSelection.onTextSelected === 'function') {
                                window.AndroidTextSelection.onTextSelected(JSON.stringify({ text: '' }));
                            }
                            
                        }
                    } catch (e) {}

                    // Allow native selection again only if no custom selection and no drag mode
                    setTimeout(function(){
                        if (!window.__currentSelection && !window.__dragMode && !__firstAnchorRange) {
                            window.__suppressNativeSelection = false;
                        }
                    }, 200);
                }, true);

                document.addEventListener('touchcancel', function() {
                    if (longPressTimer) {
                        clearTimeout(longPressTimer);
                        longPressTimer = null;
                    }
                    window.__suppressNativeSelection = false;
                    
                }, true);
            })();
            """.trimIndent(),
            null
        )

        // Override the downloadFile function to send messages to Android
        webView.evaluateJavascript(
            """
            // Override the downloadFile function to send messages to Android
            (function() {
                window.downloadFile = function(filePath, fileName) {
                    try {
                        if (window.AndroidDownloadFile && typeof window.AndroidDownloadFile.onDownloadFile === 'function') {
                            window.AndroidDownloadFile.onDownloadFile(JSON.stringify({
                                filePath: filePath,
                                fileName: fileName
                            }));
                        } else {
                            console.error('AndroidDownloadFile interface not available');
                        }
                    } catch(e) {
                        console.error('Failed to send download request:', e);
                    }
                };
            })();
            """.trimIndent(),
            null
        )

        // Center images matching: body >div.page >img.center or body >img.center
        val displayMetrics = webView.context.resources.displayMetrics
        // density is the number of pixels per dp. Dividing the view's pixel size by it gives the
        // dp values that the centering script uses as webViewWidth and webViewHeight. Example:
        // 1080 x 2200 px at density 2.75 gives about 392.7 x 800.
        val density = displayMetrics.density
        // webView.width is read once, when invoke runs, so the centering script keeps this number
        // even if the view is resized later. Before layout it is 0, which makes every displayed
        // height 0. After the max(0, …) clamp, each margin is then half of heightDp, or 0 if the
        // height is also 0.
        val widthDp = webView.width / density
        // heightDp sets the vertical margins. Continuing the example, a 600 x 400 image has an
        // aspect ratio of 400/600 ≈ 0.667, so displayedHeight ≈ 392.7 × 0.667 ≈ 261.8. marginTop
        // and marginBottom then each become (800 − 261.8) / 2 ≈ 269.1px. An image whose scaled
        // height exceeds the view height gives a negative margin, which is clamped to 0.
        val heightDp = webView.height / density

        // On each run, removes any element with id center-image-override. It then styles each
        // img.center that is a direct child of body, or of a div.page that finds body within nine
        // levels starting at the div. Margins are set once the image has a size: at once if it is
        // complete with a natural height, otherwise on load plus a 200 ms retry that writes the
        // same styles again. A MutationObserver on body's subtree handles images added later. The
        // previous window._centerImageObserver is disconnected first, so only one observer from
        // this script stays active.
        webView.evaluateJavascript(
            """
            (function() {
                var existingStyle = document.getElementById('center-image-override');
                if (existingStyle) {
                    existingStyle.remove();
                }
                
                // Function to check if image matches the required selectors
                // Since querySelectorAll already found these images with 'body > div.page > img.center, body > img.center',
                // we can trust that they match. However, we'll do a simple validation:
                // - Image must have class "center"
                // - Image must be in a div.page OR be a direct child of body (or have body in ancestor chain)
                function matchesCenterImageSelector(img) {
                    if (!img.classList.contains('center')) {
                        return false;
                    }
                    
                    var body = document.body;
                    if (!body) {
                        return false;
                    }
                    
                    // Check if image is a direct child of body
                    var parent = img.parentElement;
                    if (parent === body) {
                        return true;
                    }
                    
                    // Check if image is inside div.page (case-insensitive)
                    if (parent && (parent.tagName === 'DIV' || parent.tagName === 'div' || parent.nodeName === 'DIV' || parent.nodeName === 'div') && parent.classList && parent.classList.contains('page')) {
                        // Since querySelectorAll found it with 'body > div.page > img.center', 
                        // we know body is in the ancestor chain, even if not direct parent
                        // Walk up to verify body exists in ancestor chain
                        var current = parent;
                        var depth = 1;
                        var foundBody = false;
                        while (current && depth < 10) {
                            if (current === body) {
                                foundBody = true;
                                break;
                            }
                            current = current.parentElement || current.parentNode;
                            depth++;
                        }
                        
                        return foundBody;
                    }
                    
                    return false;
                }
                
                // Function to center an image
                function centerImage(img) {
                    if (!matchesCenterImageSelector(img)) {
                        return;
                    }
                    
                    // Wait for image to load if not already loaded
                    function applyCentering() {
                        var naturalHeight = img.naturalHeight || img.height || 0;
                        var naturalWidth = img.naturalWidth || img.width || 0;
                        
                        // Use WebView dimensions passed from Kotlin
                        var webViewWidth = $widthDp;
                        var webViewHeight = $heightDp;
                        
                        // Calculate displayed image dimensions based on aspect ratio
                        // Image will be scaled to fit WebView width, maintaining aspect ratio
                        var aspectRatio = naturalWidth > 0 ? naturalHeight / naturalWidth : 1;
                        var displayedWidth = webViewWidth;
                        var displayedHeight = displayedWidth * aspectRatio;
                        
                        // Calculate margin for both top and bottom
                        var margin = (webViewHeight - displayedHeight) / 2;
                        margin = Math.max(0, margin);
                        
                        // Apply centering styles (both top and bottom margin)
                        img.style.marginTop = margin + 'px';
                        img.style.marginBottom = margin + 'px';
                        img.style.marginLeft = 'auto';
                        img.style.marginRight = 'auto';
                        img.style.display = 'block';
                        img.style.maxWidth = '100%';
                        img.style.height = 'auto';
                    }
                    
                    if (img.complete && img.naturalHeight > 0) {
                        applyCentering();
                    } else {
                        img.onload = applyCentering;
                        // Also try after a short delay in case onload doesn't fire
                        setTimeout(function() {
                            if (img.naturalHeight > 0 || img.height > 0) {
                                applyCentering();
                            }
                        }, 200);
                    }
                }
                
                // Center all existing center images that match the selectors
                // Since this only runs for text books, we use: body >div.page >img.center or body >img.center
                var centerImages = document.querySelectorAll('body > div.page > img.center, body > img.center');
                centerImages.forEach(centerImage);
                
                // Watch for dynamically added center images
                if (window._centerImageObserver) {
                    window._centerImageObserver.disconnect();
                }
                var observer = new MutationObserver(function(mutations) {
                    mutations.forEach(function(mutation) {
                        mutation.addedNodes.forEach(function(node) {
                            if (node.nodeType === 1) { // Element node
                                if (node.tagName === 'IMG' && matchesCenterImageSelector(node)) {
                                    centerImage(node);
                                }
                                // Also check for images within added nodes that match the selectors
                                var images = node.querySelectorAll ? node.querySelectorAll('body > div.page > img.center, body > img.center') : [];
                                images.forEach(centerImage);
                            }
                        });
                    });
                });
                
                observer.observe(document.body, {
                    childList: true,
                    subtree: true
                });
                
                // Store observer for cleanup (optional)
                window._centerImageObserver = observer;
            })();
        """.trimIndent(), null
        )
    }
}
