// Stand-in for Readium kotlin-toolkit (not served here): org.readium.r2.shared.publication.Publication,
// an opened EPUB: its package metadata, reading order, table of contents and resources read from
// the ZIP container, and its positions list.
package org.readium.r2.shared.publication

import java.util.zip.ZipFile
import org.readium.r2.shared.util.Url

class Publication(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val resources: List<Link> = emptyList(),
    val tableOfContents: List<Link> = emptyList(),
    private val container: ZipFile? = null
) {
    data class Metadata(
        val identifier: String? = null,
        val title: String? = null,
        val languages: List<String> = emptyList(),
        val authors: List<String> = emptyList(),
        val readingProgression: String? = null,
        val presentation: String? = null
    )

    /** Services of a publication; [Context] is what a service factory receives. */
    interface Service {
        class Context(val manifest: Publication, val container: ZipFile?)

        fun close() {}
    }

    private var cachedPositions: List<List<Locator>>? = null

    /** Title from the package metadata. */
    val title: String? get() = metadata.title

    /** Finds the link of the resource at [href] (fragment ignored) in the reading order or resources. */
    fun linkWithHref(href: Url): Link? {
        val base = href.toString().substringBefore('#')
        return (readingOrder + resources).firstOrNull { it.href.toString().substringBefore('#') == base }
    }

    /** Reads the bytes of the resource at [href], or null when the container does not hold it. */
    fun get(href: Url): ByteArray? {
        val zip = container ?: return null
        val path = Url(href.toString().substringBefore('#'))?.path ?: return null
        val entry = zip.getEntry(path) ?: return null
        return zip.getInputStream(entry).use { it.readBytes() }
    }

    /**
     * Positions of each reading order item, computed as Readium does for reflowable EPUBs: one
     * position per 1024 bytes of the resource (at least one), numbered from 1 across the book.
     */
    fun computePositionsByReadingOrder(): List<List<Locator>> {
        cachedPositions?.let { return it }
        var next = 1
        val lists = readingOrder.map { link ->
            val length = container?.let { zip ->
                Url(link.href.toString().substringBefore('#'))?.path?.let { zip.getEntry(it)?.size }
            } ?: 0L
            val count = maxOf(1, Math.ceil(length / 1024.0).toInt())
            (0 until count).map { i ->
                link.toLocator().copyWithLocations(progression = i.toDouble() / count, position = next++)
            }
        }
        val total = (next - 1).coerceAtLeast(1)
        val result = lists.map { l ->
            l.map { it.copyWithLocations(totalProgression = (it.locations.position!! - 1).toDouble() / total) }
        }
        cachedPositions = result
        return result
    }

    /** All positions of the publication, in reading order. */
    suspend fun positions(): List<Locator> = computePositionsByReadingOrder().flatten()

    fun close() {
        container?.close()
    }
}
