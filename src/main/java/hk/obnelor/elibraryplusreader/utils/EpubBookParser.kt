/*
 * Turns an EPUB file into a ParseResult with the book record, chapters, pages and glossary terms.
 * parseEpub opens the zip on the IO dispatcher, finds the OPF through container.xml, and builds
 * the Book from Dublin Core metadata, display flags, spine and manifest maps and a cover saved as
 * a JPEG in internal storage. It then builds chapters and pages from the NCX table of contents, or
 * from the spine if that fails, and scans each chapter for glossary spans. Every read goes through
 * readZipEntryText, and manifest hrefs are first resolved against the OPF's directory by
 * resolveZipPath. The open ZipFile is passed to every helper and is closed only after the whole
 * ParseResult exists; the parse time is filled in afterwards.
 */
package hk.obnelor.elibraryplusreader.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import H9.HrefNames
import app.epub.ReaderConstants
import reader.epub.BookType
import reader.epub.EpubDisplaySettings
import reader.epub.EpubSpineItem
import reader.epub.EpubStructure
import logging.AppLogger
import app.book2.Book
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import app.book2.BookSummary
import app.bookinfo.ParseMetadata
import app.bookinfo.ParseResult
import app.bookinfo.TocEntry
import reader.toc.Chapter
import vocabulary.GlossaryTerm
import vocabulary.PartOfSpeech
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.regex.Pattern
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Has no fields, so each parseEpub call depends only on its own arguments and the file it opens.
 */
class EpubBookParser {

    // Locate the OPF document through container.xml and parse it
    private fun parseOpfDocument(file: ZipFile): Pair<Document, String> {
        // A missing container.xml makes readZipEntryText throw ContentExtractionError, which
        // parseEpub turns into a failed Result.
        val containerXml = Jsoup.parse(readZipEntryText(file, "META-INF/container.xml"))
        // Elements.attr returns the value from the first rootfile that has full-path, so with
        // several rootfiles the first one wins; an absent or empty value is rejected as an invalid
        // EPUB.
        val opfPath = containerXml.select("rootfile").attr("full-path").takeIf { it.isNotEmpty() } ?: throw EPubParserException.InvalidEPubFormat("Invalid container.xml")
        val opfDoc = Jsoup.parse(readZipEntryText(file, opfPath))
        // The OPF path is returned alongside the document because every manifest href is relative
        // to its directory.
        return Pair(opfDoc, opfPath)
    }

