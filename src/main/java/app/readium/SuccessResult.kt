/*
 * Success case of ReadiumResult, wrapping the parsed ReadiumPublicationData.
 */
package app.readium

/**
 * Success result container
 */
data class SuccessResult(
    val publication: ReadiumPublicationData,
) : ReadiumResult() {
    override fun toString(): String = "Success(publication=$publication)"
}
