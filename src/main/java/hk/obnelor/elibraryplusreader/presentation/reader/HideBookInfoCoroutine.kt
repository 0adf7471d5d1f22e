/*
 * After a 100 ms pause, injects a script into every WebView under the navigator fragment's view.
 * The script hides the page body when the page's path contains book_info.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import kotlinx.coroutines.delay

/**
 * Each WebView gets its own script call. The script checks its own location, so only WebViews
 * showing a book_info page are hidden.
 */
internal suspend fun hideBookInfo(fragment: ReaderFragment) {
    // Wait a bit before hiding
    delay(100)
    // Returns without doing anything when the navigator fragment or its view is null.
    val fragmentContainer = fragment.navigatorFragment?.view ?: return
    // Keeps only the results that are WebView instances, since only those can run the script.
    val webViews = WebViewScripts.findWebViews(fragmentContainer).filterIsInstance<WebView>()
    // The script checks includes('book_info'), which already covers the other two path tests. If
    // the body is missing, it waits for DOMContentLoaded or the next tick. The null callback
    // discards the result.
    webViews.forEach { webView ->
        webView.evaluateJavascript("(function() {\n    // Hide body immediately if this is a book_info page to prevent showing old content\n    function hideBodyIfBookInfo() {\n        var currentHref = window.location.pathname || document.location.pathname || '';\n        var isBookInfoPage = currentHref.includes('book_info.xhtml') || \n                             currentHref.endsWith('book_info.xhtml') ||\n                             currentHref.includes('book_info');\n        \n        if (isBookInfoPage && document.body) {\n            document.body.style.visibility = 'hidden';\n            document.body.style.opacity = '0';\n        }\n    }\n    \n    // Run immediately if body exists\n    if (document.body) {\n        hideBodyIfBookInfo();\n    } else {\n        // Wait for body to be available\n        if (document.readyState === 'loading') {\n            document.addEventListener('DOMContentLoaded', hideBodyIfBookInfo);\n        } else {\n            // DOMContentLoaded already fired, use setTimeout as fallback\n            setTimeout(hideBodyIfBookInfo, 0);\n        }\n    }\n})();", null)
    }
}