    /**
     * Builds the Book record from the OPF. The structure and display settings have their own try
     * blocks, so a failure there gives a null structure or default settings instead of failing the
     * parse. The Dublin Core lookups fall back to "Untitled", "Unknown" or null, the version falls
     * back to "1.0", and the ISBN is taken only from an identifier with scheme=ISBN. fileSize is
     * the length of the file at the path the ZipFile was opened with, and the id is always
     * ReaderConstants.DEFAULT_BOOK_ID.
     */
    private fun buildBookInfo(
        context: android.content.Context,
        file: ZipFile,
        opfDoc: Document,
        opfPath: String
    ): Book {
        // Extract EPUB structure
        val epubStructure = try {
            // Spine order is kept as reading order; an itemref with no id attribute gets a null
            // id.
            val spineItems = opfDoc.select("spine itemref").map { element ->
                EpubSpineItem(
                    idref = element.attr("idref"),
                    id = element.attr("id").takeIf { it.isNotEmpty() }
                )
            }

            // associate keeps the last entry for a repeated key, so a duplicated manifest id maps
            // to the later href.
            val manifest = opfDoc.select("manifest item").associate { element ->
                element.attr("id") to element.attr("href")
            }

            // This is the same selection as the href map, keyed by id, so the two maps share their
            // keys.
            val mediaTypes = opfDoc.select("manifest item").associate { element ->
                element.attr("id") to element.attr("media-type")
            }

            EpubStructure(
                spine = spineItems,
                manifest = manifest,
                mediaTypes = mediaTypes,
                opfPath = opfPath
            )
        } catch (e: Exception) {
            AppLogger.logger.warn(e, "Failed to extract EPUB structure")
            null
        }

        // Extract display settings from meta tags
        val displaySettings = try {
            // Every feature flag defaults to enabled when the OPF says nothing, while
            // right-to-left and vertical layout default to off.
            EpubDisplaySettings(
                enableDisplayMode = readBooleanSetting(opfDoc, "enabledisplaymode", true),
                enableZoom = readBooleanSetting(opfDoc, "enablezoom", true),
                enableSearch = readBooleanSetting(opfDoc, "enablesearch", true),
                enableThemeSetting = readBooleanSetting(opfDoc, "enablethemesetting", true),
                enableHighlight = readBooleanSetting(opfDoc, "enablehighlight", true),
                enableFontSize = readBooleanSetting(opfDoc, "enablefontsize", true),
                enableGlossary = readBooleanSetting(opfDoc, "enableglossary", true),
                enableTTS = readBooleanSetting(opfDoc, "enabletts", true),
                enableToc = readBooleanSetting(opfDoc, "enabletoc", true),
                isRightToLeft = readBooleanSetting(opfDoc, "isRightToLeft", false),
                isVertical = readBooleanSetting(opfDoc, "isVertical", false)
            )
        } catch (e: Exception) {
            AppLogger.logger.warn(e, "Failed to extract display settings, using defaults")
            EpubDisplaySettings()
        }

        // Extract bookType from dc:bookType
        val bookTypeName = opfDoc.select("dc|bookType").firstOrNull()?.text()?.trim()?.uppercase() ?: "TEXT"
        val bookType = try {
            // valueOf throws for any name that is not an enum constant, and the catch below maps
            // that to TEXT.
            BookType.valueOf(bookTypeName)
        } catch (e: Exception) {
            AppLogger.logger.warn(e, "Unknown bookType '$bookTypeName', defaulting to TEXT")
            BookType.TEXT
        }

        // Extract all standard Dublin Core metadata
        return Book(
            id = ReaderConstants.DEFAULT_BOOK_ID,
            title = opfDoc.select("dc|title").firstOrNull()?.text() ?: "Untitled",
            author = opfDoc.select("dc|creator").firstOrNull()?.text() ?: "Unknown",
            contributors = opfDoc.select("dc|contributor").map { it.text() },
            description = opfDoc.select("dc|description").firstOrNull()?.text(),
            publisher = opfDoc.select("dc|publisher").firstOrNull()?.text(),
            publishDate = opfDoc.select("dc|date").firstOrNull()?.text(),
            coverPath = ParseCoverImage(context, file, opfDoc, opfPath),
            filePath = file.name,
            language = opfDoc.select("dc|language").firstOrNull()?.text(),
            rights = opfDoc.select("dc|rights").firstOrNull()?.text(),
            isbn = opfDoc.select("dc|identifier[scheme=ISBN]").firstOrNull()?.text(),
            0,
            0,
            category = opfDoc.select("dc|subject").firstOrNull()?.text(),
            fileSize = File(file.name).length(),
            version = opfDoc.select("package").attr("version").takeIf { it.isNotEmpty() } ?: "1.0",
            importedAt = System.currentTimeMillis(),
            bookType = bookType,
            structure = epubStructure,
            displaySettings = displaySettings
        )
    }

    /**
     * Reads a yes/no flag from the OPF, first from a meta tag named "dc:<setting>" and then from a
     * dc:<setting> element. Case is ignored, so content="No" gives false; a value such as "on", or
     * no value at all, gives the default.
     */
    private fun readBooleanSetting(
        opfDoc: Document,
        settingName: String,
        default: Boolean
    ): Boolean {
        // First try meta tag with name=dc:settingName
        var value = opfDoc.select("meta[name=dc:$settingName]").attr("content")
            .takeIf { it.isNotEmpty() }

        // If not found, try dc|settingName
        if (value == null) {
            // Elements.text() joins every matching element with spaces, so two elements reading
            // "true" give "true true", which falls through to the default.
            value = opfDoc.select("dc|$settingName").text().takeIf { it.isNotEmpty() }
        }

        val normalized = value?.lowercase()

        return when (normalized) {
            "1", "yes", "true" -> true
            "0", "no", "false" -> false
            else -> default
        }
    }

