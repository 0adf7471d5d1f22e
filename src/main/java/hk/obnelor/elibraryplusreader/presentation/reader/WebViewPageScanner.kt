/*
 * When invoked with the reader's WebView, the class posts three JavaScript scans that measure what
 * the viewport currently shows: the text visible on each page, the first and last visible word
 * with a DOM index path, and the names of the visible images. The twoPageMode flag decides whether
 * the viewport width is split into two side-by-side page slots, and it is written into the script
 * text before the scripts are sent. Each script replaces window.scrollTo and window.scrollBy with
 * no-ops while it runs and puts the originals back before returning. Each result goes to a
 * callback built around the ReaderFragment held in viewModel.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import com.ralravik.eclass.eenrolment.ValueCallbackDispatcher

// Reads the visible text, the first and last visible word and the visible images of the current page(s)
class WebViewPageScanner(
    val viewModel: ReaderFragment,
    val twoPageMode: Boolean
) : (WebView) -> Unit {
    /**
     * Returns without waiting for any result. Under Android's WebView contract, each
     * evaluateJavascript callback runs later on the main thread with the script's result as JSON
     * text. So a script returning JSON.stringify output delivers a quoted JSON string, while the
     * image scan, which returns a plain object, delivers that object as JSON. Each scan reads
     * pageXOffset and innerWidth when it runs. Rect positions plus scrollX are compared with
     * scrollX plus slot offsets, which tests viewport positions against fixed slots. In
     * single-page mode the text and image scans still fill their second-page fields from the slot
     * just right of the viewport.
     */
    override fun invoke(webView: WebView) {
        // Splits innerWidth into page slots for the word scan. With innerWidth 800, scrollX 0 and
        // two pages, the first page spans 0 to 400 and the second spans 400 to 800. With one page
        // the first spans 0 to 800, and the second slot, 800 to 1600, lies outside the viewport.
        // That scan uses a top edge of 0 where the other two use -50, so text above the viewport
        // top does not count there. All three scans allow 10 px past the viewport bottom.
        val columnWidthDivisor = if (twoPageMode) 2 else 1
        // Interpolated unquoted, so the script sees a boolean literal; in single-page mode false
        // && isCharacterVisible(...) short-circuits and no second-page words are gathered. On each
        // page, a visible character is widened by findWordBoundaries to the surrounding
        // non-whitespace run: in "the quick", index 5 gives start 4 and end 9, "quick", while a
        // visible space at index 3 gives start 0 and end 3, "the". A word is stored once per node,
        // keyed by its start, and whole even when only part of it is visible. A word split across
        // text nodes counts once for each node.
        val secondPageVisibleCheck = if (twoPageMode) "true" else "false"
        // Also becomes a boolean literal, and it picks where the last visible word comes from.
        // True takes the last word of the second page and falls back to the first page's last word
        // when the second page has none; false takes the first page's last word. Both lists are
        // ordered by sortWordsByPosition, which compares the getDomPath index lists entry by
        // entry. When the paths match, it compares start offsets if the lengths are equal and
        // otherwise puts the shorter path first, so [1, 2] sorts before [1, 2, 0]. With no visible
        // word, both results stay null.
        val lastVisibleWordCheck = if (twoPageMode) "true" else "false"
        // Divides the width for the image scan, which then shrinks each slot by 50 px on both
        // sides. With innerWidth 800, scrollX 0 and two pages, an image counts on the first page
        // when its box overlaps 50 to 350 and on the second when it overlaps 450 to 750. With one
        // page, the first slot runs from 50 to 750. Its vertical band runs from 50 px above the
        // viewport to 10 px below it, and an image needs only partial overlap to count.
        val pageCountReturn = if (twoPageMode) 2 else 1
        // Text scan. acceptNode skips a text node if its parent is hidden by display, visibility
        // or opacity, or sits inside a hidden-text element. It also skips the node when the
        // parent's box misses the span from the first slot's left edge to the second slot's right
        // edge, between 50 px above the viewport and 10 px below it. nodeCount counts only
        // accepted nodes. Each character then gets its own Range and joins a page when any of its
        // client rects overlaps that page strictly. For example, left 400, right 410 against a
        // boundary at 400 joins only the second page. Blank runs are dropped and the rest joined
        // without separators.
        webView.evaluateJavascript("""
    (function() {
        // Save and lock initial state to prevent any scrolling
        const initialState = {
            scrollX: window.pageXOffset || document.documentElement.scrollLeft,
            scrollY: window.pageYOffset || document.documentElement.scrollTop,
            viewportWidth: window.innerWidth,
            viewportHeight: window.innerHeight
        };

        // Lock scroll position
        const originalScrollTo = window.scrollTo;
        const originalScrollBy = window.scrollBy;
        window.scrollTo = function() {};
        window.scrollBy = function() {};

        function isVisible(node) {
            if (!(node instanceof Element)) return true;
            const style = window.getComputedStyle(node);

            if (node.classList && node.classList.contains('hidden-text')) {
                return false;
            }

            let parent = node.parentElement;
            while (parent) {
                if (parent.classList && parent.classList.contains('hidden-text')) {
                    return false;
                }
                parent = parent.parentElement;
            }

            return style && style.display !== 'none' && style.visibility !== 'hidden' && style.opacity !== '0';
        }

        // Use original calculation method but with more aggressive top capture
        const scrollLeft = initialState.scrollX;
        const rawColumnWidth = parseFloat(initialState.viewportWidth);
        const pageWidth = rawColumnWidth / ${if (twoPageMode) 2 else 1};

        const pageLeftFirstPage = scrollLeft;
        const pageRightFirstPage = scrollLeft + pageWidth;
        const pageLeftSecondPage = scrollLeft + pageWidth;
        const pageRightSecondPage = scrollLeft + pageWidth * 2;
        const pageTop = -50; // Very aggressive top threshold
        const pageBottom = initialState.viewportHeight + 10; // Small bottom extension

        function isCharacterVisible(node, charIndex, isFirstPage) {
            if (charIndex >= node.textContent.length) return false;

            const range = document.createRange();
            try {
                range.setStart(node, charIndex);
                range.setEnd(node, Math.min(charIndex + 1, node.textContent.length));
                const rects = range.getClientRects();

                for (let i = 0; i < rects.length; i++) {
                    const rect = rects[i];
                    const absLeft = rect.left + scrollLeft;
                    const absRight = rect.right + scrollLeft;

                    // More aggressive top checking
                    const isVerticallyVisible = rect.bottom > pageTop && rect.top < pageBottom;

                    if (isVerticallyVisible) {
                        if (isFirstPage && absRight > pageLeftFirstPage && absLeft < pageRightFirstPage) {
                            return true;
                        }
                        if (!isFirstPage && absRight > pageLeftSecondPage && absLeft < pageRightSecondPage) {
                            return true;
                        }
                    }
                }
            } finally {
                range.detach();
            }
            return false;
        }

        const walker = document.createTreeWalker(
            document.body,
            NodeFilter.SHOW_TEXT,
            {
                acceptNode: function(node) {
                    if (!isVisible(node.parentElement)) {
                        return NodeFilter.FILTER_REJECT;
                    }

                    // Very lenient parent check for top elements
                    const parentRect = node.parentElement.getBoundingClientRect();
                    const absLeft = parentRect.left + scrollLeft;
                    const absRight = parentRect.right + scrollLeft;

                    // Include elements that are even partially visible at the top
                    if (parentRect.bottom > pageTop &&
                        parentRect.top < pageBottom &&
                        absRight > pageLeftFirstPage &&
                        absLeft < pageRightSecondPage) {
                        return NodeFilter.FILTER_ACCEPT;
                    }

                    return NodeFilter.FILTER_REJECT;
                }
            },
            false
        );

        const visibleTextFirstPage = [];
        const visibleTextSecondPage = [];
        let nodeCount = 0;

        let node;
        while (node = walker.nextNode()) {
            nodeCount++;
            if (!isVisible(node.parentElement)) continue;

            const text = node.textContent;
            let visibleCharsFirstPage = '';
            let visibleCharsSecondPage = '';

            // Check each character individually for visibility
            for (let i = 0; i < text.length; i++) {
                if (isCharacterVisible(node, i, true)) {
                    visibleCharsFirstPage += text[i];
                }
                if (isCharacterVisible(node, i, false)) {
                    visibleCharsSecondPage += text[i];
                }
            }

            // Only add non-empty visible character sequences
            if (visibleCharsFirstPage.trim().length > 0) {
                visibleTextFirstPage.push(visibleCharsFirstPage);
            }
            if (visibleCharsSecondPage.trim().length > 0) {
                visibleTextSecondPage.push(visibleCharsSecondPage);
            }
        }

        // Restore scroll functions
        window.scrollTo = originalScrollTo;
        window.scrollBy = originalScrollBy;

        return JSON.stringify({
            textFirstPage: visibleTextFirstPage.join(''),
            textSecondPage: visibleTextSecondPage.join(''),
            nodeCount: nodeCount
        });
    })();
    """.trimIndent(), PageScanValueCallback(twoPageMode, ReaderActionCallback(viewModel, 3), 2))

        // Word scan. getDomPath climbs from a text node to body, recording at each level a
        // zero-based index among the parent's child nodes, with comment nodes removed and each run
        // of adjacent text nodes counted as its first member. When the node itself follows another
        // text node, the index of that earlier node is used. At body, the index is taken among the
        // element children of html, so with only head before body the path starts with 1, and the
        // climb stops there. Each reported word carries that path, its start offset within its own
        // node, its length and its text.
        webView.evaluateJavascript("""
        (function() {
            // Save and lock initial state to prevent any scrolling
            const initialState = {
                scrollX: window.pageXOffset || document.documentElement.scrollLeft,
                scrollY: window.pageYOffset || document.documentElement.scrollTop,
                viewportWidth: window.innerWidth,
                viewportHeight: window.innerHeight
            };
            
            // Lock scroll position
            const originalScrollTo = window.scrollTo;
            const originalScrollBy = window.scrollBy;
            window.scrollTo = function() {};
            window.scrollBy = function() {};

            function isVisible(node) {
                if (!(node instanceof Element)) return true;
                const style = window.getComputedStyle(node);
                
                // Check if element has hidden-text class
                if (node.classList && node.classList.contains('hidden-text')) {
                    return false;
                }
                
                // Check if any parent has hidden-text class
                let parent = node.parentElement;
                while (parent) {
                    if (parent.classList && parent.classList.contains('hidden-text')) {
                        return false;
                    }
                    parent = parent.parentElement;
                }
                
                return style && style.display !== 'none' && style.visibility !== 'hidden' && style.opacity !== '0';
            }

            // Use initial state values instead of live values
            var scrollLeft = initialState.scrollX;
            var rawColumnWidth = parseFloat(initialState.viewportWidth);
            
            var pageLeftFirstPage = scrollLeft;
            var pageRightFirstPage = scrollLeft + rawColumnWidth / $columnWidthDivisor;
            var pageLeftSecondPage = scrollLeft + rawColumnWidth / $columnWidthDivisor;
            var pageRightSecondPage = scrollLeft + (rawColumnWidth / $columnWidthDivisor) * 2;
            var pageTop = 0; 
            var pageBottom = initialState.viewportHeight + 10; // Small bottom extension

            function isCharacterVisible(node, charIndex, isFirstPage) {
                if (charIndex >= node.textContent.length) return false;
                var range = document.createRange();
                try {
                    range.setStart(node, charIndex);
                    range.setEnd(node, Math.min(charIndex + 1, node.textContent.length));
                    var rects = range.getClientRects();
                    for (var i = 0; i < rects.length; i++) {
                        var rect = rects[i];
                        var absLeft = rect.left + scrollLeft;
                        var absRight = rect.right + scrollLeft;
                        
                        if (isFirstPage &&
                            absRight > pageLeftFirstPage &&
                            absLeft < pageRightFirstPage &&
                            rect.bottom > pageTop &&
                            rect.top < pageBottom) {
                            return true;
                        }
            
                        if (!isFirstPage &&
                            absRight > pageLeftSecondPage &&
                            absLeft < pageRightSecondPage &&
                            rect.bottom > pageTop &&
                            rect.top < pageBottom) {
                            return true;
                        }
                    }
                } finally {
                    range.detach();
                }
                return false;
            }

            function findWordBoundaries(text, startIndex) {
                // Find word start (non-whitespace character)
                let wordStart = startIndex;
                while (wordStart > 0 && !/\s/.test(text[wordStart - 1])) {
                    wordStart--;
                }
                
                // Find word end (whitespace or end of text)
                let wordEnd = startIndex;
                while (wordEnd < text.length && !/\s/.test(text[wordEnd])) {
                    wordEnd++;
                }
                
                return { start: wordStart, end: wordEnd };
            }

            function getDomPath(node) {
                let path = [];
                let current = node;
                let bodyFound = false;
                
                // Helper function to filter out comment nodes and merge adjacent text nodes for CFI calculation
                function getCFINodes(nodes) {
                    let allNodes = Array.from(nodes);
                    let filteredNodes = [];
                    
                    for (let i = 0; i < allNodes.length; i++) {
                        let node = allNodes[i];
                        
                        // Skip comment nodes
                        if (node.nodeType === Node.COMMENT_NODE) {
                            continue;
                        }
                        
                        // If it's a text node, check if we need to merge with previous text node
                        if (node.nodeType === Node.TEXT_NODE) {
                            let lastNode = filteredNodes[filteredNodes.length - 1];
                            if (lastNode && lastNode.nodeType === Node.TEXT_NODE) {
                                // Counts as part of the previous text node; the document itself is left untouched
                                if (node === current) current = lastNode;
                                continue;
                            } else {
                                // Add as new text node
                                filteredNodes.push(node);
                            }
                        } else {
                            // Add non-text nodes as-is
                            filteredNodes.push(node);
                        }
                    }
                    
                    return filteredNodes;
                }
                
                while (current && current.parentNode) {
                    let parent = current.parentNode;
                    let index;
                    
                    // Special handling for body element - find its index among element children only
                    if (current.nodeName && current.nodeName.toLowerCase() === 'body') {
                        // For body, count only element siblings (skip text nodes, comments, etc.)
                        let elementSiblings = Array.from(parent.children);
                        index = elementSiblings.indexOf(current);
                        bodyFound = true;
                    } else {
                        // For all other nodes, filter out comment nodes for CFI calculation
                        let cfiNodes = getCFINodes(parent.childNodes);
                        index = cfiNodes.indexOf(current);
                    }
                    
                    // Add the current index to the path
                    path.unshift(index);
                    
                    // Stop if we've reached the body element
                    if (bodyFound) {
                        break;
                    }
                    
                    current = parent;
                }
                
                // If we didn't find body in the path, we need to add it
                if (!bodyFound) {
                    // Find the body element and get its index relative to element children of html
                    let body = document.body || document.querySelector('body');
                    if (body && body.parentNode) {
                        let elementSiblings = Array.from(body.parentNode.children);
                        let bodyIndex = elementSiblings.indexOf(body);
                        path.unshift(bodyIndex);
                    }
                }
                
                return path;
            }
            
            var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
            var firstVisibleWordInfo = null;
            var lastVisibleWordInfo = null;
            var nodeCount = 0;
            var allVisibleWordsFirstPage = [];
            var allVisibleWordsSecondPage = [];

            while (walker.nextNode()) {
                var node = walker.currentNode;
                nodeCount++;
                if (!isVisible(node.parentElement)) continue;
                
                var text = node.textContent;
                var visibleWordsInNodeFirstPage = [];
                var visibleWordsInNodeSecondPage = [];
                
                // Find all visible words in this node for both pages
                for (var i = 0; i < text.length; i++) {
                    // Check first page visibility
                    if (isCharacterVisible(node, i, true)) {
                        // Find word boundaries for this visible character
                        let wordBounds = findWordBoundaries(text, i);
                        let word = text.substring(wordBounds.start, wordBounds.end).trim();
                        
                        // Only add if it's a valid word and not already added
                        if (word.length > 0 && !visibleWordsInNodeFirstPage.some(w => w.start === wordBounds.start)) {
                            visibleWordsInNodeFirstPage.push({
                                word: word,
                                start: wordBounds.start,
                                end: wordBounds.end,
                                node: node
                            });
                        }
                    }
                    
                    // Check second page visibility (only if in two-page mode)
                    if ($secondPageVisibleCheck && isCharacterVisible(node, i, false)) {
                        // Find word boundaries for this visible character
                        let wordBounds = findWordBoundaries(text, i);
                        let word = text.substring(wordBounds.start, wordBounds.end).trim();
                        
                        // Only add if it's a valid word and not already added
                        if (word.length > 0 && !visibleWordsInNodeSecondPage.some(w => w.start === wordBounds.start)) {
                            visibleWordsInNodeSecondPage.push({
                                word: word,
                                start: wordBounds.start,
                                end: wordBounds.end,
                                node: node
                            });
                        }
                    }
                }
                
                // Add all visible words from this node to the respective page lists
                allVisibleWordsFirstPage = allVisibleWordsFirstPage.concat(visibleWordsInNodeFirstPage);
                allVisibleWordsSecondPage = allVisibleWordsSecondPage.concat(visibleWordsInNodeSecondPage);
            }
            
            // Sort words by their position in the document for each page
            function sortWordsByPosition(words) {
                return words.sort((a, b) => {
                    // First compare by node position in DOM
                    let aPath = getDomPath(a.node);
                    let bPath = getDomPath(b.node);
                    
                    // Simple path comparison
                    for (let i = 0; i < Math.min(aPath.length, bPath.length); i++) {
                        if (aPath[i] !== bPath[i]) {
                            return aPath[i] - bPath[i];
                        }
                    }
                    
                    // If paths are same length, compare by character offset
                    if (aPath.length === bPath.length) {
                        return a.start - b.start;
                    }
                    
                    // Shorter path comes first
                    return aPath.length - bPath.length;
                });
            }
            
            // Sort words for each page
            allVisibleWordsFirstPage = sortWordsByPosition(allVisibleWordsFirstPage);
            allVisibleWordsSecondPage = sortWordsByPosition(allVisibleWordsSecondPage);
            
            // Get first visible word from first page
            if (allVisibleWordsFirstPage.length > 0) {
                let firstWord = allVisibleWordsFirstPage[0];
                firstVisibleWordInfo = {
                    domPath: getDomPath(firstWord.node),
                    charOffset: firstWord.start,
                    wordLength: firstWord.word.length,
                    fullText: firstWord.word
                };
            }
            
            // Get last visible word from appropriate page
            if ($lastVisibleWordCheck) {
                // Two-page mode: use second page for last visible word
                if (allVisibleWordsSecondPage.length > 0) {
                    let lastWord = allVisibleWordsSecondPage[allVisibleWordsSecondPage.length - 1];
                    lastVisibleWordInfo = {
                        domPath: getDomPath(lastWord.node),
                        charOffset: lastWord.start,
                        wordLength: lastWord.word.length,
                        fullText: lastWord.word
                    };
                } else {
                    // Fallback: if second page has no words, use last word from first page
                    if (allVisibleWordsFirstPage.length > 0) {
                        let lastWord = allVisibleWordsFirstPage[allVisibleWordsFirstPage.length - 1];
                        lastVisibleWordInfo = {
                            domPath: getDomPath(lastWord.node),
                            charOffset: lastWord.start,
                            wordLength: lastWord.word.length,
                            fullText: lastWord.word
                        };
                    }
                }
            } else {
                // Single-page mode: use first page for last visible word
                if (allVisibleWordsFirstPage.length > 0) {
                    let lastWord = allVisibleWordsFirstPage[allVisibleWordsFirstPage.length - 1];
                    lastVisibleWordInfo = {
                        domPath: getDomPath(lastWord.node),
                        charOffset: lastWord.start,
                        wordLength: lastWord.word.length,
                        fullText: lastWord.word
                    };
                }
            }
            
            // Restore scroll functions
            window.scrollTo = originalScrollTo;
            window.scrollBy = originalScrollBy;
            
            return JSON.stringify({
                firstVisibleWord: firstVisibleWordInfo,
                lastVisibleWord: lastVisibleWordInfo
            });
        })()
    """.trimIndent(), ValueCallbackDispatcher(ReaderActionCallback(viewModel, 4), 5))

        // Image scan. Here isVisible ignores the hidden-text class, which instead supplies a name.
        // extractImageName first takes the trimmed text of a p.hidden-text found inside the
        // image's parent. Failing that, it takes the last slash-separated segment of src, query
        // string included, and then the trimmed alt text. An image with none of these is skipped.
        // A src ending in a slash yields an empty segment and falls through to alt. Names are not
        // deduplicated, so one name can appear on both pages or more than once on a page.
        webView.evaluateJavascript("""
    (function() {
        // Save and lock initial state to prevent any scrolling
        const initialState = {
            scrollX: window.pageXOffset || document.documentElement.scrollLeft,
            scrollY: window.pageYOffset || document.documentElement.scrollTop,
            viewportWidth: window.innerWidth,
            viewportHeight: window.innerHeight
        };
        
        // Lock scroll position
        const originalScrollTo = window.scrollTo;
        const originalScrollBy = window.scrollBy;
        window.scrollTo = function() {};
        window.scrollBy = function() {};

        function isVisible(node) {
            if (!(node instanceof Element)) return true;
            const style = window.getComputedStyle(node);
            return style && style.display !== 'none' && style.visibility !== 'hidden' && style.opacity !== '0';
        }

        // Use initial state values for calculations
        const scrollLeft = initialState.scrollX;
        const rawColumnWidth = parseFloat(initialState.viewportWidth);
        
        const pageLeftFirstPage = scrollLeft + 50;
        const pageRightFirstPage = scrollLeft + rawColumnWidth / $pageCountReturn - 50;
        const pageLeftSecondPage = scrollLeft + rawColumnWidth / $pageCountReturn + 50;
        const pageRightSecondPage = scrollLeft + (rawColumnWidth / $pageCountReturn) * 2 - 50;
        const pageTop = -50; // More aggressive top threshold
        const pageBottom = initialState.viewportHeight + 10; // Small bottom extension

        function isImageVisible(img, isFirstPage) {
            const rect = img.getBoundingClientRect();
            const absLeft = rect.left + scrollLeft;
            const absRight = rect.right + scrollLeft;
            
            // More aggressive vertical bounds check
            const isVerticallyVisible = rect.bottom > pageTop && rect.top < pageBottom;
            
            if (isVerticallyVisible) {
                if (isFirstPage &&
                    absRight > pageLeftFirstPage &&
                    absLeft < pageRightFirstPage) {
                    return true;
                }
                if (!isFirstPage &&
                    absRight > pageLeftSecondPage &&
                    absLeft < pageRightSecondPage) {
                    return true;
                }
            }
            return false;
        }

        function extractImageName(img) {
            // First try to get the name from the hidden-text paragraph
            const hiddenText = img.parentElement.querySelector('p.hidden-text');
            if (hiddenText && hiddenText.textContent) {
                return hiddenText.textContent.trim();
            }
            
            // If no hidden-text, try to extract from src attribute
            const src = img.src;
            if (src) {
                // Extract filename from path
                const filename = src.split('/').pop();
                if (filename) {
                    return filename;
                }
            }
            
            // Fallback to alt text if available
            if (img.alt && img.alt.trim() !== '') {
                return img.alt.trim();
            }
            
            return null;
        }

        const visibleImagesFirstPage = [];
        const visibleImagesSecondPage = [];
        const allImages = document.querySelectorAll('img');

        for (let i = 0; i < allImages.length; i++) {
            const img = allImages[i];
            if (!isVisible(img)) continue;
            
            const imageName = extractImageName(img);
            if (!imageName) continue;
            
            if (isImageVisible(img, true)) {
                visibleImagesFirstPage.push(imageName);
            }
            if (isImageVisible(img, false)) {
                visibleImagesSecondPage.push(imageName);
            }
        }
        
        // Restore scroll functions
        window.scrollTo = originalScrollTo;
        window.scrollBy = originalScrollBy;
        
        return {
            imagesFirstPage: visibleImagesFirstPage,
            imagesSecondPage: visibleImagesSecondPage
        };
    })();
    """.trimIndent(), PageScanValueCallback(twoPageMode, ReaderActionCallback(viewModel, 5), 0))
    }
}
