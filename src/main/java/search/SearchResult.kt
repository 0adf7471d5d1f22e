package search

import org.readium.r2.shared.publication.Locator

/**
 * Represents a single search hit returned to the UI.
 *
 * @property chapterTitle Title of the chapter where the match was found.
 * @property snippet      Contextual snippet (75 chars either side) around the match.
 * @property locator      Locator to jump to when the user selects the result.
 * @property resourceHref Href of the resource that contains the match.
 */
data class SearchResult(
    val chapterTitle: String,
    val snippet: String,
    val locator: Locator,
    val resourceHref: String
)
