package app.readium

import org.readium.r2.shared.publication.Publication

/**
 * Readium-specific data structure
 */
data class ReadiumPublicationData(
    val publication: Publication?,      // Readium's Publication object
    val enhancedData: EpubParseResult,  // Our app-specific parsed data
)
