package app.logging

/**
 * How much of a request and its response LoggingInterceptor logs, named by the request's
 * `X-Log-Level` header: nothing, the summary lines only, or everything with the bodies.
 */
enum class Level {
    NONE,
    BASIC,
    FULL
}
