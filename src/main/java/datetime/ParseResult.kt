package datetime

import java.time.Instant

/**
 * The outcome of parsing an instant: the parsed value, or the reason parsing failed.
 */
interface ParseResult {
    fun getOrThrow(): Instant
}
