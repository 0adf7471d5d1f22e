package timeout

import java.util.concurrent.TimeUnit

/**
 * A timeout in the watchdog's list, ordered by [timeoutAt] (System.nanoTime() deadline). [head] is
 * the list's sentinel; ReaderHelpers.take() hands the due node to the watchdog thread.
 */
open class WatchdogTimeout {
    @JvmField
    var next: WatchdogTimeout? = null
    @JvmField
    var timeoutAt: Long = 0L

    companion object {
        @JvmField
        var head: WatchdogTimeout? = null
        const val IDLE_TIMEOUT_MILLIS: Long = 60_000L
        @JvmField
        val IDLE_TIMEOUT_NANOS: Long = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS)
    }
}
