package app.bookinfo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import app.elibrary.UserRole
import com.ralravik.eclass.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import realm.BookEntity
import realm.findBookInfo
import reader.epub.BookType
import reader.epub.ReaderTheme
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.regex.Pattern

/**
 * Helper class for generating Book Info HTML content.
 */
object BookInfoHtml {

    /**
     * Sanitizes HTML text by preserving <br> tags (and other safe inline tags) while
     * escaping other HTML characters.
     * 
     * This ensures line breaks from the database are preserved when displayed in HTML.
     */
    fun sanitizeHtmlText(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        
        // First, convert line breaks to <br /> tags
        var sanitized = text
            .replace("\r\n", "<br />")
            .replace("\n", "<br />")
            .replace("\r", "<br />")
        
        // Allow <br> tags and some other safe inline tags
        val selfClosingTags = setOf("br")
        val allowedTags = selfClosingTags + setOf("p", "strong", "b", "em", "i", "u", "span", "div")
        
        // Replace allowed HTML tags with placeholders, then escape others, then restore tags
        val tagPlaceholders = mutableMapOf<String, String>()
        var placeholderCounter = 0
        
        // First, extract and preserve allowed tags (including self-closing like <br />)
        val tagPattern = Regex(
            "<(/)?([a-zA-Z][a-zA-Z0-9]*)(\\s[^>]*)?(/)?>",
            RegexOption.IGNORE_CASE
        )
        sanitized = tagPattern.replace(sanitized) { matchResult ->
            val isClosing = matchResult.groupValues[1] == "/"
            val tagName = matchResult.groupValues[2].lowercase()
            val attributes = matchResult.groupValues[3]
            val isSelfClosing = matchResult.groupValues[4] == "/" ||
                attributes.trimEnd().endsWith("/") ||
                selfClosingTags.contains(tagName)
            
            if (allowedTags.contains(tagName)) {
                // Preserve the tag without its attributes
                val preservedTag = "<${if (isClosing) "/" else ""}$tagName${if (isSelfClosing && !isClosing) " /" else ""}>"
                val placeholder = "__ALLOWED_TAG_${placeholderCounter++}__"
                tagPlaceholders[placeholder] = preservedTag
                placeholder
            } else {
                // Leave non-allowed tags as they are so they get escaped below
            matchResult.value
            }
        }
        
        // HTML escape everything else (including any remaining < and >)
        sanitized = sanitized
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
        
        // Restore allowed tags (replace in reverse order of insertion)
        val sortedEntries = tagPlaceholders.entries.reversed()
        for ((placeholder, tag) in sortedEntries) {
            sanitized = sanitized.replace(placeholder, tag)
        }
        
        return sanitized
    }

    /**
     * Converts a bitmap to a base64 data URI string for embedding in HTML.
     * 
     * @param bitmap The bitmap to convert to base64 PNG
     * @return Base64 data URI string (data:image/png;base64,...) ready to use as img src, or null on error
     */
    fun bitmapToBase64Png(bitmap: android.graphics.Bitmap): String? {
        return try {
            val outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            val bytes = outputStream.toByteArray()
            "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            AppLogger.d(e, "[BookInfoHelper] Failed to convert bitmap to base64")
            null
        }
    }

