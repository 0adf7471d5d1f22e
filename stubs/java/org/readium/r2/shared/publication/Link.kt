// Stand-in for Readium kotlin-toolkit (not served here): org.readium.r2.shared.publication.Link,
// a resource of the publication (reading order item or table of contents entry).
package org.readium.r2.shared.publication

import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

data class Link(
    val href: Url,
    val mediaType: MediaType? = null,
    val title: String? = null,
    val rels: Set<String> = emptySet(),
    val properties: Map<String, Any> = emptyMap(),
    val children: List<Link> = emptyList()
) {
    /** Builds the locator pointing at the start of this resource. */
    fun toLocator(): Locator {
        val fragment = href.toString().substringAfter('#', "")
        return Locator(
            href = Url(href.toString().substringBefore('#')) ?: href,
            mediaType = mediaType ?: MediaType.BINARY,
            title = title,
            locations = Locator.Locations(fragments = listOfNotNull(fragment.takeIf { it.isNotEmpty() }))
        )
    }
}
