/*
 * Runs one of two jobs, selected by the owner integer. With 0, taskName is treated as a
 * BookDownloader, and its startDownload is called with priority as the Download and the boolean
 * flag. Any other value treats taskName as a ReaderFragment and priority as a BookSummary, builds
 * an HTML string, and loads that string into the reader's WebView as data with a localhost base
 * URL. For an interactive book_info page with a known book path, the string is whatever
 * DispatchFunction(19) returns for that path. Otherwise it is a full document built from highlight
 * styles, glossary scripts, a cover-fit script, a scaled viewport and the item's head and body.
 * When the flag is set on the reader path, a ReaderRunnable is posted to the WebView 300 ms later.
 */
package app.download

import app.book2.BookSummary
import reader.epub.BookType
import app.format.DispatchFunction
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderRunnable
import kotlinx.coroutines.runBlocking
import app.download.Download
import app.reader.LoadGlossaryJob
import app.reader.LoadHighlightsJob
import ui.ReaderBinding

/**
 * The owner parameter is a mode selector, not an object. taskName and priority are typed Any and
 * only cast in run, so a value of the wrong type for the chosen mode fails there with
 * ClassCastException, not at construction.
 */
class HtmlLoadTask(owner: Int, taskName: Any, priority: Any, downloadBlocks: Boolean) : Runnable {
    val owner: Int
    val priority: Any
    val taskName: Any
    val downloadBlocks: Boolean

    init {
        this.owner = owner
        this.taskName = taskName
        this.priority = priority
        this.downloadBlocks = downloadBlocks
    }