    /**
     * Creates a JavaScript injection script for book info HTML and CSS.
     * 
     * The content is passed to JavaScript as an escaped JSON string literal and parsed there.
     * The HTML is parsed with DOMParser before injection, falling back to innerHTML and
     * finally textContent. The CSS is injected as a style element, download buttons are
     * recolored and a worksheet download click handler is installed once.
     * 
     * @param metadata HTML string for the book info body content
     * @param coverBase64 CSS string for book info styling
     * @param selector CSS selector for where to inject the HTML
     * @param debug Whether to include the body height in the result
     * @return JavaScript string ready for evaluateJavascript
     */
    fun createBookInfoInjectionScript(
        metadata: String,
        coverBase64: String,
        selector: String,
        debug: Boolean
    ): String {
        val bodyContent = metadata
        val styleContent = coverBase64
        val targetSelector = selector
        val forceReflow = debug
        AppLogger.i("[BOOK INFO] \uD83D\uDD27 createBookInfoInjectionScript called - targetSelector: $targetSelector, includeHeight: $forceReflow")
        AppLogger.i("[BOOK INFO] \uD83D\uDCCA Content sizes - body: ${bodyContent.length} chars, style: ${styleContent.length} chars")
        
        // Put the HTML and CSS content into a JSON object
        val contentJson = org.json.JSONObject().apply {
            put("body", bodyContent)
            put("style", styleContent)
        }
        val contentJsonString = contentJson.toString()
        AppLogger.i("[BOOK INFO] \uD83D\uDCE6 JSON content created - length: ${contentJsonString.length} chars")
        
        // Escape the JSON string for use in a JavaScript string literal
        val jsonEscaped = contentJsonString
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("`", "\\`")
            .replace("$", "\\$")
        
        val heightCheck = if (forceReflow) {
            """
            // Force a reflow to ensure changes are visible
            var height = document.body.offsetHeight;
            
            // Trigger a repaint
            if (window.getComputedStyle) {
                window.getComputedStyle(document.body).display;
            }
            
            return JSON.stringify({ success: true, bodyLength: document.body.innerHTML.length, height: height });
            """.trimIndent()
        } else {
            """
            // Force a reflow
            document.body.offsetHeight;
            
            return JSON.stringify({ success: true, bodyLength: document.body.innerHTML.length });
            """.trimIndent()
        }
        
        return """
        (function() {
            try {
                // Parse the JSON content
                var jsonString = "$jsonEscaped";
                var contentData = JSON.parse(jsonString);
                var bodyContent = contentData.body;
                var styleContent = contentData.style;
                
                // Find the target element
                var targetElement = document.querySelector('$targetSelector') || document.body;
                
                if (!targetElement) {
                    return JSON.stringify({ success: false, error: 'Target element not found' });
                }
                
                // Parse HTML using DOMParser to ensure valid structure before injecting
                // This handles invalid XML gracefully by using HTML parser
                try {
                    var parser = new DOMParser();
                    // Wrap in a container div for parsing
                    var wrappedContent = '<div>' + bodyContent + '</div>';
                    var doc = parser.parseFromString(wrappedContent, 'text/html');
                    
                    if (doc.body && doc.body.firstElementChild) {
                        // Clear target and clone nodes from parsed document
                        targetElement.innerHTML = '';
                        var container = doc.body.firstElementChild;
                        var children = container.childNodes;
                        for (var i = 0; i < children.length; i++) {
                            targetElement.appendChild(children[i].cloneNode(true));
                        }
                    } else {
                        // Fallback: try direct innerHTML (may fail in XML context)
                        targetElement.innerHTML = bodyContent;
                    }
                } catch (parseError) {
                    // Fallback: try direct innerHTML assignment
                    try {
                        targetElement.innerHTML = bodyContent;
                    } catch (innerHTMLError) {
                        // Last resort: set as text content (loses formatting but prevents crash)
                        targetElement.textContent = bodyContent;
                        return JSON.stringify({ success: false, error: 'Failed to inject HTML: ' + innerHTMLError.message });
                    }
                }
                
                // Inject CSS
                if (styleContent && styleContent.length > 0) {
                    var existingStyle = document.querySelector('style[data-book-info-css]');
                    if (existingStyle) {
                        existingStyle.remove();
                    }
                    var newStyle = document.createElement('style');
                    newStyle.setAttribute('data-book-info-css', 'true');
                    newStyle.textContent = styleContent;
                    // Append at the end of head to ensure it overrides other styles
                    document.head.appendChild(newStyle);
                    
                    // Force reapply styles to download buttons immediately and repeatedly
                    function applyButtonColors() {
                        var buttons = document.querySelectorAll('.download-button:not(.only-teacher)');
                        buttons.forEach(function(btn) {
                            if (!btn.hasAttribute('data-answer-link-hidden')) {
                                btn.style.setProperty('color', '#02a0ba', 'important');
                                var span = btn.querySelector('span');
                                if (span) span.style.setProperty('color', '#02a0ba', 'important');
                            }
                        });
                        var teacherButtons = document.querySelectorAll('.download-button.only-teacher');
                        teacherButtons.forEach(function(btn) {
                            if (!btn.hasAttribute('data-answer-link-hidden')) {
                                btn.style.setProperty('color', '#E25752', 'important');
                                var span = btn.querySelector('span');
                                if (span) span.style.setProperty('color', '#E25752', 'important');
                            }
                        });
                    }
                    
                    // Apply immediately
                    applyButtonColors();
                    
                    // Apply after a short delay to catch any late-loading styles
                    setTimeout(applyButtonColors, 10);
                    setTimeout(applyButtonColors, 50);
                    setTimeout(applyButtonColors, 100);
                    
                    // Use MutationObserver to reapply when DOM changes
                    if (window.MutationObserver) {
                        var observer = new MutationObserver(function(mutations) {
                            applyButtonColors();
                        });
                        observer.observe(document.body, {
                            childList: true,
                            subtree: true,
                            attributes: true,
                            attributeFilter: ['style', 'class']
                        });
                    }
                }
                
                // Setup worksheet download handlers (only once)
                if (!window._worksheetHandlersSetup) {
                    window._worksheetHandlersSetup = true;
                    document.body.addEventListener('click', function(e) {
                        var target = e.target;
                        while (target && target !== document.body) {
                            if (target.classList && target.classList.contains('worksheet-download')) {
                                e.preventDefault();
                                e.stopPropagation();
                                var filePath = target.getAttribute('data-file-path');
                                if (filePath && window.AndroidDownloadFile && typeof window.AndroidDownloadFile.onDownloadFile === 'function') {
                                    window.AndroidDownloadFile.onDownloadFile(JSON.stringify({filePath: filePath}));
                                }
                                return false;
                            }
                            target = target.parentElement;
                        }
                    }, true);
                }
                
                $heightCheck
            } catch (error) {
                console.error('[BOOK INFO] ❌ Error injecting book info HTML:', error);
                return JSON.stringify({ success: false, error: error.message });
            }
        })();
    """.trimIndent().also {
            AppLogger.i("[BOOK INFO] \u2705 Injection script created - length: ${it.length} chars")
        }
    }

