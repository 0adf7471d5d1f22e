package search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.fromLegacyHref
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * ViewModel for full-text search within a Readium Publication.
 *
 * The search pipeline is organised into two clear phases:
 * 1. **Index construction** – Executed when the publication is provided, this phase walks the reading order, extracts visible text, and caches the content for rapid querying.
 * 2. **Query execution** – Executed on every search operation, this phase scans the pre-built index and emits results.
 */
class SearchViewModel : ViewModel() {

    /** Reactive, single source of truth for UI consumers. */
    private val mutableState = MutableStateFlow(
        SearchUiState(
            isLoading = false,
            searchQuery = "",
            searchResults = emptyList(),
            errorMessage = null,
            isIndexBuilt = false
        )
    )
    /**
     * This is a read-only view; only this class writes through mutableState.
     */
    val state: StateFlow<SearchUiState> = mutableState.asStateFlow()

    /** Publication currently bound to the ViewModel, maybe null until first content update. */
    private var publication: Publication? = null

    /** In‑memory search index, populated once after the publication is provided. */
    private var searchIndex: List<SearchIndexItem> = emptyList()

    /**
     * Provides the publication to search and kicks off index construction in the background.
     *
     * @param publication Fully‑parsed Readium publication instance.
     */
    fun loadPublication(publication: Publication) {
        // This must be assigned before the launch, because buildIndex reads the field rather than
        // taking a parameter.
        this.publication = publication

        // Parsing every resource is CPU-bound, so it runs off the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            buildIndex()
            // This runs only after buildIndex has assigned searchIndex, so search never reads a
            // half-built index once isIndexBuilt is true.
            markIndexBuilt()
        }
    }

    /** Marks the index as built and updates state. */
    private fun markIndexBuilt() {
        // The loop copies the latest state, so a query or results written meanwhile are kept. The
        // loop changes only isLoading and isIndexBuilt.
        var formerValue: SearchUiState
        do {
            formerValue = mutableState.value
        } while (
            !mutableState.compareAndSet(
                formerValue,
                formerValue.copy(isLoading = false, isIndexBuilt = true)
            )
        )
        // A query given before the index was built is searched now, which also clears the
        // not-ready error.
        if (formerValue.searchQuery.isNotEmpty()) setQuery(formerValue.searchQuery)
    }

    /**
     * Builds the search index by extracting text from the publication reading order.
     */
    private suspend fun buildIndex() {
        // With no publication, the index stays empty, and markIndexBuilt still runs afterwards.
        val pub = publication ?: return
        val tableOfContents = pub.tableOfContents
        val index = mutableListOf<SearchIndexItem>()

        // Iterate through the reading order to collect text and metadata for search indexing.
        // For each resource, extract the full text content and associate it with chapter titles
        // from the table of contents. This creates a comprehensive search index that can be
        // queried later for content discovery and navigation.
        pub.readingOrder.forEach { link ->
            // Convert Link href to Url for Locator.
            // Skip resources with invalid or malformed hrefs.
            val url = Url.fromLegacyHref(link.href.toString()) ?: return@forEach

            // A failure while reading or parsing one resource skips only that resource. The loop
            // continues with the next link.
            try {
                // Fetch the resource content and read it as bytes.
                // Skip resources that can't be retrieved or read successfully.
                val data = pub.get(url) ?: return@forEach
                // The bytes are decoded as UTF-8, which is Kotlin's default for String(ByteArray).
                val htmlContent = String(data)

                // Parse HTML content using JSoup to extract clean text for indexing.
                // JSoup handles HTML entities, malformed HTML, and provides a robust text extraction.
                val doc = Jsoup.parse(htmlContent)

                // Exclude the dictionary section (div.glossary_list) from searchable text.
                // This section contains large amounts of definition text that would pollute
                // search results and should not be indexed.
                doc.select("div.glossary_list").forEach { it.remove() }

                // Extract all text content for full-text search.
                // This creates the searchable text that will be queried later.
                val textContent = doc.text()

                // Prepare a robust chapter title: try TOC, then link.title, then an empty title.
                val chapterTitle = findChapterTitle(link, tableOfContents) ?: link.title ?: ""

                // Create locator
                val locator = Locator(
                    href = url,
                    mediaType = link.mediaType ?: MediaType.XHTML,
                    title = chapterTitle,
                    locations = Locator.Locations(
                        progression = 0.0,
                    ),
                    text = Locator.Text()
                )

                // Create the index item with all necessary metadata for search and navigation:
                // - chapterTitle: For display in search results
                // - resourceHref: For resource identification
                // - textContent: The searchable text content
                // - locator: For navigation to matches
                // - htmlContent: Original HTML of the resource
                val item = SearchIndexItem(
                    chapterTitle = chapterTitle,
                    resourceHref = link.href.toString(),
                    textContent = textContent,
                    locator = locator,
                    htmlContent = htmlContent
                )

                // Add the processed item to our search index.
                // This entry will be included in all future search operations.
                index += item
            } catch (_: Exception) {
                // Silently skip invalid resources to prevent index building from failing.
                // This ensures that even if some chapters have issues, the search
                // can still work with the remaining content.
            }
        }
        // The field is assigned once, at the end, so readers see either the previous list or the
        // complete new one.
        searchIndex = index
    }

    /**
     * Attempts to find a better chapter title by searching the table of contents.
     * Tries exact href match first, then filename match, and finally falls back to the link's own title.
     */
    private fun findChapterTitle(link: Link, tableOfContents: List<Link>): String? {
        // 1) Exact href match in TOC
        tableOfContents.firstOrNull { it.href == link.href }?.title?.let { return it }

        // 2) Filename-only match (handles differences like prefixing or different dirs)
        val linkFileName = lastPathSegment(link.href.toString())
        // The first TOC entry with the same file name wins, even if it lives in a different
        // directory.
        tableOfContents.firstOrNull { lastPathSegment(it.href.toString()) == linkFileName }?.title?.let { return it }

        // 3) Fallback to link.title (manifest-provided) if present
        link.title?.let { return it }

        // Null lets the caller choose the final fallback, which becomes an empty title there.
        return null
    }

    /** Returns the last path segment of [href], without any query or fragment. */
    private fun lastPathSegment(href: String): String =
        href.substringBefore('#').substringBefore('?').substringAfterLast('/')

    /**
     * Executes a full-text search over the in-memory index.
     * Returns snippets around each match with ±75 characters of context.
     */
    fun setQuery(query: String) {
        // Fast-path 1: empty query → reset results
        if (query.isEmpty()) {
            // The compare-and-set loop retries until no concurrent writer has changed the state in
            // between, so other fields are never lost. An empty query leaves isLoading and
            // isIndexBuilt unchanged.
            var formerValue: SearchUiState
            do {
                formerValue = mutableState.value
            } while (
                !mutableState.compareAndSet(
                    formerValue,
                    formerValue.copy(
                        searchQuery = query,
                        searchResults = emptyList(),
                        errorMessage = null
                    )
                )
            )
            return
        }
        // Fast-path 2: index not ready → show error
        if (!mutableState.value.isIndexBuilt) {
            // The results are cleared, so stale hits from an earlier query are not shown next to
            // the error.
            var formerValue: SearchUiState
            do {
                formerValue = mutableState.value
            } while (
                !mutableState.compareAndSet(
                    formerValue,
                    formerValue.copy(
                        isLoading = true,
                        searchQuery = query,
                        searchResults = emptyList(),
                        errorMessage = "Search index is not ready yet"
                    )
                )
            )
            return
        }

        // Busy state
        var formerValue: SearchUiState
        // The busy state is published before the background job starts, so the UI shows loading
        // until the results replace it.
        do {
            formerValue = mutableState.value
        } while (
            !mutableState.compareAndSet(
                formerValue,
                formerValue.copy(isLoading = true, searchQuery = query, errorMessage = null)
            )
        )

        // Populate the result list on a background thread.
        viewModelScope.launch(Dispatchers.Default) {
            // Both the query and the chapter text are lowercased, which makes matching
            // case-insensitive. Snippets are still cut from the original-case text.
            val queryLower = query.lowercase()
            val results = buildList<SearchResult> {
                for (item in searchIndex) {
                    val text = item.textContent
                    val lower = text.lowercase()

                    // Locate all occurrences of the query in the chapter text.
                    val matches = buildList {
                        var idx = lower.indexOf(queryLower)
                        while (idx != -1) {
                            // Extract snippet with 75 characters of context around the match.
                            val start = (idx - 75).coerceAtLeast(0)
                            // Context is 75 characters each side, clamped to the text bounds. For
                            // example, a 5-character match at idx 200 gives start 125 and end 280,
                            // or less when the text is shorter.
                            val end = (idx + query.length + 75)
                                .coerceAtMost(text.length)
                            val snippet = buildString {
                                // An ellipsis is added only on a side where the text was actually
                                // cut.
                                if (start > 0) append("...")
                                append(text.substring(start, end))
                                if (end < text.length) append("...")
                            }.trim()

                            // The match's own place in the snippet, after any leading ellipsis.
                            add(snippet to idx - start + (if (start > 0) 3 else 0))
                            // The next search starts just past this match, so overlapping hits are
                            // not reported: "aa" in "aaaa" yields two matches, not three.
                            idx = lower.indexOf(queryLower, idx + query.length)
                        }
                    }

                    // Create search results for text matches with precise positioning.
                    // For each snippet, split it into before, match, and after parts for highlighting.
                    // Create a locator that includes the text context for accurate navigation.
                    matches.forEach { (snippet, at) ->
                        val beforeText = snippet.substring(0, at).trim()
                        val afterText = snippet.substring(at + query.length).trim()
                        val matchLocator = item.locator.copy(
                            text = Locator.Text(
                                before = beforeText,
                                highlight = snippet.substring(at, at + query.length),
                                after = afterText
                            )
                        )

                        // Add the search result with all necessary information for display and navigation.
                        // Note: This is inside the matches.forEach loop, so snippet is in scope.
                        add(
                            SearchResult(
                                chapterTitle = item.chapterTitle,
                                snippet = snippet,
                                locator = matchLocator,
                                resourceHref = item.resourceHref
                            )
                        )
                    }

                    // Fallback: if the query matched the chapter title but no body text, add a chapter-level result.
                    // This ensures users can find content even when the match is only in the title.
                    if (item.chapterTitle.lowercase().contains(queryLower) && matches.isEmpty()) {
                        // Title-only hits highlight the whole chapter title. They keep the item's
                        // base locator with progression 0.0.
                        val locatorWithChapter = item.locator.copy(
                            text = Locator.Text(highlight = item.chapterTitle)
                        )

                        // Add a chapter-level result when the query matches only the title.
                        // This provides a way for users to find chapters even when the match is not in the body text.
                        add(
                            SearchResult(
                                chapterTitle = item.chapterTitle,
                                snippet = item.chapterTitle,
                                locator = locatorWithChapter,
                                resourceHref = item.resourceHref
                            )
                        )
                    }
                }
            }

            // Update UI state with search results and mark search as complete.
            // This triggers the UI to display the new results to the user.
            do {
                // The whole result list is replaced in one atomic update. searchQuery is left as
                // it was set before the job started; once a newer query has replaced it, these
                // results are dropped, so a search that finishes late can't overwrite newer ones.
                formerValue = mutableState.value
                if (formerValue.searchQuery != query) return@launch
            } while (
                !mutableState.compareAndSet(
                    formerValue,
                    formerValue.copy(
                        searchResults = results,
                        errorMessage = null,
                        isLoading = false
                    )
                )
            )
        }
    }

}
