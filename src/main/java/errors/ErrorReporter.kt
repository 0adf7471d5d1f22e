package errors

/**
 * Something that stands for a failure found earlier and reports it by throwing when asked for its
 * result (a JSON object creator that cannot create, for one).
 */
interface ErrorReporter {
    fun throwError(): Any?
}