    /**
     * Extracts HTML body content and CSS style content from a full HTML document.
     * 
     * @param bookInfoHTML Full HTML string from the app
     * @return Pair of (bodyContent, styleContent) or null if the body content is empty
     */
    fun extractBookInfoContent(bookInfoHTML: String): Pair<String, String>? {
        AppLogger.i("[BOOK INFO] \uD83D\uDD0D extractBookInfoContent called - HTML length: ${bookInfoHTML.length} chars")
        
        val bodyPattern = Regex(
            "<body[^>]*>([\\s\\S]*)</body>",
            RegexOption.IGNORE_CASE
        )
        val bodyMatch = bodyPattern.find(bookInfoHTML)
        
        // Extract CSS from style tags
        val stylePattern = Regex(
            "<style[^>]*>([\\s\\S]*?)</style>",
            RegexOption.IGNORE_CASE
        )
        val styleMatch = stylePattern.find(bookInfoHTML)
        
        val bodyContent = bodyMatch?.groupValues?.get(1) ?: ""
        val styleContent = styleMatch?.groupValues?.get(1) ?: ""
        
        AppLogger.i("[BOOK INFO] \uD83D\uDCE6 Extracted content - body: ${bodyContent.length} chars, style: ${styleContent.length} chars")
        
        if (bodyContent.isEmpty()) {
            AppLogger.w("[BOOK INFO] \u26A0\uFE0F Body content is empty, cannot inject")
            return null
        }
        
        if (bodyMatch == null) {
            AppLogger.w("[BOOK INFO] \u26A0\uFE0F Body tag not found in HTML")
        }
        
        if (styleMatch == null) {
            AppLogger.w("[BOOK INFO] \u26A0\uFE0F Style tag not found in HTML")
        }
        
        AppLogger.i("[BOOK INFO] \u2705 Content extraction successful")
        return Pair(bodyContent, styleContent)
    }

    /**
     * Gets Book Info HTML using the light theme.
     * 
     * Returns the cached HTML if given, otherwise loads the book info from Realm and builds the HTML.
     * 
     * @param context Android context for accessing resources
     * @param bookId Id of the book to fetch Book Info HTML for
     * @param cachedHTML Previously cached Book Info HTML, or null
     * @param accessType Role (e.g. TEACHER) for determining which downloads to show
     * @return HTML string or null if not found
     */
    suspend fun ensureBookInfoHtml(
        context: Context,
        bookId: Int,
        cachedHTML: String?,
        accessType: UserRole
    ): String? {
        return fetchBookInfoHtml(
            context = context,
            bookId = bookId,
            cachedHTML = cachedHTML,
            theme = ReaderTheme.LIGHT,
            accessType = accessType
        )
    }

