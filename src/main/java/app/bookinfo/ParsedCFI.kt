package app.bookinfo

/**
 * Parsed CFI: spine position, range flag, base and path, and the optional start and end of a range.
 */
data class ParsedCFI(
    val spinePos: Int,
    val range: Boolean,
    val base: DomPath,
    val path: DomPath,
    val start: DomPath?,
    val end: DomPath?
)
