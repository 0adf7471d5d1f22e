package app.inject

/**
 * Supplies an instance each time it is asked.
 */
interface ResourceProvider {
    fun get(): Any
}