    /**
     * Escapes HTML special characters.
     */
    fun escapeHtml(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

    /**
     * Handles the result of Book Info JavaScript injection.
     * 
     * @param jsResult Result string from evaluateJavascript (can be null)
     */
    fun handleInjectionResult(jsResult: String?) {
        AppLogger.i("[BOOK INFO] \uD83D\uDCE5 handleInjectionResult called - jsResult: ${jsResult?.take(200)}...")
        
        // Check if JavaScript returned null
        if (jsResult == null || jsResult == "null") {
            AppLogger.w("[BOOK INFO] \u26A0\uFE0F JavaScript returned null - script may have failed silently")
            return
        }
        
        try {
            // Remove quotes if present (evaluateJavascript wraps strings in quotes)
            val cleanedResult = jsResult.removeSurrounding("\"")
                .replace("\\\"", "\"")
                .replace("\\n", "\n")
                .replace("\\r", "")
            
            AppLogger.i("[BOOK INFO] \uD83E\uDDF9 Cleaned result - length: ${cleanedResult.length} chars")
            
            val json = org.json.JSONObject(cleanedResult)
            val success = json.optBoolean("success", false)
            val bodyLength = json.optInt("bodyLength", -1)
            val height = json.optInt("height", -1)
            val error = json.optString("error", null)
            
            if (success) {
                AppLogger.i("[BOOK INFO] \u2705 Injection successful - bodyLength: $bodyLength, height: $height")
            } else {
                AppLogger.w("[BOOK INFO] \u26A0\uFE0F Injection failed. Error: ${error ?: "unknown"}")
            }
        } catch (e: Exception) {
            AppLogger.d(e, "[BOOK INFO] \u274C Error parsing injection result")
        }
    }

    /**
     * Creates a JavaScript injection script to update the eClass logo with the correct theme.
     * 
     * The logo image is encoded to base64 here; the generated JavaScript:
     * 1. Finds the .eclass-icon img element
     * 2. Updates its src attribute with the new logo
     * 3. Forces the image to reload if the src is unchanged
     * 4. Retries after short delays if the element is not found yet
     * 
     * @param context Android context for accessing resources
     * @param isDarkTheme Whether the current theme is dark/black
     * @return JavaScript string ready for evaluateJavascript, or empty string on error
     */
    fun createLogoUpdateScript(context: Context, isDarkTheme: Boolean): String {
        val logoResourceName = if (isDarkTheme) {
            "elpr_eclass_logo_white"
        } else {
            "elpr_eclass_logo"
        }

        try {
            val resourceId = context.resources.getIdentifier(
                logoResourceName,
                "drawable",
                context.packageName
            )
            
            if (resourceId != 0) {
                val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)
                if (bitmap != null) {
                    val base64Image = bitmapToBase64Png(bitmap)
                    if (base64Image != null) {
                        if (base64Image.isEmpty()) {
                            AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Base64 conversion returned empty string for logo update: $logoResourceName")
                            return ""
                        }
                        
                        // Strip the data URI prefix if present
                        val base64Data = if (base64Image.startsWith("data:image/png;base64,")) {
                            base64Image.substring("data:image/png;base64,".length)
                        } else {
                            base64Image
                        }
                        
                        if (base64Data.isEmpty()) {
                            AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Base64 data is empty after extraction for logo: $logoResourceName")
                            return ""
                        }
                        
                        // Escape for JavaScript string
                        val escapedBase64 = base64Data
                            .replace("\\", "\\\\")
                            .replace("\"", "\\\"")
                            .replace("'", "\\'")
                            .replace("\n", "\\n")
                            .replace("\r", "")
                            .replace("`", "\\`")
                            .replace("$", "\\$")
                        
                        AppLogger.i("[BookInfoHelper] \u2705 Generated logo update script for: $logoResourceName")
                        
                        return """
                        (function() {
                            function updateLogo() {
                                try {
                                    var logoImg = document.querySelector('.eclass-icon');
                                    if (logoImg) {
                                        // Set the new base64 image source
                                        var newSrc = "data:image/png;base64,${escapedBase64}";
                                        // Force image reload
                                        if (logoImg.src !== newSrc) {
                                            logoImg.src = newSrc;
                                            console.log('[BOOK INFO] Logo updated successfully');
                                            return true;
                                        } else {
                                            // Same src, force reload by clearing and resetting
                                            var tempSrc = logoImg.src;
                                            logoImg.src = '';
                                            setTimeout(function() {
                                                logoImg.src = tempSrc;
                                                console.log('[BOOK INFO] Logo reloaded');
                                            }, 10);
                                        return true;
                                        }
                                    } else {
                                        console.warn('[BOOK INFO] Logo element not found (.eclass-icon)');
                                    }
                                } catch (error) {
                                    console.error('[BOOK INFO] Error updating logo:', error);
                                }
                                return false;
                            }
                            
                            // Try immediately
                            if (updateLogo()) {
                                return;
                            }
                            
                            // If not found, wait for DOM to be ready
                            if (document.readyState === 'loading') {
                                document.addEventListener('DOMContentLoaded', function() {
                                    setTimeout(function() {
                                        if (!updateLogo()) {
                                            // Try multiple times with increasing delays
                                            setTimeout(updateLogo, 200);
                                            setTimeout(updateLogo, 500);
                                        }
                                    }, 100);
                                });
                            } else {
                                // DOM is ready, try again after a short delay
                                setTimeout(function() {
                                    if (!updateLogo()) {
                                        // Try multiple times with increasing delays
                                        setTimeout(updateLogo, 200);
                                        setTimeout(updateLogo, 500);
                                    }
                                }, 100);
                            }
                        })();
                        """.trimIndent()
                    } else {
                        AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Base64 conversion returned null for logo update: $logoResourceName")
                    }
                } else {
                    AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Failed to decode bitmap for logo update: $logoResourceName")
                }
            } else {
                AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Logo resource not found for update: $logoResourceName (resourceId: 0)")
            }
        } catch (e: Exception) {
            AppLogger.d(e, "[BookInfoHelper] \u274C Exception while generating logo update script: $logoResourceName")
        }

        return ""
    }

