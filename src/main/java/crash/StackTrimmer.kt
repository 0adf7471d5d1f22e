package crash

/** Shortens a stack trace before it is kept (PlatformCallbacks collapses repeated call cycles). */
interface StackTrimmer {
    fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement>
}