    override fun run() {
        when (owner) {
            0 -> {
                // A smart cast: from this statement on, taskName is used as a BookDownloader, and
                // any other type throws here.
                taskName as BookDownloader
                taskName.startDownload(priority as Download, downloadBlocks)
            }
            else -> {
                taskName as ReaderFragment
                var priority = priority as BookSummary
                // The suffix check ignores case, so a href ending in "Book_Info.XHTML" matches
                // just as "book_info.xhtml" does.
                val isBookInfoXhtml: Boolean = priority.href.endsWith("book_info.xhtml", true)
                val bookPath = taskName.bookPath
                // All three conditions must hold for the short path. A book_info page with a null
                // bookPath, or one outside interactive mode, gets the full page build instead.
                val head: String = if (isBookInfoXhtml && taskName.getReadingMode() == BookType.INTERACTIVE && bookPath != null) {
                    val buildFileUrl = DispatchFunction(19)
                    buildFileUrl.invoke(bookPath) as String
                } else {
                    val buildContentUrl = DispatchFunction(20)
                    var highlightsJavascript = taskName.viewModel
                    // runBlocking holds the thread running this task until the highlights job
                    // finishes, and the glossary job below is then awaited the same way, so the
                    // two loads run one after the other.
                    val highlightObjects = runBlocking { LoadHighlightsJob(highlightsJavascript, isBookInfoXhtml)() }

                    // Each highlight object becomes a string through DispatchFunction(20). The
                    // strings are later joined with blank lines inside the page's style element.
                    val highlightScripts = highlightObjects.map {
                        buildContentUrl.invoke(it) as String
                    }

                    val glossaryJavascript = taskName.viewModel
                    val glossaryObjects = runBlocking { LoadGlossaryJob(glossaryJavascript)() }

                    // The glossary strings are later joined inside a single script element. In
                    // browsers, a syntax error anywhere in that element stops the whole element
                    // from running.
                    val glossaryScripts = glossaryObjects.map {
                        buildContentUrl.invoke(it) as String
                    }

                    val head = buildContentUrl.invoke(priority.headContent) as String
                    val body = buildContentUrl.invoke(priority.bodyContent) as String

                    val binding = taskName.binding as ReaderBinding
                    val webView = binding.webView
                    val density = taskName.resources.displayMetrics.density
                    // Pixel sizes are divided by density to get dp. For example, 1080 px at
                    // density 2.5 gives 432 dp. A WebView that has not been laid out yet reports 0
                    // and so yields 0 dp.
                    val screenWidthDp = webView.width / density
                    val screenHeightDp = webView.height / density
                    val maxWidthDp = taskName.maxPopupWidth
                    val maxHeightDp = taskName.density

                    val scaleX = screenWidthDp / maxWidthDp
                    val scaleY = screenHeightDp / maxHeightDp
                    // Worked example: a 432 by 800 dp view against a maximum of 600 by 1000 gives
                    // scaleX 0.72 and scaleY 0.8, so scale is 0.72. The clamp keeps the result
                    // within 0.1 to 3.0, so a 0 dp view still gets 0.1.
                    val scale = minOf(scaleX, scaleY).coerceIn(0.1f, 3.0f)

                    // Initial and maximum scale are set to the same value and user scaling is
                    // disabled, so the page stays at the computed zoom.
                    val viewportMetaContent = "width=$maxWidthDp, height=$maxHeightDp, " +
                            "initial-scale=$scale, " +
                            "maximum-scale=$scale, " +
                            "user-scalable=no"

                    // The body is wrapped in a book-page div, which itself sits inside
                    // device-container in the template, so page styles can target both wrappers.
                    val enhancedBody = "<div class='book-page'>$body</div>"
                    // The script adds a style that makes .cover-container fill the viewport and
                    // fits its image inside it. It runs 100 ms after DOMContentLoaded and again on
                    // window load. Each run first removes the earlier style by its id, so the rule
                    // is never duplicated.
                    val barcodeSupportCode = """
            <script type="text/javascript">
            ${
                        "\n        document.addEventListener('DOMContentLoaded', function() {\n            // Wait a bit for images to load\n            setTimeout(function() {\n                (function() {\n    var coverImg = document.querySelector('.cover-container img');\n    if (coverImg) {                \n        // Create or update CSS for cover image to fit screen\n        var styleId = 'cover-image-fit-screen-css';\n        var existingStyle = document.getElementById(styleId);\n        if (existingStyle) {\n            existingStyle.remove();\n        }\n        \n        var style = document.createElement('style');\n        style.id = styleId;\n        style.innerHTML = `\n            .cover-container {\n                width: 100vw !important;\n                height: 100vh !important;\n                display: flex !important;\n                align-items: center !important;\n                justify-content: center !important;\n                margin: 0 !important;\n                padding: 0 !important;\n            }\n            \n            .cover-container img {\n                max-width: 100% !important;\n                max-height: 100% !important;\n                width: auto !important;\n                height: auto !important;\n                object-fit: contain !important;\n                display: block !important;\n            }\n        `;\n        document.head.appendChild(style);\n    }\n})();\n            }, 100);\n        });\n        \n        // Also run on window load as backup\n        window.addEventListener('load', function() {\n            (function() {\n    var coverImg = document.querySelector('.cover-container img');\n    if (coverImg) {                \n        // Create or update CSS for cover image to fit screen\n        var styleId = 'cover-image-fit-screen-css';\n        var existingStyle = document.getElementById(styleId);\n        if (existingStyle) {\n            existingStyle.remove();\n        }\n        \n        var style = document.createElement('style');\n        style.id = styleId;\n        style.innerHTML = `\n            .cover-container {\n                width: 100vw !important;\n                height: 100vh !important;\n                display: flex !important;\n                align-items: center !important;\n                justify-content: center !important;\n                margin: 0 !important;\n                padding: 0 !important;\n            }\n            \n            .cover-container img {\n                max-width: 100% !important;\n                max-height: 100% !important;\n                width: auto !important;\n                height: auto !important;\n                object-fit: contain !important;\n                display: block !important;\n            }\n        `;\n        document.head.appendChild(style);\n    }\n})();\n        });\n        "
                            .trimIndent()
                    }
            </script>
        """
                    val jsTogglerCode = """
            <script type="text/javascript">
            ${glossaryScripts.joinToString("\n\n")}
            </script>
        """

                    """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset='UTF-8'>
                <meta name="viewport" content="$viewportMetaContent">
                <style>
                    ${highlightScripts.joinToString("\n\n")}
                </style>
                $barcodeSupportCode
                $jsTogglerCode
                $head
                <script>
                    // Define Android interface if it doesn't exist
                    if (typeof Android === 'undefined') {
                        window.Android = {
                            log: function(message) {
                                console.log('Android.log:', message);
                            }
                        };
                    }
                </script>
            </head>
            <body>
                <div class="device-container">
                    $enhancedBody
                </div>
            </body>
            </html>
        """.trimIndent()
                }
                (taskName.binding as ReaderBinding).webView.loadDataWithBaseURL("https://localhost/", head, "text/html", "UTF-8", null)
                // Only the reader path can post this follow-up. The 300 ms delay is counted from
                // the loadDataWithBaseURL call, not from the moment the page finishes loading.
                if (downloadBlocks) {
                    var windowSecure = (taskName.binding as ReaderBinding).webView

                    windowSecure.postDelayed(ReaderRunnable(taskName, 2), 300L)
                }
            }
        }
    }
}