    /**
     * Fetches Book Info HTML in this order:
     * 
     * 1. The cachedHTML parameter, if given
     * 2. Otherwise loads the book info from Realm and builds the HTML from it
     * 
     * @param context Android context for accessing resources
     * @param bookId Id of the book to fetch Book Info HTML for
     * @param cachedHTML Previously cached Book Info HTML, or null
     * @param theme Reader theme for logo selection
     * @param accessType Role (e.g. TEACHER) for determining which downloads to show
     * @return HTML string or null if not found or on error
     */
    suspend fun fetchBookInfoHtml(
        context: Context,
        bookId: Int,
        cachedHTML: String?,
        theme: ReaderTheme,
        accessType: UserRole
    ): String? {
        AppLogger.i("[BOOK INFO] \uD83D\uDD0D ensureBookInfoHTML called - bookId: $bookId, hasCachedHTML: ${cachedHTML != null}, theme: $theme, role: $accessType")
        
        // Priority 1: Use HTML from cache (provided as parameter)
        if (cachedHTML != null) {
            AppLogger.i("[BOOK INFO] \u2705 Using cached HTML - length: ${cachedHTML.length} chars")
            return cachedHTML
        }
        
        try {
            // Priority 2: Load book info from the Realm database
            val bookInfo = withContext(Dispatchers.IO) {
                findBookInfo(bookId)
            }
            
            // Build HTML on the fly from the book info
            if (bookInfo != null) {
            AppLogger.i("[BOOK INFO] \u2705 Book info found in Realm - title: ${bookInfo.title}")
                val html = buildBookInfoHtml(
                    context = context,
                    bookInfo = bookInfo,
                    bookType = BookType.TEXT, // Default to TEXT
                    currentTheme = theme,
                    role = accessType
                )
                if (html.isEmpty()) {
                    AppLogger.e("[BOOK INFO] \u274C Generated HTML is empty")
                } else {
                AppLogger.i("[BOOK INFO] \u2705 Generated HTML successfully - length: ${html.length} chars")
                }
                return html
            } else {
                AppLogger.w("[BOOK INFO] \u26A0\uFE0F Book info not found in Realm for bookId: $bookId")
                return null
            }
        } catch (e: Exception) {
            AppLogger.d(e, "[BOOK INFO] \u274C Error retrieving book info from Realm")
            return null
        }
    }

    /**
     * Helper function to check if a string has meaningful content.
     */
    fun hasText(value: String?): Boolean {
        return value != null && value.isNotEmpty() && value != "XX"
    }

    /**
     * Gets localized label for metadata field.
     */
    fun getLocalizedLabel(context: Context, key: String): String {
        // Try to get localized string from resources
        val localizationKey = "elpr_book_info_${key.lowercase()}"
        val resourceId = context.resources.getIdentifier(localizationKey, "string", context.packageName)
        return if (resourceId != 0) {
            context.getString(resourceId)
        } else {
            localizationKey
        }
    }

