/*
 * Builds JavaScript and CSS as Kotlin strings and runs them in reader WebViews with
 * evaluateJavascript. Two helpers also find WebViews in a view tree and parse JSON a page reports.
 * Kotlin values are spliced straight into the script text, so booleans become JS literals and CSS
 * must be escaped or wrapped to sit inside a JS string. The font-size and image-margin setters
 * remove the element with their fixed id before appending a new style, so repeated calls replace
 * their CSS rather than stack it. Script results are either dropped or handed to callbacks.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.format.DispatchFunction
import com.ralravik.eclass.incentiveScheme2.DoubleTapHtmlCallback
import timber.log.Timber

/**
 * WebView script executor.
 * Groups the JavaScript injected into reader WebViews.
 */
object WebViewScripts {

  /**
   * Colours every span.glossary and all its descendants #007AFF inline with !important, or removes
   * their inline colour when disabled; either way it first removes any element with id
   * 'glossary-blue-style'. The JSON result, including the number of spans found, goes to
   * DoubleTapHtmlCallback(1).
   */
  fun setGlossaryHighlight(webView: WebView, enabled: Boolean) {
    // The Boolean is spliced in as the literal true or false, so the branch is decided when the
    // script is built.
    val script = """
            (function() {
                // Remove any previous style
                var style = document.getElementById('glossary-blue-style');
                if (style) style.parentNode.removeChild(style);

                var spans = document.querySelectorAll('span.glossary');
                if (${enabled}) {
                    // Set color inline with !important for all glossary spans and their children
                    spans.forEach(function(span) {
                        span.style.setProperty('color', '#007AFF', 'important');
                        var children = span.querySelectorAll('*');
                        children.forEach(function(child) { 
                            child.style.setProperty('color', '#007AFF', 'important'); 
                        });
                    });
                } else {
                    // Remove inline color for all glossary spans and their children
                    spans.forEach(function(span) {
                        span.style.removeProperty('color');
                        var children = span.querySelectorAll('*');
                        children.forEach(function(child) { 
                            child.style.removeProperty('color'); 
                        });
                    });
                }
                
                return JSON.stringify({
                    success: true,
                    enabled: ${enabled},
                    glossarySpansFound: spans.length
                });
            })();
        """.trimIndent()
    webView.evaluateJavascript(script, DoubleTapHtmlCallback(1))
  }

  /**
   * Collects every WebView in the given view hierarchy.
   */
  fun findWebViews(view: View): ArrayList<View> {
            // Depth-first: a WebView is added and its children are not searched, any other
            // ViewGroup is searched child by child in order, and other views add nothing. For
            // example, a layout holding a WebView and then a frame with another WebView yields
            // both, outer one first.
            val webViews = ArrayList<View>()
            if (view is WebView) {
                webViews.add(view)
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    webViews.addAll(findWebViews(view.getChildAt(i)))
                }
            }
            return webViews
        }

  /**
   * Posts a check to [webView]: [callback] gets true when the page it shows is [href], else false.
   */
  fun postForHref(webView: WebView, href: String, callback: (Any?) -> Any) {
    // Posting defers the check to the view's thread after pending work. A null URL gives false,
    // and the test is a substring match, so href "ch1.xhtml" also matches ".../ch1.xhtml#note".
    // Whatever the callback returns is discarded.
    webView.post { callback(webView.url?.contains(href) == true) }
  }

  /**
   * Font size override for fixed pixel books, replacing any previous override
   */
  fun setFontSizeOverride(webView: WebView, fontScale: Float) {
    val fontSizePx: Int
    val lineHeightPx: Int
    // Scales are matched by exact Float equality, and only 1.9, 2.0 and 2.1 have entries; any
    // other value, e.g. 1.95f, gets the 2.0 sizes of 20px font and 31px line height.
    when (fontScale) {
        1.9f -> {
            fontSizePx = 17
            lineHeightPx = 26
        }
        2.0f -> {
            fontSizePx = 20
            lineHeightPx = 31
        }
        2.1f -> {
            fontSizePx = 23
            lineHeightPx = 35
        }
        else -> {
            fontSizePx = 20
            lineHeightPx = 31
        }
    }

    val fontSizeStyle = """
            /* Font size override for fixed pixel books */
            p, span, div, h2, h3, h4, h5, h6 {
                font-size: ${fontSizePx}px !important;
                line-height: ${lineHeightPx}px !important;
            }
        """.trimIndent()
    // Escape the CSS so it fits inside a double-quoted JavaScript string
    val escapedStyle = fontSizeStyle.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")

    val fontSizeCss = """
            (function() {
                var existingStyle = document.getElementById('custom-font-size-override');
                if (existingStyle) {
                    existingStyle.remove();
                }
                var style = document.createElement('style');
                style.id = 'custom-font-size-override';
                style.textContent = "$escapedStyle";
                document.head.appendChild(style);
            })();
        """.trimIndent()
    // The style is appended to document.head, and no result callback is used.
    webView.evaluateJavascript(fontSizeCss, null)
  }

        /**
         * Image margin override, replacing any previous image margin styles
         */
