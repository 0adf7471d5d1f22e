/*
 * Seals the EPUB parsing failures into one hierarchy, so a when over EPubParserException covers
 * every case; each carries just a message.
 */
package hk.obnelor.elibraryplusreader.utils

/**
 * Custom exceptions for EPUB parsing operations
 */
sealed class EPubParserException : Exception() {
    data class InvalidEPubFormat(override val message: String) : EPubParserException()
    data class ContentExtractionError(override val message: String) : EPubParserException()
    data class ReadiumIntegrationError(override val message: String) : EPubParserException()
}
