/*
 * Indexes a Readium publication so reading positions can be mapped to chapter titles and progress
 * values. indexPublication must run first; it resets and refills all the shared lists and maps
 * that the lookup methods read. It walks the table of contents depth-first to record per-file
 * left/right chapter ids. It then walks every position in reading order, giving files outside the
 * TOC the chapter seen before them, and stamps each locator with an even totalProgression.
 */
package app.bookinfo

import android.content.Context
import app.books.BookImporter
import app.books.ChapterPageLoader
import logging.AppLogger
import reader.toc.Chapter
import app.book2.BookSummary
import app.util2.CommonUtils.firstPathSegment
import app.util2.CommonUtils.lastPathSegment
import app.util2.CommonUtils.lastSegmentBeforeHash
import app.util2.CommonUtils.secondPathSegment
import app.util2.CommonUtils.takePathSegments
import com.ralravik.eclass.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positionsByReadingOrder

/**
 * Builds lookup tables from a Readium Publication.
 *
 * - [chapterCount] — estimated page count of the reading order.
 * - [locators]    — the publication's positions, with totalProgression set by their index.
 * - [hrefInfos]   — maps each href to its left/right-page chapter IDs.
 */
class ReadingOrderIndexer(bookRepository: BookImporter) {
    /**
     * When false, getChapterTitle returns "" for every id except the cover and info pages.
     */
    var showAllHrefs = false
    /**
     * Holds the three fixed entries first, then TOC links in depth-first order, and may contain
     * repeated ids.
     */
    val tocEntries = ArrayList<Chapter>()
    val locators = ArrayList<Locator>()
    var readingOrder: List<Link> = emptyList()
    var chapterCount = 0

    /** The estimated page count, the same number as [chapterCount]. */
    val pageCount: Int get() = chapterCount

    /** The same as [chapterCount]; an interactive book sets it to its number of pages. */
    var totalCount: Int
        get() = chapterCount
        set(value) { chapterCount = value }
    /**
     * Keyed by file name. The TOC walk fills it first, and the positions pass then replaces
     * "others_chapter_id" placeholders and adds files missing from the TOC.
     */
    val hrefInfos = LinkedHashMap<String, HrefInfo>()

    /** Each left/right page of an image book listed in the TOC ("p3.xhtml#right_page") to its file ("p3.xhtml"). */
    val imageToShortStringMap = LinkedHashMap<String, String>()
    suspend fun indexPublication(context: Context, book: Publication?, bookId: Int, showAllHrefs2: Boolean) {
        // Clearing before the null check means a null book leaves every table empty.
        chapterCount = 0
        tocEntries.clear()
        readingOrder = emptyList()
        hrefInfos.clear()
        imageToShortStringMap.clear()
        locators.clear()
        showAllHrefs = showAllHrefs2
        book ?: return
        readingOrder = book.readingOrder
        chapterCount = estimateSpineCount(readingOrder)
        val tocList = book.tableOfContents
        val positions = book.positionsByReadingOrder()
        // Flattening gives one global list, so each index below counts across the whole book.
        val pos = positions.flatten()

        // These fixed entries give the cover, info and fallback ids a title in getChapterTitle.
        tocEntries.addAll(
            listOf(
                Chapter("book_cover.xhtml",        bookId, context.getString(R.string.elpr_book_cover),        "OEBPS/Text/book_cover.xhtml", 0.0, 0),
                Chapter("book_info.xhtml",         bookId, context.getString(R.string.elpr_book_info),         "OEBPS/Text/book_info.xhtml",  0.0, 0),
                Chapter("others_chapter_id",       bookId, context.getString(R.string.elpr_others),            "", 0.0, 0)
        ))

        fun collect(links: List<Link>, depth: Int) {
            for (link in links) {
                val chapterId = link.href.toString().lastPathSegment()
                val href = chapterId.firstPathSegment()
                val pageType = chapterId.secondPathSegment()
                // Example: the TOC lists p3.xhtml#left_page, then p3.xhtml#right_page. The first
                // stores HrefInfo(left, left). The second reuses that left id, storing
                // HrefInfo(left, right). A right page with no earlier entry for its file gets the
                // placeholder on its left side.
                val newHrefPos = if(pageType == "left_page") {
                    chapterId
                } else if(pageType == "right_page") {
                    hrefInfos[href]?.leftPageChapterId ?: "others_chapter_id"
                } else {
                    chapterId
                }
                // Every branch yields chapterId.
                val newHrefPos2 = if(pageType == "right_page") {
                    chapterId
                } else if(pageType == "left_page") {
                    chapterId
                } else {
                    chapterId
                }
                val newHrefInfo = HrefInfo(newHrefPos, newHrefPos2)

                // A later TOC entry for the same file overwrites the earlier one.
                hrefInfos[href] = newHrefInfo
                if (pageType == "left_page" || pageType == "right_page") imageToShortStringMap[chapterId] = href
                val title = link.title ?: ""
                val targetFile = takePathSegments(3, link.href.toString()).firstPathSegment()
                // Right pages get progression 0.5, matching the 0.4–0.6 window in
                // resolveChapterId.
                tocEntries.add(
                    Chapter(
                        id           = chapterId,
                        bookId       = bookId,
                        title        = title,
                        href         = targetFile,
                        progression  = if(pageType == "right_page") 0.5 else 0.0,
                        depth        = depth
                    )
                )
                if (link.children.isNotEmpty()) collect(link.children, depth + 1)
            }
        }
        collect(tocList, 0)

        // Carries the last known chapter forward, so files without their own TOC entry inherit the
        // preceding chapter.
        var prevChapterId = "others_chapter_id"
        pos.forEachIndexed { i, locator ->
            val href = locator.href.toString().lastSegmentBeforeHash()
            val chapterId = hrefInfos[href]
            // Example: 5 positions get 0.0, 0.25, 0.5, 0.75 and 1.0; a single position gets 0.0.
            val totalProgression = if (pos.size > 1) i.toDouble()/(pos.size-1).toDouble() else 0.0
            val newLocator = locator.copy(
                    locations = locator.locations.copy(totalProgression = totalProgression)
                )
            locators.add(newLocator)

            val newHrefInfo = if(href == "book_cover.xhtml" || href == "book_info.xhtml") {
                HrefInfo(href,href)
            } else {
                if(chapterId != null) {
                    // The stored HrefInfo is changed in place, so later positions of the same file
                    // see the filled-in id.
                    if(chapterId.leftPageChapterId == "others_chapter_id") {
                        chapterId.leftPageChapterId = prevChapterId
                    } else {
                        prevChapterId = chapterId.leftPageChapterId
                    }
                    if(chapterId.rightPageChapterId == "others_chapter_id") {
                        chapterId.rightPageChapterId = prevChapterId
                    } else {
                        prevChapterId = chapterId.rightPageChapterId
                    }
                    chapterId
                } else {
                    // Example: a p4.xhtml absent from the TOC gets HrefInfo(prev, prev), where
                    // prev is the id last seen, such as p3's right page.
                    HrefInfo(prevChapterId, prevChapterId)
                }
            }

            hrefInfos[href] = newHrefInfo
        }
    }

