package app.task

/** One object for each thread, made on first use; kind 8 makes a [java.util.Random]. */
class TaskPool(private val kind: Int) : ThreadLocal<Any>() {
    override fun initialValue(): Any = when (kind) {
        8 -> java.util.Random()
        else -> Any()
    }
}
