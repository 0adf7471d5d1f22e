package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import java.io.InputStream
import java.util.zip.ZipFile

import reader.epub.BookType
import app.epub.ReaderConstants
import app.bookinfo.FileUtils
import logging.AppLogger

/**
 * WebViewClient for the reader.
 * Injects page scripts and serves EPUB resources to the WebView.
 */
class ReaderWebViewClient(
    private val fragment: ReaderFragment
) : WebViewClient() {

    /**
     * Runs after each page load and evaluates two scripts with null callbacks, so their results
     * are ignored. They are injected every time because each loaded page gets a new window object.
     * The first defines window.jsToPageFromNotes, which calls AndroidPageToGo.pageToGo with its
     * argument converted to a string, and does nothing when that bridge or method is missing.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // The html2canvas script polls every 100 ms until window.html2canvas is a function, then
        // wraps it once per window, guarded by __html2canvasWrapped. Of the caller's options only
        // backgroundColor and scale are kept, with scale defaulting to 2; allowTaint, useCORS and
        // foreignObjectRendering are forced. Its onclone redraws each img that is not already a
        // data URL through a temporary canvas into a PNG data URL, clears every computed CSS
        // background image, and returns Promise.all over the conversions. A failed load or draw
        // still resolves and leaves that image unchanged.
        super.onPageFinished(view, url)
        // 1) Forward jsToPageFromNotes calls to the AndroidPageToGo bridge
        view?.evaluateJavascript(
            """
                window.jsToPageFromNotes = function(pageToGo) {
                    if (window.AndroidPageToGo && window.AndroidPageToGo.pageToGo) {
                        window.AndroidPageToGo.pageToGo(String(pageToGo));
                    }
                };
            """.trimIndent(),
            null
        )

        // 2) Wrap html2canvas 以解決 Canvas Taint (污染) 問題
        view?.evaluateJavascript(
            """
                (function() {
                    /**
                     * 包裝 html2canvas 來解決 Canvas Taint (污染) 問題
                     * 
                     * 問題原因：
                     * 1. html2canvas 會載入所有圖片和 CSS 背景圖
                     * 2. 即使設置 crossOrigin='anonymous' 和 CORS headers，canvas 仍會被污染
                     * 3. 一旦 canvas 被污染，toDataURL() 就會拋出 SecurityError
                     * 
                     * 解決方案：
                     * 1. 將所有圖片轉換為 data URL（內嵌的 base64 圖片）
                     * 2. 移除所有 CSS 背景圖（雪碧圖）
                     * 3. 使用 allowTaint=true 來允許本地資源
                     */
                    function wrapHtml2Canvas() {
                        if (typeof window.html2canvas === 'function' && !window.__html2canvasWrapped) {
                            window.__html2canvasWrapped = true;
                            var original = window.html2canvas;
                            
                            window.html2canvas = function(element, opts) {
                                // 強制使用這些選項來避免 CORS 問題
                                var options = {
                                    allowTaint: true,              // 允許 canvas 被本地資源"污染"
                                    useCORS: false,                // 不使用 CORS（因為我們會轉換為 data URL）
                                    backgroundColor: (opts && opts.backgroundColor) || '#fcfecd',
                                    scale: (opts && opts.scale) || 2,
                                    foreignObjectRendering: false  // 禁用 SVG foreignObject 渲染
                                };
                                
                                options.onclone = function(clonedDoc, element) {
                                    // Step 1: 將所有圖片轉換為 data URL 以避免跨域問題
                                    var images = clonedDoc.querySelectorAll('img');
                                    var convertPromises = [];
                                    
                                    images.forEach(function(img, index) {
                                        if (img.src && !img.src.startsWith('data:')) {
                                            var promise = new Promise(function(resolve) {
                                                // 創建臨時 canvas 來轉換圖片
                                                var canvas = document.createElement('canvas');
                                                var ctx = canvas.getContext('2d');
                                                
                                                // 載入圖片並設置 CORS
                                                var tempImg = new Image();
                                                tempImg.crossOrigin = 'anonymous';
                                                tempImg.onload = function() {
                                                    try {
                                                        // 繪製圖片到臨時 canvas
                                                        canvas.width = tempImg.width;
                                                        canvas.height = tempImg.height;
                                                        ctx.drawImage(tempImg, 0, 0);
                                                        
                                                        // 轉換為 data URL
                                                        var dataUrl = canvas.toDataURL('image/png');
                                                        
                                                        // 替換原圖片的 src 為 data URL
                                                        img.src = dataUrl;
                                                        img.removeAttribute('crossorigin');
                                                        resolve();
                                                    } catch (e) {
                                                        console.error('Failed to convert image:', e.message);
                                                        resolve();
                                                    }
                                                };
                                                tempImg.onerror = function() {
                                                    resolve();
                                                };
                                                tempImg.src = img.src;
                                            });
                                            convertPromises.push(promise);
                                        }
                                    });
                                    
                                    // Step 2: 移除所有 CSS 背景圖（雪碧圖）
                                    // CSS 背景圖無法設置 crossOrigin 屬性，會污染 canvas
                                    var allElements = clonedDoc.querySelectorAll('*');
                                    allElements.forEach(function(el) {
                                        var computedStyle = window.getComputedStyle(el);
                                        if (computedStyle.backgroundImage && computedStyle.backgroundImage !== 'none') {
                                            el.style.backgroundImage = 'none';
                                            el.style.background = 'transparent';
                                        }
                                    });
                                    
                                    // Step 3: 等待所有圖片轉換完成後才開始渲染
                                    return Promise.all(convertPromises);
                                };
                                
                                return original.call(this, element, options);
                            };
                        }
                    }
                    
                    // 等待 html2canvas 載入後立即包裝
                    var checkInterval = setInterval(function() {
                        if (typeof window.html2canvas === 'function') {
                            clearInterval(checkInterval);
                            wrapHtml2Canvas();
                        }
                    }, 100);
                })();
            """.trimIndent(),
            null
        )

        // Runs only for interactive books with the sample limit enabled, and a page count of 0 or
        // less skips the check, so checkSampleLimit only ever receives a positive count.
        if (fragment.getReadingMode() == BookType.INTERACTIVE && ReaderConstants.SAMPLE_LIMIT_ENABLED) {
            val pageCount = fragment.viewModel.pageCount.value
            if (pageCount > 0) {
                fragment.checkSampleLimit(pageCount)
            }
        }
    }
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val url = request.url.toString()

        // Handle localfile:// protocol
        if (url.startsWith("localfile://")) {
            return try {
                var path = url.removePrefix("localfile://")
                // Strip anything before OEBPS/
                if (!path.startsWith("OEBPS/") && path.contains("/OEBPS/")) {
                    path = path.substring(path.indexOf("/OEBPS/") + 1)
                }

                // A null stream returns null, and any exception is logged and also returns null,
                // so both cases end in the WebView's default handling.
                val inputStream = fragment.viewModel.openResource(path)
                if (inputStream != null) {
                    // The MIME type comes from ReaderFragment.getMimeType applied to the stripped
                    // path.
                    val mimeType = ReaderFragment.getMimeType(path)
                    WebResourceResponse(mimeType, "UTF-8", inputStream).apply {
                        // The same three CORS headers appear on every response this class builds,
                        // allowing any origin.
                        responseHeaders = mapOf(
                            "Access-Control-Allow-Origin" to "*",
                            "Access-Control-Allow-Methods" to "GET, POST, OPTIONS",
                            "Access-Control-Allow-Headers" to "Content-Type"
                        )
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                AppLogger.error(e, "Failed to load localfile:// resource: $url")
                null
            }
        }

        //"OEBPS/Text/../Images/xxx.png" -> "Images/xxx.png"
        val cleanUrl =
            url.replace(Regex("""OEBPS/[^/]+/\.\./"""), "")
                .replace(Regex("^\\./"), "")      // Remove leading "./"
                .replace(Regex("\\.\\./Images/"), "Images/")  // Handle ../Images/ pattern
                .replace(Regex("\\.\\./Audio/"), "Audio/")    // Handle ../Audio/ pattern
                .replace(Regex("\\.\\./External/"), "External/") // Handle ../External/ pattern
                .replace(Regex("file:///"), "")   // Remove file:/// prefix
                .trim()

        if (!cleanUrl.startsWith("Images/") && !cleanUrl.startsWith("Audio/") && !cleanUrl.startsWith("External/")) {
            // Check if request contains media file extensions
            if (url.contains(".png", ignoreCase = true) ||
                url.contains(".jpg", ignoreCase = true) ||
                url.contains(".jpeg", ignoreCase = true) ||
                url.contains(".gif", ignoreCase = true) ||
                url.contains(".svg", ignoreCase = true) ||
                url.contains(".webp", ignoreCase = true) ||
                url.contains(".mp3", ignoreCase = true) ||
                url.contains(".wav", ignoreCase = true) ||
                url.contains(".ogg", ignoreCase = true) ||
                url.contains(".m4a", ignoreCase = true) ||
                url.contains(".aac", ignoreCase = true) ||
                url.contains(".pdf", ignoreCase = true) ||
                url.contains(".doc", ignoreCase = true) ||
                url.contains(".docx", ignoreCase = true) ||
                url.contains(".xls", ignoreCase = true) ||
                url.contains(".xlsx", ignoreCase = true) ||
                url.contains(".ppt", ignoreCase = true) ||
                url.contains(".pptx", ignoreCase = true)
            ) {
                // In this branch the MIME type comes from FileUtils.getMimeType of the URI path.
                // An exception is logged and, like a null stream, ends at the final return null.
                try {
                    // Extract the resource path from the URL
                    val resourceUri = request.url
                    // Uses only the URI path, without its leading slash, so a query or fragment
                    // never reaches openResource. If the stream is null, the method falls through
                    // and returns null.
                    val pathSegments = resourceUri.path?.removePrefix("/")
                    AppLogger.debug("Loading media from request: $pathSegments")
                    if (pathSegments != null) {
                        // Load the resource through the view model
                        val inputStream = fragment.viewModel.openResource(pathSegments)
                        if (inputStream != null) {
                            return WebResourceResponse(
                                FileUtils.getMimeType(request.url.path),
                                "UTF-8",
                                inputStream
                            ).apply {
                                // Add CORS headers
                                responseHeaders = mapOf(
                                    "Access-Control-Allow-Origin" to "*",
                                    "Access-Control-Allow-Methods" to "GET, POST, OPTIONS",
                                    "Access-Control-Allow-Headers" to "Content-Type"
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error(e, "Failed to load media from request: $url")
                }
            } else {
                return super.shouldInterceptRequest(view, request)
            }
        } else {
            // Load the media from EPUB
            var openedZip: ZipFile? = null
            // openedZip holds the archive while this method still owns it, so the catch can close
            // it. It is cleared once ownership passes to the response stream, or just before the
            // archive is closed here.
            try {
                var inputStream: InputStream? = null

                // With no book loaded, nothing is opened and the method ends at return null.
                val book = fragment.viewModel.uiState.value.book
                if (book != null) {
                    // The book file is opened as a new ZipFile on every request that reaches this
                    // branch; it is not kept open between requests.
                    val epubFile = ZipFile(book.filePath)
                    openedZip = epubFile
                    // Find the media file in the EPUB
                    var mediaEntry: java.util.zip.ZipEntry? = null

                    AppLogger.debug("Looking for media in EPUB: $cleanUrl")
                    // Entries are scanned in archive order, and the first whose name ends with
                    // cleanUrl, ignoring case, is used; for example, Images/a.png matches
                    // OEBPS/Images/a.png.
                    for (entry in epubFile.entries().asSequence()) {
                        // Match by path suffix
                        if (entry.name.endsWith(cleanUrl, ignoreCase = true)) {
                            mediaEntry = entry
                            break
                        }
                    }

                    if (mediaEntry != null) {
                        AppLogger.debug("Found media entry: ${mediaEntry.name}")
                        inputStream = epubFile.getInputStream(mediaEntry)
                        val mimeType = FileUtils.getMimeType(cleanUrl)
                        // PDF entries also go to the fragment's PDF handler
                        val lowerCleanUrl = cleanUrl.lowercase()
                        // A PDF entry is passed to downloadPdf while the archive is still open,
                        // and it is also returned to the WebView as the response.
                        if (lowerCleanUrl.endsWith(".pdf")) {
                            fragment.downloadPdf(cleanUrl, mediaEntry, epubFile)
                        }
                        // From here the response stream owns the archive: closingStream closes the
                        // ZipFile when the stream is closed. Clearing openedZip keeps the catch
                        // from closing an archive that the stream still needs.
                        inputStream = closingStream(inputStream, epubFile)
                        openedZip = null

                        // Return the response with the media content
                        return WebResourceResponse(mimeType, "UTF-8", inputStream).apply {
                            // Add CORS headers to allow WebView to load the resource
                            responseHeaders = mapOf(
                                "Access-Control-Allow-Origin" to "*",
                                "Access-Control-Allow-Methods" to "GET, POST, OPTIONS",
                                "Access-Control-Allow-Headers" to "Content-Type"
                            )
                        }
                    } else {
                        AppLogger.warn("Media not found in EPUB: $cleanUrl")
                        // openedZip is cleared before close, so if close throws, the catch does
                        // not try to close the archive again.
                        openedZip = null
                        epubFile.close()
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a ZipFile that cannot be opened or an exception from
                // downloadPdf, is logged. The archive is closed quietly if this method still owns
                // it, and the method then returns null.
                AppLogger.error(e, "Failed to load media: $cleanUrl")
                runCatching { openedZip?.close() }
            }
        }
        // Reached when no book is loaded, when the entry was not found, when the media branch
        // failed, or when openResource returned nothing.
        return null
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val url = request.url.toString()

        // Handle localfile:// PDF links
        if (url.startsWith("localfile://")) {
            val path = url.removePrefix("localfile://")
            val lowerPath = path.lowercase()
            if (lowerPath.endsWith(".pdf")) {
                // Strip anything before OEBPS/
                val cleanPath = if (!path.startsWith("OEBPS/") && path.contains("/OEBPS/")) {
                    path.substring(path.indexOf("/OEBPS/") + 1)
                } else {
                    path
                }

                val book = fragment.viewModel.uiState.value.book
                if (book != null) {
                    var openedZip: ZipFile? = null
                    try {
                        val epubFile = ZipFile(book.filePath)
                        openedZip = epubFile
                        var pdfEntry: java.util.zip.ZipEntry? = null

                        // As in shouldInterceptRequest, the first entry whose name ends with
                        // cleanPath, ignoring case, is used.
                        for (entry in epubFile.entries().asSequence()) {
                            if (entry.name.endsWith(cleanPath, ignoreCase = true)) {
                                pdfEntry = entry
                                break
                            }
                        }

                        if (pdfEntry != null) {
                            // The archive is closed as soon as downloadPdf returns, so that call
                            // has the open ZipFile only for its own duration.
                            fragment.downloadPdf(cleanPath, pdfEntry, epubFile)
                            epubFile.close()
                            return true
                        } else {
                            AppLogger.warn("[PDF] PDF entry not found in EPUB: $cleanPath")
                            openedZip = null
                            epubFile.close()
                        }
                    } catch (e: Exception) {
                        // The failure is logged and the archive is closed quietly if still
                        // tracked; the link is still consumed by the return true below.
                        AppLogger.error(e, "[PDF] Failed to handle PDF navigation")
                        runCatching { openedZip?.close() }
                    }
                }
                return true
            }
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Wraps an entry stream so that closing it also closes the ZipFile that produced it. The
     * finally closes the archive even when closing the entry stream throws, so the archive lives
     * exactly as long as the stream handed out in a response.
     */
    private fun closingStream(stream: InputStream?, zip: ZipFile): InputStream =
        object : java.io.FilterInputStream(stream) {
            override fun close() {
                try {
                    super.close()
                } finally {
                    zip.close()
                }
            }
        }
}
