package search

import org.readium.r2.shared.publication.Locator

/**
 * A single entry in the search index
 */
data class SearchIndexItem(
    val chapterTitle: String,
    val resourceHref: String,
    val textContent: String,
    val locator: Locator,
    val htmlContent: String  // Raw HTML content of the chapter
)