    /**
     * 解析词汇部分，返回单词和词性
     * @param input 形如 "abandon (v)" 或 "good"
     * @return Pair<wording, partOfSpeech>
     */
    private fun splitWordAndPos(input: String): Pair<String, PartOfSpeech> {
        val startParen = input.indexOf('(')
        val endParen = input.indexOf(')')
        // Only the first '(' and first ')' count; if either is missing or ')' comes first, the
        // whole input is taken as a noun.
        if (startParen != -1 && endParen != -1 && startParen < endParen) {
            val wording = input.substring(0, startParen).trim()
            // With "run (V)" the word is "run" and the tag "v" gives VERB; a tag such as "adv."
            // matches no case and becomes NOUN.
            val posString = input.substring(startParen + 1, endParen).trim().lowercase()
            val pos = when (posString) {
                "v" -> PartOfSpeech.VERB
                "adj" -> PartOfSpeech.ADJECTIVE
                "adv" -> PartOfSpeech.ADVERB
                else -> PartOfSpeech.NOUN
            }
            return wording to pos
        } else {
            // The input is returned untrimmed in this branch, unlike the word cut out above.
            return input to PartOfSpeech.NOUN
        }
    }

    /**
     * Collects GlossaryTerm entries from raw chapter markup using regular expressions, not a
     * parsed DOM. Only the first glossary_list div is read, and its section ends at the first
     * "</div>" after the opening tag. Each glossary_data span yields a term when it has both a
     * value and a wording attribute.
     */
    private fun parseGlossaryEntries(
        content: String,
        bookId: Int,
        chapterId: String,
        chapterTitle: String?
    ): List<GlossaryTerm> {
        val glossary = mutableListOf<GlossaryTerm>()

        try {
            // The class attribute must come right after "div", in double quotes and exactly equal
            // to glossary_list; the case of letters is ignored.
            val listPattern = Pattern.compile(
                """<div class="glossary_list"[^>]*>""",
                Pattern.CASE_INSENSITIVE
            )
            val listMatcher = listPattern.matcher(content)
            if (listMatcher.find()) {
                val startIndex = listMatcher.end()

                // Find the portion of the string between <div class="glossary_list"> and </div>
                val endIndex = content.indexOf("</div>", startIndex)
                // An opening tag with no closing div after it yields no entries.
                if (endIndex == -1) return emptyList()

                val glossarySection = content.substring(startIndex, endIndex)

                // DOTALL lets a definition span several lines, and the lazy group stops at the
                // first "</span>", so a span nested in a definition ends the entry early.
                val entryPattern = Pattern.compile(
                    """<span class="glossary_data"[^>]*>(.*?)</span>""",
                    Pattern.CASE_INSENSITIVE or Pattern.DOTALL
                )
                // This runs over the whole span, inner markup included, so a name="value" pair
                // inside the definition is also captured and overwrites an earlier attribute with
                // the same name.
                val attributePattern = Pattern.compile("""(\w+)="([^"]*)"""")
                val entryMatcher = entryPattern.matcher(glossarySection)

                while (entryMatcher.find()) {
                    val rawSpan = entryMatcher.group(0) ?: continue
                    // The definition keeps any inner HTML tags; only surrounding whitespace is
                    // trimmed.
                    val innerText = entryMatcher.group(1)?.trim().orEmpty()
                    val attrMap = mutableMapOf<String, String>()

                    val attrMatcher = attributePattern.matcher(rawSpan)
                    while (attrMatcher.find()) {
                        val key = attrMatcher.group(1)
                        val value = attrMatcher.group(2)?.trim().orEmpty()
                        attrMap[key] = value
                    }

                    val wordAndPos = attrMap["wording"].orEmpty()
                    val read = attrMap["read"].orEmpty()
                    val value = attrMap["value"].orEmpty()
                    // A read name "abc" becomes "abc.mp3", and an empty read stays empty.
                    val read_ = if (read.isNotEmpty()) ("$read.mp3") else ("")
                    val wordToPos = splitWordAndPos(wordAndPos)

                    // The id joins book, chapter and term, so bookId 1, chapter "ch01" and value
                    // "abandon" give "1_ch01_abandon"; the same value twice in one chapter gives
                    // two entries with one id.
                    if (value.isNotEmpty() && wordAndPos.isNotEmpty()) {
                        glossary.add(
                            GlossaryTerm(
                                id = "${bookId}_${chapterId}_${value}",
                                bookId = bookId,
                                chapterId = chapterId,
                                chapterTitle = chapterTitle ?: "",
                                term = value,
                                wording = wordToPos.first,
                                partOfSpeech = wordToPos.second,
                                definition = innerText,
                                read = read_
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Entries added before the exception are still returned.
            AppLogger.logger.error(e, "Error parsing glossary from HTML")
        }

        return glossary
    }

    // Extract glossaries from each chapter's content
    private fun extractGlossaries(
        file: ZipFile,
        chapters: List<Chapter>,
        bookId: Int
    ): List<GlossaryTerm> {
        return chapters.flatMap { chapter ->
            try {
                val chapterContent = readZipEntryText(file, chapter.href)
                val chapterId = HrefNames.fileName(chapter.href)
                val glossaryList = parseGlossaryEntries(chapterContent, bookId, chapterId, chapter.title)
                if (glossaryList.isNotEmpty()) {
                    AppLogger.logger.log("Found ${glossaryList.size} glossary entries in chapter: ${chapter.title}")
                }
                glossaryList
            } catch (e: Exception) {
                AppLogger.logger.error(e, "Error parsing glossaries for chapter: ${chapter.title}")
                emptyList()
            }
        }
    }

    /**
     * Returns chapters, pages and whether they came from the table of contents. The TOC path is
     * used only when the spine names an NCX that exists and yields at least one entry; otherwise
     * chapters come from the spine.
     */
    private fun parseTextBookByToc(
        file: ZipFile,
        opfDoc: Document,
        opfPath: String,
        bookId: Int
    ): Triple<List<Chapter>, List<BookSummary>, Boolean> {
        AppLogger.logger.log("Starting TOC-based text book parsing")

        // Try to extract TOC entries from the NCX document
        try {
            // The spine's toc attribute holds a manifest id; an empty attribute or an unknown id
            // gives an empty href.
            val tocHref = opfDoc.select("spine").attr("toc").let { tocId ->
                opfDoc.select("manifest item").firstOrNull { tocId.isNotEmpty() && it.attr("id") == tocId }?.attr("href").orEmpty()
            }

            if (tocHref.isNotEmpty()) {
                val tocEntries = extractTocEntries(
                    readZipEntryText(file, resolveZipPath(opfPath, tocHref))
                )

                if (tocEntries.isNotEmpty()) {
                    AppLogger.logger.log("Found ${tocEntries.size} TOC entries, using TOC-based parsing")
                    // Once there are entries this result is returned even if none of them match a
                    // spine item, in which case it holds no chapters.
                    return buildTextBookFromToc(file, opfDoc, opfPath, bookId, tocEntries)
                }
            }
        } catch (e: Exception) {
            // Errors from reading the NCX or building the book from it all fall through to the
            // spine path below.
            AppLogger.logger.warn(e, "TOC-based parsing failed, falling back to spine-based parsing")
        }

        // Fallback to traditional spine-based parsing
        AppLogger.logger.log("Using traditional spine-based parsing")
        // This path takes chapter titles from the NCX when the spine names one, and leaves them
        // empty otherwise.
        val chapters = buildChaptersFromSpine(file, opfDoc, opfPath, bookId)
        // Pages numbered here start at 1, while the TOC path starts at 0.
        val pages = extractPages(file, chapters)
        return Triple(chapters, pages, false)
    }

    /**
     * Extract TOC entries from NCX document
     */
    private fun extractTocEntries(ncxContent: String): List<TocEntry> {
        val tocEntries = mutableListOf<TocEntry>()

        try {
            val ncxDoc = Jsoup.parse(ncxContent)

            // Parse navPoint elements
            ncxDoc.select("navPoint").forEach { navPoint ->
                val title = navPoint.select("navLabel text").text()
                // The fragment is cut off, so "ch1.xhtml#s2" becomes "ch1.xhtml"; split always
                // returns at least one element.
                val src = navPoint.select("content").attr("src").split("#").firstOrNull() ?: ""

                if (title.isNotEmpty() && src.isNotEmpty()) {
                    tocEntries.add(TocEntry(title, src))
                }
            }
        } catch (e: Exception) {
            // Entries gathered before a parse error are kept.
            AppLogger.logger.error(e, "Error extracting TOC entries")
        }

        return tocEntries
    }

    /**
     * Build text book structure from TOC entries - each TOC entry becomes a chapter
     */
    private fun buildTextBookFromToc(
        file: ZipFile,
        opfDoc: Document,
        opfPath: String,
        bookId: Int,
        tocEntries: List<TocEntry>
    ): Triple<List<Chapter>, List<BookSummary>, Boolean> {
        val chapters = mutableListOf<Chapter>()
        val allPages = mutableListOf<BookSummary>()

        // Get manifest for file lookup
        val spineRefs = opfDoc.select("spine itemref").map { it.attr("idref") }
        val manifest = opfDoc.select("manifest item").associate { it.attr("id") to it.attr("href") }

        // Map each TOC entry to spine position and create chapters
        tocEntries.forEach { toc ->
            // Find corresponding spine item
            val spineId = spineRefs.firstOrNull { spineId ->
                val href = manifest[spineId]
                // The href must equal the TOC file name or end with it after a "/", and the first
                // matching spine item wins. Two TOC entries pointing into one file each yield a
                // chapter with the same id, and that file's pages are added once per entry.
                href?.endsWith("/${toc.fileName}") == true || href == toc.fileName
            }

            // A TOC entry whose file matches no spine item is skipped, adding no chapter and no
            // pages.
            if (spineId != null) {
                val href = manifest[spineId] ?: ""
                val chapter = Chapter(
                    id = spineId,
                    bookId = bookId,
                    title = toc.title,
                    href = resolveZipPath(opfPath, href),
                    progression = 0.0,
                    0
                )
                chapters.add(chapter)

                // Extract pages for this chapter
                val startPageNumber = allPages.size
                // Page numbers run on across chapters from 0: a first chapter with three page divs
                // takes 0 to 2 and the next starts at 3. Only the page list is used here.
                val chapterPages = parseChapterPages(file, chapter, startPageNumber).second
                allPages.addAll(chapterPages)
            }
        }

        // Marked as TOC-based even when no entry matched and the list is empty.
        return Triple(chapters, allPages, true)
    }

    /**
     * Parse pages within a single chapter - each div with class "page" becomes a page
     */
    private fun parseChapterPages(file: ZipFile, chapter: Chapter, startPageNumber: Int): Pair<Int, List<BookSummary>> {
        val pages = mutableListOf<BookSummary>()

        try {
            val chapterContent = readZipEntryText(file, chapter.href)
            val chapterDoc = Jsoup.parse(chapterContent)

            // The serialized head elements are copied onto every page of the chapter so each page
            // can be rendered alone.
            val headContent = chapterDoc.head().children().toString()

            // Look for div elements with class="page"
            val pageElements = chapterDoc.select("div.page")

            // If no page divs found, treat entire body as one page
            if (pageElements.isEmpty()) {
                // Without page divs the body's inner HTML becomes one page carrying the starting
                // number.
                val page = BookSummary(
                    bookId = chapter.bookId,
                    pageNumber = startPageNumber,
                    id = UUID.randomUUID().toString(),
                    chapterId = chapter.id,
                    href = chapter.href,
                    headContent = headContent,
                    bodyContent = chapterDoc.body().html()
                )
                pages.add(page)
            } else {
                // Each page div becomes a separate page
                pageElements.forEachIndexed { index, pageDiv ->
                    val page = BookSummary(
                        bookId = chapter.bookId,
                        pageNumber = startPageNumber + index,
                        id = UUID.randomUUID().toString(),
                        chapterId = chapter.id,
                        href = chapter.href,
                        headContent = headContent,
                        bodyContent = pageDiv.outerHtml()
                    )
                    pages.add(page)
                }
            }
        } catch (e: Exception) {
            // A chapter whose file cannot be read keeps its place in the chapter list but
            // contributes no pages.
            AppLogger.logger.error(e, "Error parsing pages for chapter: ${chapter.title}")
        }

        // The count always equals the list's size.
        return Pair(pages.size, pages)
    }

    /**
     * Extract all pages from parsed chapters
     */
    private fun extractPages(file: ZipFile, chapters: List<Chapter>): List<BookSummary> {
        val pages = mutableListOf<BookSummary>()

        chapters.forEach { chapter ->
            try {
                val chapterContent = readZipEntryText(file, chapter.href)
                val chapterDoc = Jsoup.parse(chapterContent)

                // Extract head content
                val headContent = chapterDoc.head().children().toString()

                // Strategy: Look for div elements with class="page"
                // These become individual pages. If none found, treat entire body as one page.
                val pageElements = chapterDoc.select("div.page")

                if (pageElements.isEmpty()) {
                    // No pagination found - entire chapter is one page
                    pages.add(
                        BookSummary(
                            bookId = chapter.bookId,
                            pageNumber = pages.size + 1,
                            id = UUID.randomUUID().toString(),
                            chapterId = chapter.id,
                            href = chapter.href,
                            headContent = headContent,
                            bodyContent = chapterDoc.body().html()
                        )
                    )
                } else {
                    // Each page div becomes a separate page
                    pageElements.forEach { pageDiv ->
                        pages.add(
                            BookSummary(
                                bookId = chapter.bookId,
                                pageNumber = pages.size + 1,
                                id = UUID.randomUUID().toString(),
                                chapterId = chapter.id,
                                href = chapter.href,
                                headContent = headContent,
                                bodyContent = pageDiv.outerHtml()
                            )
                        )
                    }
                }
            } catch (error: Exception) {
                // A failing chapter adds no pages, and the next chapter's numbering continues with
                // no gap.
                AppLogger.logger.error(error, "Error parsing pages for chapter: ${chapter.title}")
            }
        }

        return pages
    }

    /**
     * Build chapters from spine reference
     */
    private fun buildChaptersFromSpine(
        file: ZipFile,
        opfDoc: Document,
        opfPath: String,
        bookId: Int
    ): List<Chapter> {
        val spineRefs = opfDoc.select("spine itemref").map { it.attr("idref") }
        val manifest = opfDoc.select("manifest item").associate { it.attr("id") to it.attr("href") }

        // Without an NCX reference the chapters are built from the spine alone, with empty titles.
        val ncxPath = opfDoc.select("spine").attr("toc")
            .let { tocId -> opfDoc.select("manifest item").firstOrNull { tocId.isNotEmpty() && it.attr("id") == tocId }?.attr("href").orEmpty() }
            .takeIf { it.isNotEmpty() }

        // A named NCX that is missing throws ContentExtractionError, which is not caught here or
        // by the fallback caller, so the whole parse fails.
        val ncxDoc = ncxPath?.let { Jsoup.parse(readZipEntryText(file, resolveZipPath(opfPath, it))) }
        // Keys are NCX src values without fragments, matched as plain strings against manifest
        // hrefs, so a title is found only when both name the file the same way, such as
        // "Text/ch1.xhtml"; with repeated src values the last navPoint's label wins.
        val chapterTitles = ncxDoc?.select("navPoint")?.associate { navPoint ->
            navPoint.select("content").attr("src").substringBefore("#") to
                    navPoint.select("navLabel text").text()
        }.orEmpty()

        // The title lookup uses the raw manifest href, and only the stored href is resolved
        // against the OPF directory.
        return spineRefs.mapNotNull { id ->
            manifest[id]?.let { href ->
                Chapter(
                    id = id,
                    bookId = bookId,
                    title = chapterTitles[href].orEmpty(),
                    href = resolveZipPath(opfPath, href),
                    progression = 0.0,
                    0
                )
            }
        }
    }

    /**
     * Tries the name as given, then with "OEBPS/" added, then with it removed.
     * "OEBPS/Text/ch1.xhtml" tries itself, "OEBPS/OEBPS/Text/ch1.xhtml" and "Text/ch1.xhtml", in
     * that order. The text is always decoded as UTF-8.
     */
    private fun readZipEntryText(file: ZipFile, entryName: String): String {
        val normalizedName = entryName.replace("\\", "/")
        listOf(
            normalizedName,
            "OEBPS/$normalizedName",
            normalizedName.removePrefix("OEBPS/")
        ).forEach { name ->
            file.getEntry(name)?.let { entry ->
                return file.getInputStream(entry).reader(Charsets.UTF_8).use { it.readText() }
            }
        }
        // Callers differ: the page and glossary readers catch this per chapter, while the
        // container, OPF and spine-path NCX reads let it end the parse.
        throw EPubParserException.ContentExtractionError("Entry not found: $entryName")
    }

    /**
     * Extract cover image from EPUB file
     */
    private fun ParseCoverImage(
        context: android.content.Context,
        file: ZipFile,
        opfDoc: Document,
        opfPath: String
    ): String? {
        // Strategy 1: look for properties="cover-image";
        // Strategy 2: any image manifest item whose href contains "cover"
        val coverImageHref = try {
            // A manifest item marked cover-image is preferred. Otherwise the first image item whose
            // href contains "cover" is used, so an XHTML cover page is passed over.
            opfDoc.select("manifest item[properties=cover-image]")
                .firstOrNull()?.attr("href")
                ?: opfDoc.select("manifest item[href*=cover][media-type^=image/]").firstOrNull()?.attr("href")
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Failed to extract cover image")
            null
        }

        // With neither kind of manifest item the book simply has no cover path.
        if (coverImageHref == null) return null

        return try {
            // The resolved path is looked up directly, without readZipEntryText's OEBPS fallbacks,
            // so a name that differs only by that prefix yields no cover.
            val fullPath = resolveZipPath(opfPath, coverImageHref)
            val coverEntry = file.getEntry(fullPath)

            if (coverEntry != null) {
                // Extract image to internal storage
                val imageBytes = file.getInputStream(coverEntry).use {
                    it.readBytes()
                }

                // Save to app's internal storage
                val coverFile = File(context.filesDir, "covers/${System.currentTimeMillis()}.jpg")
                coverFile.parentFile?.mkdirs()

                // Convert to bitmap and save as JPEG
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size) ?: return null
                FileOutputStream(coverFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                }

                coverFile.absolutePath
            } else null
        } catch (e: Exception) {
            AppLogger.logger.error(e, "Failed to extract cover image")
            null
        }
    }

    /**
     * Public entry point. runCatching turns every exception into a failed Result, including a
     * blank or missing path, a missing container.xml or OPF, and a missing NCX on the spine path.
     */
    suspend fun parseEpub(
        context: android.content.Context,
        filePath: String
    ): Result<ParseResult> = runCatching {
        val startTime = System.currentTimeMillis()

        AppLogger.logger.log("========================================")
        AppLogger.logger.log("Starting Enhanced EPUB parsing: $filePath")
        AppLogger.logger.log("========================================")

        // require throws IllegalArgumentException, which becomes the Result's failure.
        require(filePath.isNotBlank()) { "File path cannot be empty" }
        val file = File(filePath)
        require(file.exists()) { "File does not exist: $filePath" }

        // All zip reading, HTML parsing and cover writing run on the IO dispatcher.
        val result = withContext(Dispatchers.IO) {
            // use closes the zip only after glossary extraction has finished, so every helper call
            // must happen inside this block.
            ZipFile(file).use { zipFile ->
                val (opfDoc, opfPath) = parseOpfDocument(zipFile)
                logOpfStructure(opfDoc)
                val book = buildBookInfo(context, zipFile, opfDoc, opfPath)
                // book.bookId is always ReaderConstants.DEFAULT_BOOK_ID here, so chapters, pages and
                // glossary terms all carry that id.
                val (chapters, pages, isTOCBased) = parseTextBookByToc(zipFile, opfDoc, opfPath, book.id)
                logChapterStructure(chapters)
                logPageStructure(pages)
                // The Readium fields are fixed at null, false and an empty message, and
                // parsingTime is 0 until it is replaced after the block.
                ParseResult(
                    book = book,
                    chapters = chapters,
                    pages = pages,
                    glossaries = extractGlossaries(zipFile, chapters, book.id),
                    readiumPublication = null,
                    parseMetadata = ParseMetadata(
                        readiumSuccess = false,
                        message = "",
                        parsingTime = 0L,
                        tocBased = isTOCBased
                    )
                )
            }
        }

        val endTime = System.currentTimeMillis()
        // The measured time covers validation, logging and cover writing as well as the parse
        // itself.
        val parseTime = endTime - startTime

        AppLogger.logger.log("EPUB parsing completed in ${parseTime}ms")

        // copy keeps the book, chapters, pages and glossaries and rebuilds only the metadata,
        // changing nothing but parsingTime.
        result.copy(
            parseMetadata = ParseMetadata(
                readiumSuccess = result.parseMetadata.readiumSuccess,
                message = result.parseMetadata.message,
                parsingTime = parseTime,
                tocBased = result.parseMetadata.tocBased,
            )
        )
    }

    /**
     * Logs the first metadata element's children, then each manifest item, then each spine idref;
     * the let blocks only group the calls.
     */
    private fun logOpfStructure(doc: Document) {
        AppLogger.logger.log("=== OPF Structure ===").let {
            // Log metadata
            AppLogger.logger.log("Metadata:")
            val metadata = doc.select("metadata").firstOrNull()
            metadata?.children()?.forEach { attr ->
                AppLogger.logger.log("${attr.tagName()}: ${attr.text()}")
            }

            // Log manifest
            AppLogger.logger.log("Manifest items:")
            doc.select("manifest item").forEach { item ->
                AppLogger.logger.log("ID: ${item.attr("id")}, " +
                        "Href: ${item.attr("href")}, " +
                        "Media-type: ${item.attr("media-type")}")
            }

            // Log spine
            AppLogger.logger.log("Spine items:")
            doc.select("spine itemref").forEach { itemRef ->
                AppLogger.logger.log("IDRef: ${itemRef.attr("idref")}")
            }
        }
    }

    /**
     * Logs the id, title and resolved path of each chapter in order.
     */
    private fun logChapterStructure(chapters: List<Chapter>) {
        AppLogger.logger.log("=== Chapters Structure ===").let {
            chapters.forEach { chapter ->
                AppLogger.logger.log("Chapter:").let {
                    AppLogger.logger.log("  ID: ${chapter.id}")
                    AppLogger.logger.log("  Title: ${chapter.title}")
                    AppLogger.logger.log("  Path: ${chapter.href}")
                }
            }
        }
    }

    private fun logPageStructure(pages: List<BookSummary>) {
        AppLogger.logger.log("=== Pages Structure ===").let {
            AppLogger.logger.log("Total Pages: ${pages.size}")

            if (pages.isNotEmpty()) {
                val firstPage = pages.first()
                AppLogger.logger.log("First Page Details:").let {
                    AppLogger.logger.log("  ID: ${firstPage.id}")
                    AppLogger.logger.log("  Book ID: ${firstPage.bookId}")
                    AppLogger.logger.log("  Chapter ID: ${firstPage.chapterId}")
                    AppLogger.logger.log("  Page Number: ${firstPage.pageNumber}")
                    AppLogger.logger.log("  Head Content Length: ${firstPage.headContent.length}")
                    AppLogger.logger.log("  Body Content Length: ${firstPage.bodyContent.length}")
                }
            }

            // groupBy keeps the order in which chapter ids first appear, and in TOC mode entries
            // that share a chapter id are counted together.
            val pagesPerChapter = pages.groupBy { it.chapterId }
                .mapValues { it.value.size }

            AppLogger.logger.log("Pages per Chapter:").let {
                pagesPerChapter.forEach { (chapterId, pageCount) ->
                    AppLogger.logger.log("  Chapter $chapterId: $pageCount pages")
                }
            }
        }
    }

    /**
     * opfDir is everything before the last '/', or empty for a root-level OPF. "OEBPS/content.opf"
     * with "Text/ch1.xhtml" gives "OEBPS/Text/ch1.xhtml"; with "OEBPS/images/c.jpg" it gives
     * "OEBPS/OEBPS/images/c.jpg", which readZipEntryText still finds by removing the prefix. "../"
     * segments are not collapsed.
     */
    private fun resolveZipPath(opfPath: String, relativePath: String): String {
        val opfDir = opfPath.substringBeforeLast('/', "")

        // Clean up the relative path
        var cleanRelativePath = relativePath.replace("\\", "/") // Handle Windows paths
        // Only one leading "./" is removed.
        cleanRelativePath = cleanRelativePath.removePrefix("./")

        return when {
            // If OPF is in OEBPS and the path does not already start with OEBPS/, place it under the OPF directory
            opfDir.contains("OEBPS") && !cleanRelativePath.startsWith("OEBPS/") ->
                if (opfDir.isEmpty()) "OEBPS/$cleanRelativePath" else "$opfDir/$cleanRelativePath"

            // Otherwise resolve relative to OPF location
            opfDir.isNotEmpty() -> "$opfDir/$cleanRelativePath"

            else -> cleanRelativePath
        }
    }
}