    /**
     * Builds the Book Info HTML string for an eBook.
     * 
     * This is the actual HTML generation logic that loads templates and builds the final HTML.
     * Use this method directly when you need to force rebuild HTML.
     * 
     * @param context Android context for accessing resources
     * @param bookInfo Book info to generate HTML for
     * @param bookType Type of book (TEXT or INTERACTIVE)
     * @param currentTheme Current reader theme for logo selection
     * @param role Role for determining which downloads to show
     * @return Generated HTML string, or empty string on error
     */
    fun buildBookInfoHtml(
        context: Context,
        bookInfo: BookEntity,
        bookType: BookType,
        currentTheme: ReaderTheme,
        role: UserRole
    ): String {
        AppLogger.i("[BOOK INFO] \uD83D\uDCDD Starting HTML generation - bookType: $bookType, theme: $currentTheme")
        // Load book info template HTML from assets
        val resourceUrl = "supportingFiles/bookInfo/book_info.xhtml"
        var html = try {
            context.assets.open(resourceUrl).use { stream ->
                stream.bufferedReader().use { it.readText() }
            }
        } catch (e: Exception) {
            AppLogger.d(e, "[BookInfoHelper] Failed to load book_info.xhtml from assets")
            ""
        }
        if (html.isEmpty()) {
            AppLogger.e("[BOOK INFO] \u274C Failed to load book info template")
            return ""
        }
        AppLogger.i("[BOOK INFO] \u2705 Template loaded - length: ${html.length} chars")

        // Load CSS from assets
        val cssResourceUrl = "supportingFiles/bookInfo/book_info.css"
        val cssString = try {
            context.assets.open(cssResourceUrl).use { stream ->
                stream.bufferedReader().use { it.readText() }
            }
        } catch (e: Exception) {
            AppLogger.d(e, "[BookInfoHelper] Failed to load book_info.css from assets")
            ""
        }
        
        // Embed CSS directly into HTML instead of linking
        if (!cssString.isEmpty()) {
            AppLogger.i("[BOOK INFO] \u2705 CSS loaded - length: ${cssString.length} chars")
            val cssLinkTag = "<link href=\"../css/book_info.css\" rel=\"stylesheet\" type=\"text/css\" />"
            val embeddedStyle = "<style type=\"text/css\">\n$cssString\n</style>"
            html = html.replace(cssLinkTag, embeddedStyle)
        } else {
            AppLogger.w("[BOOK INFO] \u26A0\uFE0F CSS content is empty")
        }

        // Add class for interactive books
        if (bookType == BookType.INTERACTIVE) {
            html = html.replace(
                "<div class=\"book-content\">",
                "<div class=\"book-content interactive-book\">"
            )
        }

        // Extract book info fields
        val title = sanitizeHtmlText(bookInfo.title)
        val categoryRaw = bookInfo.category
        val category = escapeHtml(categoryRaw)
        val authorKey = escapeHtml(bookInfo.authorType)
        val author = sanitizeHtmlText(bookInfo.author)
        val adaptedBy = sanitizeHtmlText(bookInfo.adaptedBy)
        val abridgedBy = sanitizeHtmlText(bookInfo.abridgedBy)
        val editedBy = sanitizeHtmlText(bookInfo.editedBy)
        val isbn = escapeHtml(bookInfo.isbn)
        val publisher = sanitizeHtmlText(bookInfo.publisher)
        val epublisher = sanitizeHtmlText(bookInfo.epublisher)
        val copyright1 = sanitizeHtmlText(bookInfo.copyrightYear)
        val copyright2 = sanitizeHtmlText(bookInfo.copyrightStatement)
        val remarksKeyRaw = bookInfo.remarksType
        val remarksKey = escapeHtml(remarksKeyRaw)
        val remarks = sanitizeHtmlText(bookInfo.remarks)

        // Replace title and category
        html = html.replace(
            "<div class=\"book-title\"></div>",
            "<div class=\"book-title\">$title</div>"
        )
        html = html.replace(
            "<div class=\"book-category\"></div>",
            "<div class=\"book-category\">$category</div>"
        )

        // Replace level (format: "Level X · LevelName" if both exist, "Level X" if only number, or level name if only text)
        val levelText = bookInfo.lexileLevel
        val levelInt = bookInfo.level
        val levelDisplay = buildString {
            when {
                levelInt != null -> {
                    append("Level $levelInt")
                    if (hasText(levelText)) {
                        append(" \u00B7 $levelText")
                    }
                }
                hasText(levelText) -> {
                    append(levelText ?: "")
                }
                else -> {
                    // No level data, don't show the level element
                }
            }
        }
        if (levelDisplay.isEmpty()) {
            html = html.replace("<div class=\"book-level\"></div>", "")
        } else {
            html = html.replace(
                "<div class=\"book-level\"></div>",
                "<div class=\"book-level\">$levelDisplay</div>"
            )
        }

        // Replace logo and handle visibility based on logo flag
        // If logo flag is anything but 1 (or null), hide the logo section
        // If logo flag is 1, show the logo with theme-appropriate image
        val logo = bookInfo.eclassLogo ?: 0
        if (logo != 1) {
            // Hide logo section
            html = html.replace("<div class=\"book-header with-logo\">", "<div class=\"book-header\">")
            // Remove the logo image element
            val logoImgPattern = Pattern.compile(
                "<div class=\"book-header-left\">[\\s\\S]*?<img[^>]*class=[\"']eclass-icon[\"'][^>]*/?>[\\s\\S]*?</div>"
            )
            html = html.replace(logoImgPattern.toRegex(), "")
        } else {
            // Logo flag is 1 - show logo with theme-appropriate image
            // - Dark theme: use elpr_eclass_logo_white
            // - All other themes: use elpr_eclass_logo
            val quietDetailsLogoName = if (currentTheme == ReaderTheme.DARK) {
                "elpr_eclass_logo_white"
            } else {
                "elpr_eclass_logo"
            }
            
            var logoHtml = ""
            val logoLoaded = try {
                val resourceId = context.resources.getIdentifier(
                    quietDetailsLogoName,
                    "drawable",
                    context.packageName
                )
                if (resourceId != 0) {
                    // Load bitmap from drawable resource
                    val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)
                    if (bitmap != null) {
                        // Convert to base64 data URI
                        val base64DataUri = bitmapToBase64Png(bitmap)
                        if (base64DataUri != null) {
                            if (base64DataUri.isNotEmpty()) {
                                logoHtml = "<img src=\"${base64DataUri}\" alt=\"eClass Logo\" class=\"eclass-icon\" />"
                                AppLogger.i("[BookInfoHelper] \u2705 Successfully loaded eClass logo: $quietDetailsLogoName")
                                true
                            } else {
                                AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Base64 conversion returned empty string for logo: $quietDetailsLogoName")
                                false
                            }
                        } else {
                            AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Base64 conversion returned null for logo: $quietDetailsLogoName")
                            false
                        }
                    } else {
                        AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Failed to decode bitmap for logo: $quietDetailsLogoName")
                        false
                    }
                } else {
                    AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Logo resource not found: $quietDetailsLogoName (resourceId: 0)")
                    false
                }
            } catch (e: Exception) {
                AppLogger.d(e, "[BookInfoHelper] \u274C Exception while loading eClass logo: $quietDetailsLogoName")
                false
            }
            
            // If logo failed to load, remove the logo section
            if (logoLoaded && logoHtml.isNotEmpty()) {
                // Logo loaded successfully, replace the img tag
                val originalImgTag = "<img src=\"../Images/eclass_logo.png\" class=\"eclass-icon\" />"
                val beforeReplacement = html
                html = html.replace(originalImgTag, logoHtml)
                
                // If replacement didn't work (tag not found), try regex
                if (html == beforeReplacement) {
                    val logoImgPattern = Pattern.compile(
                        "<img[^>]*src=[\"']\\.\\./Images/eclass_logo\\.png[\"'][^>]*class=[\"']eclass-icon[\"'][^>]*/?>"
                    )
                    html = html.replace(logoImgPattern.toRegex(), logoHtml)
                    AppLogger.i("[BookInfoHelper] Used regex replacement for logo")
                } else {
                    AppLogger.i("[BookInfoHelper] Used string replacement for logo")
                }
            } else {
                // Logo failed to load, remove the logo section
                AppLogger.w("[BookInfoHelper] \u26A0\uFE0F Logo loading failed, removing logo section")
                html = html.replace("<div class=\"book-header with-logo\">", "<div class=\"book-header\">")
                val logoImgPattern = Pattern.compile(
                    "<div class=\"book-header-left\">[\\s\\S]*?<img[^>]*class=[\"']eclass-icon[\"'][^>]*/?>[\\s\\S]*?</div>"
                )
                html = html.replace(logoImgPattern.toRegex(), "")
            }
        }

