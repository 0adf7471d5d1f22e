package app.readium

/**
 * Outcome of opening a publication with Readium: [SuccessResult] or [ErrorResult].
 */
sealed class ReadiumResult

/**
 * Why opening a publication failed.
 */
enum class ErrorType {
    /** Readium could not be initialized. */
    NOT_INITIALIZED,
    /** The book file is missing. */
    FILE_NOT_FOUND,
    /** The file is not a readable EPUB. */
    PARSE_ERROR,
    /** Any other failure. */
    UNKNOWN,
}