    /** Resolve a leaf link href to the TOC chapter whose content is being read. */
    fun resolveChapterId(leafHref: String, localPos: Double?): String? {
        val href = leafHref.lastSegmentBeforeHash()
        val pageType = leafHref.secondPathSegment()
        // Example: localPos 0.5 picks the right page, 0.3 or null picks the left. An href not in
        // the map gives null.
        return if(pageType == "right_page" || (localPos != null && localPos > 0.4 && localPos < 0.6)) {
            hrefInfos[href]?.rightPageChapterId
        } else {
            hrefInfos[href]?.leftPageChapterId
        }
    }

    fun getChapterTitle(context: Context, chapterId: String?): String {
        // A null id, or one with no TOC match, falls back to the "Others" string.
        if(showAllHrefs || chapterId == "book_cover.xhtml" || chapterId == "book_info.xhtml"){
            return chapterId
                ?.let { dedupedTocEntries().firstOrNull { it.id == chapterId }?.title }
                ?: context.getString(R.string.elpr_others)
        }
        return ""
    }

    fun getChapterTitleForHref(context: Context, leafHref: String, localPos: Double?): String {
        return getChapterTitle(context, resolveChapterId(leafHref, localPos))
    }

    /** The same as [getChapterTitleForHref]. */
    fun chapterTitleForHref(context: Context, leafHref: String, localPos: Double?): String =
        getChapterTitleForHref(context, leafHref, localPos)

    /** The latest locator whose totalProgression is at most [progression]. */
    fun getLocatorAt(progression: Float): Locator? {
        // Scans all locators on each call. A progression below the first value (0.0) gives null.
        return locators
            .filter { it.locations.totalProgression != null && it.locations.totalProgression!! <= progression }
            .maxByOrNull { it.locations.totalProgression!! }
    }

    /** The same as [getLocatorAt]. */
    fun locatorForProgression(progression: Float): Locator? = getLocatorAt(progression)

    /** Index of the reading-order item matching [href], or null if there is none. */
    fun indexOfHref(href: String): Int? {
        val base = href.lastSegmentBeforeHash()
        // Files are compared by their last segment before "#", so anchors are ignored.
        return readingOrder.indexOfFirst { it.href.toString().lastSegmentBeforeHash() == base }
            .takeIf { it != -1 }
    }

    /**
     * Returns TOC entries deduplicated by chapter id, keeping the deepest entry
     * (the last one at equal depth).
     */
    fun dedupedTocEntries(): ArrayList<Chapter> {
        // Example: id "c1" at depth 0, then at depth 1, keeps the depth-1 entry. An entry is
        // replaced unless it is shallower than the one already kept.
        val best = LinkedHashMap<String, Chapter>()
        for (e in tocEntries) {
            val existing = best[e.id]
            if (existing == null || e.depth > existing.depth) best[e.id] = e
            else if (e.depth == existing.depth) best[e.id] = e // last wins at equal depth
        }
        // The result keeps the original TOC order, not the order of the map.
        return tocEntries.filter { best[it.id] == it }.toCollection(ArrayList())
    }

    /**
     * Estimated page count: (size - 2) * 2 + 2, one less when the anchor item's
     * content has no "page2" element.
     */
    suspend fun estimateSpineCount(readingOrder: List<Link>): Int {
        // Example: 2 items give 2.
        if (readingOrder.size < 3) return readingOrder.size
        // Example: 10 items give 8 * 2 + 2 = 18, or 17 when the last item lacks "page2".
        val sbSpineCount = (readingOrder.size - 2) * 2 + 2
        try {
            val anchor = readingOrder.lastOrNull()
            val anchorHref = anchor?.href ?: return sbSpineCount
            val anchorHrefRaw = anchorHref.toString()

            // The content of the last item is loaded on the IO dispatcher. A first element that is
            // not a BookSummary makes the cast throw, which the catch below handles.
            val bytes = withContext(Dispatchers.IO) { ChapterPageLoader(url = anchorHrefRaw).load() }
            val summary = bytes.firstOrNull() as BookSummary?
            if (summary != null && !summary.bodyContent.contains("id=\"page2\"")) {
                return sbSpineCount - 1
            }
        } catch (e: Exception) {
            AppLogger.logger.info("[Review UI]")
            AppLogger.logger.error("Realm error: ${e.message}")
        }
        return sbSpineCount
    }

}
