// Stand-in for Readium kotlin-toolkit (not served here): org.readium.r2.shared.util.mediatype.MediaType.
package org.readium.r2.shared.util.mediatype

class MediaType private constructor(val type: String, val subtype: String) {

    override fun toString(): String = "$type/$subtype"

    override fun equals(other: Any?): Boolean = other is MediaType && other.toString() == toString()

    override fun hashCode(): Int = toString().hashCode()

    val isHtml: Boolean get() = this == HTML || this == XHTML

    companion object {
        /** Parses "type/subtype" (parameters dropped), or null. */
        operator fun invoke(string: String): MediaType? {
            // This stub drops parameters such as charset, so they never reach toString or equals.
            // Readium's MediaType keeps them in its parameters map.
            val base = string.substringBefore(';').trim().lowercase()
            val parts = base.split('/')
            if (parts.size != 2 || parts[0].isEmpty() || parts[1].isEmpty()) return null
            return MediaType(parts[0], parts[1])
        }

        val XHTML = MediaType("application", "xhtml+xml")
        val HTML = MediaType("text", "html")
        val CSS = MediaType("text", "css")
        val EPUB = MediaType("application", "epub+zip")
        val NCX = MediaType("application", "x-dtbncx+xml")
        val OPF = MediaType("application", "oebps-package+xml")
        val PDF = MediaType("application", "pdf")
        val JPEG = MediaType("image", "jpeg")
        val PNG = MediaType("image", "png")
        val MP3 = MediaType("audio", "mpeg")
        val BINARY = MediaType("application", "octet-stream")

        /** Guesses the type of a resource from its file extension. */
        fun fromExtension(extension: String): MediaType? = when (extension.lowercase()) {
            "xhtml", "xht" -> XHTML
            "html", "htm" -> HTML
            "css" -> CSS
            "epub" -> EPUB
            "ncx" -> NCX
            "opf" -> OPF
            "pdf" -> PDF
            "jpg", "jpeg" -> JPEG
            "png" -> PNG
            "mp3" -> MP3
            else -> null
        }
    }
}
