package reader.toc

/**
 * One entry of a book's table of contents: [id] the chapter id (the spine item id, or "all" /
 * "others_chapter_id" for the list filters), [bookId] the book it belongs to, [title] the shown
 * title, [href] the chapter file (path inside the EPUB), [progression] where in that file it starts
 * (0.0, or 0.5 for the right page of a two-page spread) and [depth] its nesting level in the TOC.
 */
data class Chapter(
    val id: String,
    val bookId: Int,
    val title: String,
    val href: String,
    val progression: Double,
    val depth: Int,
)
