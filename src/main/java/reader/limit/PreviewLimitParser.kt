package reader.limit

/**
 * How far a sample book may be read: [value] pages, or [value] percent of the book when
 * [isPercentage].
 */
data class PageLimit(val value: Double, val isPercentage: Boolean)

/**
 * Reads the page limit of a sample book (ReaderConstants.pageLimit): "12" is 12 pages, "10%" is
 * ten percent of the book.
 */
object PreviewLimitParser {
    /** The limit written in [config], or null when it is missing or no number. */
    @JvmStatic
    fun parse(config: String?): PageLimit? {
        val text = config?.trim() ?: return null
        val isPercentage = text.endsWith("%")
        val value = text.removeSuffix("%").trim().toDoubleOrNull() ?: return null
        return PageLimit(value, isPercentage)
    }
}
