package hk.obnelor.elibraryplusreader.presentation.reader

/**
 * Data class for last request locator update.
 */
data class LastRequestLocatorUpdateData(
    val currentPageVisibleWords: Pair<*, *>?,
    val currentPageVisibleImageNames: Pair<*, *>?,
    val currentPageNumber: Int?,
    val currentPageHref: String?
)
