// Stand-in for Readium kotlin-toolkit (not served here): opens an asset into a Publication with
// the parser it was given.
package org.readium.r2.streamer

import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.streamer.parser.DefaultPublicationParser

class PublicationOpener(
    private val publicationParser: DefaultPublicationParser
) {
    /** Parses [asset]; a failure is returned as a [AssetRetriever.ReadErrorException]. */
    suspend fun open(asset: AssetRetriever.Asset, allowUserInteraction: Boolean = false): Result<Publication> =
        try {
            Result.success(publicationParser.parse(asset.zip))
        } catch (e: Exception) {
            Result.failure(AssetRetriever.ReadErrorException(ReadError.Decoding(e.message ?: "Cannot parse the publication", e)))
        }
}
