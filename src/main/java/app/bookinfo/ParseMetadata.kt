/*
 * Holds a parse outcome: a success flag, a message, the time taken and whether it was TOC-based;
 * the short constructor fixes failure and zero time.
 */
package app.bookinfo

data class ParseMetadata(
    val readiumSuccess: Boolean,
    val message: String?,
    val parsingTime: Long,
    val tocBased: Boolean,
) {
    constructor(message: String? = null, tocBased: Boolean = false) : this(
        readiumSuccess = false,
        message = message,
        parsingTime = 0L,
        tocBased = tocBased,
    )
}