fun setImageMarginOverride(webView: WebView, forceTailored: Boolean) {
    // Determine the width to apply
    val marginCss = if (forceTailored) "50vw" else "100vw"
    
    // Removes elements with any of three ids, then recreates only 'image-margin-initial-override'.
    // Its CSS drops borders, margin and padding on images inside .cover-container, #page1 and
    // #page2, and pins their width, min and max width to 50vw when forceTailored or 100vw
    // otherwise. The CSS goes into a JS template literal, so it needs no escaping unless it
    // contains a backtick or ${.
    val script = """
        (function() {
            ['image-margin-initial-override', 'image-margin-override', 'book-cover-margin-override']
                .forEach(id => document.getElementById(id)?.remove());
            var style = document.createElement('style');
            style.id = 'image-margin-initial-override';
            style.textContent = `${(
                """
        .cover-container img, #page1 img, #page2 img {
            border-top: 0px solid white !important;
            border-bottom: 0px solid white !important;
            border-left: 0px solid white !important;
            border-right: 0px solid white !important;
            margin: 0 !important;
            padding: 0 !important;
            width: $marginCss !important;
            max-width: $marginCss !important;
            min-width: $marginCss !important;
            display: block !important;
            box-sizing: border-box !important;
        }    
        """
            ).trimIndent()}`;
            document.head.appendChild(style);
        })();
        """.trimIndent()
    
    // Fire and forget: no result callback.
    webView.evaluateJavascript(script, null)
}

        /**
         * Toggle middle line visibility by adding/removing middle-line class on #page1
         */
        fun setMiddleLineEnabled(webView: WebView, enabled: Boolean) {
            // If the page has no #page1 element, the script does nothing; otherwise it adds or
            // removes only the middle-line class.
            val script = """
            (function() {
                // Find the page1 div
                var page1Div = document.getElementById('page1');
                if (page1Div) {
                    if (${if (enabled) "true" else "false"}) {
                        // Add middle-line class
                        page1Div.classList.add('middle-line');
                    } else {
                        // Remove middle-line class
                        page1Div.classList.remove('middle-line');
                    }
                }
            })();
        """.trimIndent()
            // The script returns undefined, and that result still goes to ScriptResultCallback
            // with DispatchFunction(22).
            webView.evaluateJavascript(script, ScriptResultCallback(0, DispatchFunction(22)))
        }

        /**
         * Installs a click listener that reports glossary taps and taps on empty areas.
         */
        fun installTapListener(webView: WebView, glossaryEnabled: Boolean) {
            // The flag is cleared in a separate evaluation first. The main script then sets it
            // true at once, and back to false if document.body is still missing when the 100 ms
            // timeout fires, in which case no listener is added.
            webView.evaluateJavascript("window.myWebViewTapListenerAttached = false;", null)
            // The leading "javascript:" parses as a statement label, so the script runs as
            // written. The listener uses the capture phase, so it sees clicks before the page's
            // own handlers. It walks up from the tapped element at most 10 steps, stopping at body
            // or at the first element with class glossary; for example, a tap on an em inside
            // span.glossary reaches the span in one step. With glossaryEnabled, a glossary tap
            // stops the event and sends value, text, chapter path and the span's viewport rect to
            // AndroidGlossaryLink. Every other tap calls AndroidWebView.onEmptyAreaTapped. Each
            // bridge is called only if it exists and has that function.
            val script = """
        javascript:(function() {
            var glossaryEnabled = $glossaryEnabled;
            window.myWebViewTapListenerAttached = true;
            setTimeout(function() {
                if (!document.body) {
                    window.myWebViewTapListenerAttached = false;
                    return;
                }
                document.body.addEventListener('click', function(event) {
                    let target = event.target;
                    let glossarySpan = null;
                    let highlightSpan = null;
                    let count = 0;
                    let current = target;
                    while (current && current !== document.body && count < 10) {
                        if (current.classList && current.classList.contains('glossary')) {
                            glossarySpan = current;
                            break;
                        }
                        if (current.hasAttribute && current.hasAttribute('data-highlight-id')) {
                            if (!highlightSpan) {
                                highlightSpan = current;
                            }
                        }
                        current = current.parentElement;
                        count++;
                    }
                    if (glossarySpan) {
                        if (glossaryEnabled) {
                            event.preventDefault();
                            event.stopPropagation();
                            var value = glossarySpan.getAttribute('value') || '';
                            var text = glossarySpan.textContent || '';
                            var chapterHref = document.location.pathname || document.location.href || '';
                            if (window.AndroidGlossaryLink && typeof window.AndroidGlossaryLink.onGlossaryTapped === 'function') {
                                const rect = glossarySpan.getBoundingClientRect();
                                window.AndroidGlossaryLink.onGlossaryTapped(JSON.stringify({
                                    value: value, 
                                    text: text, 
                                    chapterHref: chapterHref,
                                    rect: {
                                        left: rect.left,
                                        top: rect.top,
                                        right: rect.right,
                                        bottom: rect.bottom
                                    }
                                }));
                            }
                        } else {
                            // Treat as empty area tap
                            if (window.AndroidWebView && typeof window.AndroidWebView.onEmptyAreaTapped === 'function') {
                                window.AndroidWebView.onEmptyAreaTapped();
                            }
                        }
                    } else {
                        if (window.AndroidWebView && typeof window.AndroidWebView.onEmptyAreaTapped === 'function') {
                            console.log("[Detect Tap] onEmptyAreaTapped")
                            window.AndroidWebView.onEmptyAreaTapped();
                        }
                    }
                }, true);
            }, 100);
        })();
        """.trimIndent()
            webView.evaluateJavascript(script, null)
        }

        /**
         * Parse VisibleWordInfo from JSON
         * Handles both array format and object format
         */
        fun parseVisibleWordInfo(json: org.json.JSONObject?): VisibleWordInfo? {
            // Null input gives null; any exception while reading is logged and also gives null.
            if (json == null) return null
            
            return try {
                // Handle domPath - can be array or object with "path" property
                val pathArray = json.optJSONArray("domPath")
                // An array under domPath wins; otherwise a "path" array inside a domPath object is
                // used, and if neither exists the path is empty. getInt throws on an entry it
                // cannot convert, which ends in the catch.
                val domPathList = if (pathArray != null) {
                    // Array format: [0, 0, 1, 2]
                    (0 until pathArray.length()).map { pathArray.getInt(it) }
                } else {
                    // Object format: {"path": [0, 0, 1, 2]}
                    val pathObj = json.optJSONObject("domPath")
                    val pathArrayWrapped = pathObj?.optJSONArray("path")
                    if (pathArrayWrapped != null) {
                        (0 until pathArrayWrapped.length()).map { pathArrayWrapped.getInt(it) }
                    } else {
                        emptyList()
                    }
                }
                
                // The opt getters fall back to 0, 0 and "" for missing keys instead of throwing,
                // so a bad domPath entry is the only field that makes parsing fail.
                VisibleWordInfo(
                    charOffset = json.optInt("charOffset", 0),
                    wordLength = json.optInt("wordLength", 0),
                    fullText = json.optString("fullText", ""),
                    domPath = domPathList
                )
            } catch (e: Exception) {
                Timber.e(e, "[CFI] Error parsing VisibleWordInfo: $json")
                null
            }
        }
        
    }
