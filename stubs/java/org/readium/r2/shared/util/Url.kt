// Stand-in for Readium kotlin-toolkit (not served here): org.readium.r2.shared.util.Url, a parsed
// relative or absolute URL kept as its string, with the factory and helpers the app calls.
package org.readium.r2.shared.util

import java.net.URI

class Url private constructor(private val uri: URI) {

    /** Path of the URL, decoded, or null when it has none. */
    val path: String? get() = uri.path

    /** Last path segment, or null. */
    val filename: String? get() = path?.substringAfterLast('/')?.takeIf { it.isNotEmpty() }

    val isAbsolute: Boolean get() = uri.isAbsolute

    /** Resolves [url] against this one, as a browser does. */
    fun resolve(url: Url): Url = Url(uri.resolve(url.uri))

    /** This URL without its fragment. */
    fun removeFragment(): Url = if (uri.rawFragment == null) this else Url(URI(uri.toString().substringBefore('#')))

    override fun equals(other: Any?): Boolean = other is Url && other.toString() == toString()

    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String = uri.toString()

    companion object {
        /** Parses an already percent-encoded URL string, or returns null when it is not one. */
        operator fun invoke(url: String): Url? =
            try { Url(URI(url)) } catch (e: Exception) { null }

        /** Builds a relative URL from a decoded path, encoding what needs it. */
        fun fromDecodedPath(path: String): Url? =
            try { Url(URI(null, null, path, null)) } catch (e: Exception) { null }
    }
}

/**
 * Legacy hrefs of Readium 2 were decoded paths, possibly starting with "/" and carrying a
 * "#fragment". They become relative URLs.
 */
fun Url.Companion.fromLegacyHref(href: String): Url? {
    val path = href.removePrefix("/")
    val hash = path.indexOf('#')
    if (hash < 0) return fromDecodedPath(path)
    val base = fromDecodedPath(path.substring(0, hash)) ?: return null
    return Url(base.toString() + "#" + path.substring(hash + 1))
}
