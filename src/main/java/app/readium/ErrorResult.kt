/*
 * Failure case of ReadiumResult, carrying a message and an ErrorType.
 */
package app.readium

/**
 * Error result container
 */
data class ErrorResult(
    val message: String,
    val type: ErrorType,
) : ReadiumResult() {
    override fun toString(): String = "Error(message=$message, type=$type)"
}
