package app.bookinfo

/** A parsed table-of-contents entry (chapter title + target file). */
data class TOCEntry(val title: String, val targetFile: String)