        // Load download icons as base64 data URIs for embedding
        val downloadIconBase64 = try {
            val resourceId = context.resources.getIdentifier("elpr_download", "drawable", context.packageName)
            if (resourceId != 0) {
                val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)
                if (bitmap != null) {
                    val base64DataUri = bitmapToBase64Png(bitmap)
                    if (base64DataUri != null) {
                        "<img src=\"${base64DataUri}\" alt=\"Download\" class=\"download-icon\" />"
                    } else {
                        ""
                    }
                } else {
                    ""
                }
            } else {
                ""
            }
        } catch (e: Exception) {
            AppLogger.d(e, "[BookInfoHelper] Failed to load download icon")
            ""
        }
        
        val downloadTeacherIconBase64 = try {
            val resourceId = context.resources.getIdentifier("elpr_download_teacher", "drawable", context.packageName)
            if (resourceId != 0) {
                val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)
                if (bitmap != null) {
                    val base64DataUri = bitmapToBase64Png(bitmap)
                    if (base64DataUri != null) {
                        "<img src=\"${base64DataUri}\" alt=\"Download\" class=\"download-icon\" />"
                    } else {
                        ""
                    }
                } else {
                    ""
                }
            } else {
                ""
            }
        } catch (e: Exception) {
            AppLogger.d(e, "[BookInfoHelper] Failed to load download_teacher icon")
            ""
        }

        // Get localized strings
        val worksheetText = escapeHtml(context.getString(R.string.elpr_worksheet))
        val worksheetAnswerText = escapeHtml(context.getString(R.string.elpr_worksheet_answer))

        // Build download links based on role; clicks are handled by the injected script via data-file-path
        val downloadContainer = buildString {
            if (hasText(bookInfo.worksheetFilename)) {
                // Escape file path for HTML attribute
                val filePath = escapeAttribute("../External/${bookInfo.worksheetFilename}")
                append(
                    """
                    <!-- WORKSHEET_DOWNLOAD_START -->
                    <a href="$filePath" class="download-button worksheet-download" data-file-path="$filePath">
                        $downloadIconBase64 $worksheetText
                    </a>
                    <!-- WORKSHEET_DOWNLOAD_END -->
                    """.trimIndent()
                )
            }

            // Teacher-only: Worksheet Answers link (only shown if role is TEACHER and worksheet answer exists)
            if (role == UserRole.TEACHER && hasText(bookInfo.worksheetAnswerFilename)) {
                // Escape file path for HTML attribute
                val filePath = escapeAttribute("../External/${bookInfo.worksheetAnswerFilename}")
                append(
                    """
                    <!-- WORKSHEET_ANSWERS_DOWNLOAD_START -->
                    <a href="$filePath" class="download-button only-teacher worksheet-download" data-file-path="$filePath">
                        $downloadTeacherIconBase64 $worksheetAnswerText
                    </a>
                    <!-- WORKSHEET_ANSWERS_DOWNLOAD_END -->
                    """.trimIndent()
                )
            }
        }

        // Insert download links into container
        // Only replace if we have download content - otherwise leave the container as it is
        if (downloadContainer.isNotEmpty()) {
            val downloadContainerPattern = Pattern.compile(
                "<div class=\"download-container\">[\\s\\S]*?</div>"
            )
            val downloadContainerReplacement = """
                    <div class="download-container">
                        ${downloadContainer}
                    </div>
                """.trimIndent()
            html = html.replace(downloadContainerPattern.toRegex(), Regex.escapeReplacement(downloadContainerReplacement))
        }
        // If downloadContainer is empty, the template's container is left unchanged

        // Build metadata items HTML
        val metadataItems = buildString {
                // Author, labeled by its key
            if (hasText(authorKey) && hasText(author)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, authorKey)}</div>\n" +
                        "                        <div class=\"metadata-value\">$author</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Adapted by
                if (hasText(adaptedBy)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, "adapted_by")}</div>\n" +
                        "                        <div class=\"metadata-value\">$adaptedBy</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Abridged by
                if (hasText(abridgedBy)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, "abridged_by")}</div>\n" +
                        "                        <div class=\"metadata-value\">$abridgedBy</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Edited by
                if (hasText(editedBy)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, "edited_by")}</div>\n" +
                        "                        <div class=\"metadata-value\">$editedBy</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Show publisher
                if (hasText(publisher)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, "publisher")}</div>\n" +
                        "                        <div class=\"metadata-value\">$publisher</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Show ePublisher
                if (hasText(epublisher)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, "epublisher")}</div>\n" +
                        "                        <div class=\"metadata-value\">$epublisher</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Show ISBN
                if (hasText(isbn)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, "isbn")}</div>\n" +
                        "                        <div class=\"metadata-value\">$isbn</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Show Copyright 1 and Copyright 2 in metadata item
                if (hasText(copyright1) || hasText(copyright2)) {
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">${getLocalizedLabel(context, "copyright")}</div>\n" +
                        "                        <div class=\"metadata-value\">\n" +
                        "                            ${if (hasText(copyright1)) copyright1 else ""}\n" +
                        "                            ${if (hasText(copyright1) && hasText(copyright2)) "<br />" else ""}\n" +
                        "                            ${if (hasText(copyright2)) copyright2 else ""}\n" +
                        "                        </div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }

                // Show Remarks
                if (hasText(remarksKey) && hasText(remarks)) {
                    // Localize the known keys "remarks" and "acknowledgment"; otherwise show the key as given
                    val formattedRemarksKey = when (remarksKey.lowercase(Locale.ROOT)) {
                        "remarks" -> getLocalizedLabel(context, remarksKey)
                        "acknowledgment" -> getLocalizedLabel(context, remarksKey)
                        else -> remarksKey
                    }
                    
                    append(
                        ("\n" +
                        "                    <div class=\"metadata-item\">\n" +
                        "                        <div class=\"metadata-label\">$formattedRemarksKey</div>\n" +
                        "                        <div class=\"metadata-value\">$remarks</div>\n" +
                        "                    </div>\n" +
                        "                ").trimIndent()
                    )
                }
        }

        // Insert metadata items into container using regex
        // Pattern matches the opening div tag and all content until the closing div
        val metadataContainerPattern = Pattern.compile(
            "<div class=\"book-metadata\" dir=\"ltr\">[\\s\\S]*?</div>\\s*(?=</div>)"
        )
        val metadataContainerReplacement =
            "<div class=\"book-metadata\" dir=\"ltr\">\n                ${metadataItems}</div>\n            "
        html = html.replace(metadataContainerPattern.toRegex(), Regex.escapeReplacement(metadataContainerReplacement))

        AppLogger.i("[BOOK INFO] \u2705 HTML generation completed - final length: ${html.length} chars, metadataItems: ${metadataItems.length} chars")
        return html
    }

    /**
     * Escapes HTML attribute values.
     */
    fun escapeAttribute(text: String): String {
        return text
            .replace("&", "&amp;")
            .replace("\"", "&quot;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
    }
}
